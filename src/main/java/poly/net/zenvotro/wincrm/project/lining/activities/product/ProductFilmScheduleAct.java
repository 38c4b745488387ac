/*
 * Shows the film schedule for the current cinema and lets the user pick a show time to buy
 * tickets, with a drawer listing films, prev/next arrows and a row of dots. Films come from the
 * cached Result601 in TicketData. refreshView splits them into hot and upcoming lists and merges
 * same-name entries. showShowtimeDate then builds one button per show date, and refreshContent
 * fills the title, playbill background, detail panel and schedule list for the chosen date. State
 * shared across these steps is mFilm, menulistFilms with its index cacheposition, state (the index
 * of the selected date in showTimeTset) and mShowtimes, which the list adapter reads. Local
 * broadcasts sent after RequestHelper.request601 re-run refreshView. A trailer for the current
 * film is played, resumed or downloaded depending on the local file and the download task state.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.menudrawer.Position;
import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.download.DownloadConstants;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.Download398PostProcessor;
import poly.net.zenvotro.wincrm.DownloadEventCallBack;
import poly.net.zenvotro.wincrm.DownloadProgressCallBack;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.CustomVideoView;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.VideoPlayerActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderViewActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result637;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.TicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.NetworkUtils;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.views.CircularProgressBar;
import poly.net.zenvotro.wincrm.project.lining.views.pullrefresh.ui.PullToRefreshBase;
import poly.net.zenvotro.wincrm.project.lining.views.pullrefresh.ui.PullToRefreshListView;

/**
 * Implements View.OnClickListener for the drawer tabs, the arrows, the trailer icons and the
 * upcoming-film notice toggle. The onClick switch dispatches each of these by view id.
 */
@SuppressLint("InflateParams")
public class ProductFilmScheduleAct extends WinStatBaseActivity implements View.OnClickListener {
    public static final int PAGE_INDEX = 1;
    private static final String TAG = ProductFilmScheduleAct.class.getSimpleName();

    /**
     * Non-cancelable spinner shown while a request637 order cancellation runs. The 637 callback
     * cancels it and sets it back to null.
     */
    private ProgressDialog orderCancelDialog;
    private MenuDrawer mDrawer;
    private DrawerAdapter mDrawerAdapter;
    private HorizontalScrollView mScrollView;
    private ListView mFilmNamesLV;
    private TitleBarView mTitleV;
    private ListView mScheludeLV;
    /**
     * Adapter for the schedule list; it reads mShowtimes directly, so callers change mShowtimes
     * and then call notifyDataSetChanged.
     */
    private ScheludeLAdapter mAdapter;
    private ImageView mAdvIV; // advertisement
    private TextView mFilmDirectorTV;
    private TextView mFilmActorsTV;
    private TextView mFilmTypeTV; // film type
    private TextView mFilmDurationTV;
    private TextView mFilmFirstShowTV; // first show time
    private TextView mFilmContentTV; // introduction
    private RelativeLayout mRlytNoFilm;
    private TextView mTxtFilmLoading;
    private ProgressBar mProBarFilmLoading;
    private ImageView mIvNoFilm;
    private LinearLayout dotsLayout;
    private LinearLayout.LayoutParams dotParams;
    /**
     * Passed to TicketData.setTicketType on every onResume.
     */
    public static final String TICKET_TYPE = "1";
    private CustomVideoView mFilmPlayer;
    private ImageView mVideoPalyIV;
    private ImageView mVideoDownloadIV;
    private CircularProgressBar mDownloadProgressView;
    private ImageView bt_nextFilm, bt_preFilm, fullScreenIV;
    private PullToRefreshListView mPullToRefreshListView;
    private TextView tv_hot_films, tv_will_films;// title of hotfilm listview or willfilmlistview
    private ImageView will_film_notice_on, will_film_notice_off;
    private TextView text_noschelude, text_no_film;
    private LinearLayout layout, filmDateLayout, filmScheduleLayout;
    private RelativeLayout will_film_notice;
    private View filmDetailsLayout, video_layout;

    private final int PROGRESS_BAR_TYPE = 0;
    private Activity mContext;
    /**
     * Film currently on screen. It is set by refreshView, showShowtimeDate and onResume, and set
     * to null when the location-change broadcast arrives.
     */
    private Film mFilm;
    /**
     * Absolute path of the local trailer file, set by videoExists or by the download-finished
     * receiver, and handed to the inline player and to VideoPlayerActivity.
     */
    private String mFilmPath;

    /**
     * Cached film list result; refreshView branches on its success flag and films list, and its
     * dataversion is sent with every request601.
     */
    private Result601 mResult601;
    /**
     * Films from the last successful result, sorted by sortFilms; the dots row is built from this
     * list, not from the merged menu list.
     */
    private List<Film> mFilms = new ArrayList<Film>();
    private List<TicketItem> tickets;
    /**
     * divideFimls puts every film here; only films whose start date, minus two days, is still
     * after the server day also go into willFilms.
     */
    private List<Film> hotFilms = new ArrayList<Film>();
    private List<Film> willFilms = new ArrayList<Film>();
    /**
     * Show times of the selected film on the selected date, filtered and sorted by sortShowTime;
     * ScheludeLAdapter renders exactly this list.
     */
    private List<FilmShowTime> mShowtimes;
    /**
     * Replaced in showShowtimeDate by the selected film's own map, which is keyed by date strings
     * split on "-" into year, month and day.
     */
    private HashMap<String, List<FilmShowTime>> showTimeHashMap = new HashMap<String, List<FilmShowTime>>();
    private Set<String> showTimeSet;
    /**
     * Sorted, de-duplicated set of show dates for the selected film; a date button's tag and the
     * state field are indexes into its iteration order.
     */
    private TreeSet<String> showTimeTset = new TreeSet<String>(new ShowTimeComparator());

    /**
     * Task name looked up by videoExistsInDownloadTasks; startDownloadVideo hands it to the
     * download processor, so the lookup must run first.
     */
    private String mFilmDownloadTaskName;
    /**
     * Server time from Result601, used instead of the device clock when filtering expired show
     * times in sortFilms and sortShowTime.
     */
    private long servertime;
    /**
     * Static threshold shared by all instances; a show time is dropped when its DateUtils.timeSub
     * difference from server time is greater than this value.
     */
    public static long sOvertime = 0;

    /**
     * Final list backing the drawer; its contents are swapped between hotFilms and willFilms, and
     * cacheposition, the arrows and the dots index into it.
     */
    private final List<Film> menulistFilms = new ArrayList<Film>();
    /**
     * Index in menulistFilms of the film on screen; drawer rows are tagged with their position, so
     * findViewWithTag(cacheposition) finds the selected row.
     */
    private int cacheposition;
    /**
     * Read again from OrderPersist before each film switch; refreshVideoAction starts playback
     * right away when it is true.
     */
    private boolean autoPlayVideo = false;
    /* at the scene */
    private String poi;
    /**
     * True while no inline playback is running; playVideo only starts a new playback in that state
     * and clears the flag.
     */
    private boolean isVideoStoping = true;
    /**
     * Server day and the next three days, each with a week label from DateUtils; serverToday is
     * what sortFilms and divideFimls compare against.
     */
    private String serverToday, serverTomorrow, serverAfterTomorrow, serverNextTomorrow;
    private String serverWeek, serverTomorrowWeek, serverAfterTomorrowWeek, serverNextTomorrowWeek;
    private String platformType;
    private LinearLayout playbillLayout;
    private ArrayList<ImageView> mDots = new ArrayList<ImageView>();
    /**
     * Market price parsed by the last row built in ScheludeLAdapter.getView; each row copies it
     * into its holder, because this field is overwritten row by row.
     */
    private int marketprice = 0;
    private RightBtnListener rightBtnLitener;
    /**
     * Index of the selected date button in showTimeTset; it is reset to 0 whenever a different
     * film is chosen, so the first date is used.
     */
    private int state = 0;
    /**
     * True when the film has no show time dated today, in which case showShowtimeDate adds today
     * as an extra date; displayScheduleOrNot picks its empty-list message from it.
     */
    private boolean isAddToday = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightBtnLitener = new RightBtnListener();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        // The resource value counts minutes and is turned into a negative threshold. For example
        // "20" gives 20 * 60 = 1200, stored as -1200. An empty resource leaves sOvertime at its
        // last value, initially 0.
        String strOvertime = getResources().getString(R.string.ticket_overtime);
        if (Util.notEmpty(strOvertime)) {
            sOvertime = Integer.valueOf(strOvertime.trim()).intValue() * 60;
            sOvertime = -sOvertime;
        }

        // The layout is set through the drawer rather than through setContentView, so every
        // findViewById below resolves inside the drawer's content.
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
        mDrawer.setContentView(R.layout.film_schedule_layout);
        mDrawer.setMenuView(R.layout.schedule_draw_menu_item);
        // These four views form the overlay for no film, no network, no data or loading, and each
        // refreshView branch sets their visibility.
        mRlytNoFilm = (RelativeLayout) findViewById(R.id.rlyt_no_ticket);
        mTxtFilmLoading = (TextView) findViewById(R.id.tv_ticket_loading);
        mProBarFilmLoading = (ProgressBar) findViewById(R.id.probar_ticket_loading);
        mIvNoFilm = (ImageView) findViewById(R.id.iv_no_ticket);
        // dots
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        // Each dot is 6 px high and as wide as its image; refreshView later sets the weight so the
        // dots share the row equally.
        dotParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 6);
        dotParams.gravity = Gravity.CENTER;

        // if no film,click the page,need request 601
        mIvNoFilm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestWithoutSchedule();
            }
        });
        // With TOUCH_MODE_NONE the drawer cannot be dragged open; it only opens through toggleMenu
        // from the title back button, the menu key or an item click.
        mDrawer.setMaxAnimationDuration(3000);
        mDrawer.setMenuSize(Util.getDrawerWidth(this));
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);

        mDrawer.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // stopVideo also marks the player as stopped, so the play icon works again after
                // the drawer closes.
                if (newState == 8) {
                    // menu is open
                    stopVideo();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });
        // Remembered so onResume can detect a location change and reset the selection to the first
        // film.
        poi = LocationHelper.getPOI(this);

        // mFilm is still null here, so this records no event; later calls happen after a film is
        // selected.
        addStatEvent4IntroductionAndShowTime();
        // The order matters: refreshView below uses the drawer tabs from initMenuView, mTitleV
        // from initTitle and the list, dots and date views from initContentView.
        initMenuView();
        initTitle();
        initContentView();

        video_layout = findViewById(R.id.video_layout);

        // mReceiver acts on the 21000 and 31000 actions; the request601 callbacks in this class
        // send 21000 through the same LocalBroadcastManager.
        IntentFilter ifr = new IntentFilter();
        ifr.addAction(String.valueOf(22100));
        ifr.addAction(String.valueOf(21000));
        ifr.addAction(String.valueOf(31000));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);

        // Must be loaded before refreshView, which reads its success flag and films without a null
        // check.
        mResult601 = TicketData.getResult601();
        setPageId("1003");
        autoPlayVideo = OrderPersist.getAutoPlayVideo();

        // mFilm is null at this point, so refreshView falls through to its default branch and
        // shows the first hot film.
        refreshView(mFilm);
        IntentFilter filter = new IntentFilter();
        // This receiver uses the global registerReceiver, not LocalBroadcastManager; onDestroy
        // unregisters it the same way.
        filter.addAction(DownloadConstants.getDownloadFinishedAction());// listening download finished event.
        registerReceiver(mDownloadReceiver, filter);
    }

    private void initContentView() {
        playbillLayout = (LinearLayout) findViewById(R.id.playbill_show);
        fullScreenIV = (ImageView) findViewById(R.id.full_screen_bn);
        // Opens the full-screen player with the current film name and local file path; the play
        // icon is shown first so it is visible again when the user returns.
        fullScreenIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoPalyIV.setVisibility(View.VISIBLE);
                Intent intent = new Intent(ProductFilmScheduleAct.this,
                        VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "大片抢先看");
                bundle.putString("videoName", mFilm.name);
                bundle.putString("videoFilePath", mFilmPath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        text_noschelude = (TextView) findViewById(R.id.no_scedule);
        filmScheduleLayout = (LinearLayout) findViewById(R.id.schedule_list_layout);
        layout = (LinearLayout) findViewById(R.id.schedule_layout);
        // Because a root is passed, the detail views are attached to layout and the returned view
        // is layout itself; the detail widgets are then looked up through it.
        filmDetailsLayout = LayoutInflater.from(this).inflate(R.layout.filmdetail, layout);
        will_film_notice = (RelativeLayout) filmDetailsLayout.findViewById(R.id.will_film_notice);
        will_film_notice_on = (ImageView) filmDetailsLayout.findViewById(R.id.will_film_notice_on);
        will_film_notice_off = (ImageView) filmDetailsLayout.findViewById(R.id.will_film_notice_off);
        will_film_notice_on.setOnClickListener(this);
        will_film_notice_off.setOnClickListener(this);
        filmDateLayout = (LinearLayout) findViewById(R.id.film_date);
        filmScheduleLayout = (LinearLayout) findViewById(R.id.schedule_list_layout);
        mFilmPlayer = (CustomVideoView) findViewById(R.id.video_play);
        mScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        bt_nextFilm = (ImageView) findViewById(R.id.nextfilm);
        bt_nextFilm.setOnClickListener(this);
        bt_preFilm = (ImageView) findViewById(R.id.prefilm);
        bt_preFilm.setOnClickListener(this);
        mVideoPalyIV = (ImageView) findViewById(R.id.video_play_iv);
        mVideoPalyIV.setOnClickListener(this);
        mVideoDownloadIV = (ImageView) findViewById(R.id.video_download_iv);
        mVideoDownloadIV.setOnClickListener(this);
        mDownloadProgressView = (CircularProgressBar) findViewById(R.id.progressbar_download);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.film_schedule);
        // Only pull-down refresh is used; the pull-up callback below is left empty.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request601 callback broadcasts 21000, and mReceiver then ends the refresh
                // animation and redraws the page.
                requestOnPullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mScheludeLV = mPullToRefreshListView.getRefreshableView();
        mScheludeLV.setDivider(getResources().getDrawable(R.drawable.line1));
        mAdapter = new ScheludeLAdapter();
        mScheludeLV.setAdapter(mAdapter);


        mAdvIV = (ImageView) findViewById(R.id.bottomImage);
        mScheludeLV.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView stores a ViewHolder as each row's tag, and onItemClick reads it back to
                // get the ticket and market price.
                ScheludeLAdapter.ViewHolder holder = (ScheludeLAdapter.ViewHolder) view.getTag();
                // Rows whose show starts within 300 seconds are tagged "stop" in getView, and
                // clicks on them are ignored.
                if (!"stop".equals(view.findViewById(R.id.btn_arrow_right).getTag())) {
                    if (holder.isbuy) {
                        // The ticket reaches TicketOrderActivity through LocalData under
                        // "ticket.buy.item"; only the market price travels in the intent.
                        LocalData.put("ticket.buy.item", holder.nowTicket);
                        Intent intent = new Intent(ProductFilmScheduleAct.this,
                                TicketOrderActivity.class);
                        intent.putExtra("marketprice", holder.rowMarketprice);
                        startActivity(intent);
                        StatAgent.addClickEventWithPOI(ProductFilmScheduleAct.this, "1504",
                                (mFilm.name != null) ? mFilm.name : "");
                    } else {
                        Toast.makeText(ProductFilmScheduleAct.this, "正在加载数据，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setLastUpdateTime() {
        // The last save time is kept per location, so switching cinema or location changes the
        // label shown above the list.
        String text = formatDateTime(OrderPersist.getSp602SaveTimeByPOI(poi));
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        String s;
        // A stored time of 0 gives an empty label instead of a formatted date.
        if (0 == time) {
            s = "";
        } else {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            s = mDateFormat.format(new Date(time));
        }

        return s;
    }

    /**
     * Offers to continue or delete an unpaid order. Continuing passes the order to
     * TicketOrderViewActivity through LocalData, together with a flag marking it deletable.
     * Deleting cancels it on the server through request637.
     */
    private void showActionDialog(final FilmOrderInfo orderInfo) {
        if (orderInfo == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("本场电影有未支付订单");
        dialog.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LocalData.put("ticket.buy.item", orderInfo);
                LocalData.put("order.info.deletable", true);
                Intent intent = new Intent();
                intent.setClass(ProductFilmScheduleAct.this, TicketOrderViewActivity.class);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("删除订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showOrderCancelProgressDlg();
                RequestHelper.request637(new RequestHelper.OnResult() {
                    @Override
                    public void onResult(int type, Object data) {
                        Result637 result = (Result637) data;
                        // 隐藏取消订单进度框
                        if (orderCancelDialog != null) {
                            orderCancelDialog.cancel();
                            orderCancelDialog = null;
                        }
                        // The local order record is removed only when the request succeeded and
                        // the server reports orderStatus "1"; any other result shows the error
                        // code and message.
                        if (result.success && (!Util.isEmpty(result.orderStatus) && result.orderStatus.equals("1"))) {
                            OrderPersist.delete(orderInfo.orderno603);
                        } else {
                            WinToast.show(
                                    mContext,
                                    "订单取消失败:(" + result.errCode + ")" + result.errMsg);
                        }
                    }
                }, orderInfo.orderno603);
            }
        });
        dialog.create().show();
    }

    private void showOrderCancelProgressDlg() {
        // Not cancelable, so the user waits until the 637 callback closes it.
        orderCancelDialog = new ProgressDialog(this);
        orderCancelDialog.setCancelable(false);
        orderCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        orderCancelDialog.setMessage("正在取消订单...，请稍候");
        orderCancelDialog.show();
    }

    /**
     * Refresh view by film, first,it is set default values for the views.
     * if there is a film, it will show the first film. If the film is not first, then show the film.
     *
     * @param film Film
     */
    private void refreshView(Film film) {
        // The four server dates are recomputed on every refresh, so the labels follow the server
        // time of the newest result.
        tickets = new ArrayList<TicketItem>();
        servertime = Result601.getServerTime();
        serverToday = DateUtils.getyyyyMMdd(servertime);
        serverWeek = DateUtils.getWeekOfDate(serverToday);
        serverTomorrow = DateUtils
                .dateToString(DateUtils.nextDay(new Date(servertime), 1), "yyyy-MM-dd");
        serverTomorrowWeek = DateUtils.getWeekOfDate(serverTomorrow);
        serverAfterTomorrow = DateUtils.dateToString(DateUtils.nextDay(new Date(servertime), 2),
                "yyyy-MM-dd");
        serverAfterTomorrowWeek = DateUtils.getWeekOfDate(serverAfterTomorrow);
        serverNextTomorrow = DateUtils.dateToString(DateUtils.nextDay(new Date(servertime), 3),
                "yyyy-MM-dd");
        serverNextTomorrowWeek = DateUtils.getWeekOfDate(serverNextTomorrow);
        // There are three outcomes: success with films fills the page, success with an empty list
        // shows the no-film image, and failure shows a no-network or no-data image depending on
        // connectivity.
        if (mResult601.success) {
            if (mResult601.films.size() > 0) {
                mFilms = mResult601.films;
                sortFilms(mFilms);
                divideFimls();// hotFilms,and willFilms
                // The loop does not break; if several films share the id, the last one wins.
                // Swapping in the new instance lets the contains checks below find it in hotFilms
                // or willFilms.
                int currentFilmStatus = -1;// 0: the film is still in the list, -1: not found
                if (film != null) {
                    // If the film is in the new http result, use that instance
                    for (int i = 0; i < mFilms.size(); i++) {
                        if (film.id.equals(mFilms.get(i).id)) {
                            film = mFilms.get(i);
                            currentFilmStatus = 0;
                        }
                    }
                    if (currentFilmStatus != 0) {
                        Toast.makeText(this, "影片 " + film.name + " 已经失效", Toast.LENGTH_SHORT).show();
                    }
                }
                // When the previous film is still offered, its list is merged and reselected,
                // which keeps the user on the same film across a refresh.
                if (hotFilms.contains(film)) {
                    hotFilms = mergeFilmByName(hotFilms);
                    tv_hot_films.setSelected(true);
                    tv_will_films.setSelected(false);
                    mFilm = film;
                    menulistFilms.clear();
                    menulistFilms.addAll(hotFilms);
                    // After merging by name the film may have been folded into an earlier
                    // same-name entry, so indexOf gives -1, which is clamped to 0. For example, a
                    // second copy at index 3 merged away gives position 0.
                    cacheposition = Math.max(menulistFilms.indexOf(mFilm), 0);
                    state = 0;
                    // This also sets mFilm to menulistFilms.get(position) and rebuilds the date
                    // buttons and showTimeTset, which refreshContent reads next.
                    showShowtimeDate(cacheposition);
                } else if (willFilms.contains(film)) {
                    willFilms = mergeFilmByName(willFilms);
                    mFilm = film;
                    tv_hot_films.setSelected(false);
                    tv_will_films.setSelected(true);
                    menulistFilms.clear();
                    menulistFilms.addAll(willFilms);
                    cacheposition = Math.max(menulistFilms.indexOf(mFilm), 0);
                    state = 0;
                    showShowtimeDate(cacheposition);
                } else {
                    // Default is the first hot film, whose date buttons are built here; otherwise
                    // the first upcoming film, whose date buttons are not built here.
                    if (hotFilms != null && hotFilms.size() > 0) {
                        hotFilms = mergeFilmByName(hotFilms);
                        tv_hot_films.setSelected(true);
                        tv_will_films.setSelected(false);
                        cacheposition = 0;
                        mFilm = hotFilms.get(0);
                        menulistFilms.clear();
                        menulistFilms.addAll(hotFilms);
                        showShowtimeDate(0);
                    } else {
                        willFilms = mergeFilmByName(willFilms);
                        cacheposition = 0;
                        mFilm = willFilms.get(0);
                        tv_hot_films.setSelected(false);
                        tv_will_films.setSelected(true);
                        menulistFilms.clear();
                        menulistFilms.addAll(willFilms);
                    }
                }
                // The drawer adapter, overlay and title button must be updated before
                // refreshContent so the page is consistent when content is drawn.
                mDrawerAdapter.notifyDataSetChanged();
                mRlytNoFilm.setVisibility(View.GONE);

                mTitleV.setRightBtnVisiable(View.VISIBLE);

                mAdapter.notifyDataSetChanged();
                dotsLayout.removeAllViews();
                mDots.clear();
                // Weights split the row evenly; with 4 films each dot gets 0.25 of the width.
                dotParams.weight = 1.0f / mFilms.size();
                for (int i = 0; i < mFilms.size(); ++i) {
                    ImageView dot = createDot(i, mFilms.get(i));
                    dot.setScaleType(ScaleType.FIT_XY);
                    dotsLayout.addView(dot);
                    mDots.add(dot);
                }
                // The dot for cacheposition is highlighted; setCurDot ignores positions past the
                // last dot.
                setCurDot(cacheposition);
                refreshContent();
                refreshVideoAction();

                // The fee notice text is set only when the selected date has show times; otherwise
                // the layout's default text stays.
                TextView feenotice = (TextView) findViewById(R.id.feenotice);
                if (mShowtimes != null && mShowtimes.size() > 0) {
                    feenotice.setText(R.string.schedule_noticefee);
                }
            } else { // no any film to show
                menulistFilms.clear();
                mDrawerAdapter.notifyDataSetChanged();
                mTitleV.setRightBtnVisiable(View.INVISIBLE);
                platformType = CinemaManager.getInstance().getCinemaPlatFormType(this);
                mRlytNoFilm.setVisibility(View.VISIBLE);
                mIvNoFilm.setImageResource(R.drawable.img_ticket_no_film);
                mIvNoFilm.setVisibility(View.VISIBLE);
                mTxtFilmLoading.setVisibility(View.GONE);
                mProBarFilmLoading.setVisibility(View.GONE);
            }
        } else {
            menulistFilms.clear();
            mDrawerAdapter.notifyDataSetChanged();
            mTitleV.setRightBtnVisiable(View.INVISIBLE);
            mRlytNoFilm.setVisibility(View.VISIBLE);
            // The image tells the user whether the request failed for lack of a connection or for
            // another reason.
            if (!NetworkUtils.isNetworkConnected(this)) {
                mIvNoFilm.setImageResource(R.drawable.img_ticket_no_network);
            } else {
                mIvNoFilm.setImageResource(R.drawable.img_ticket_no_data);
            }
            mIvNoFilm.setVisibility(View.VISIBLE);
            mTxtFilmLoading.setVisibility(View.GONE);
            mProBarFilmLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the dates should be show for showTime.
     *
     * @param position index of the film in the menu list
     */
    private void showShowtimeDate(int position) {
        // mFilm always follows the menu position here, so any caller that changes cacheposition
        // must call this to keep the two in step.
        mFilm = menulistFilms.get(position);
        showTimeHashMap = mFilm.showTimeHashMap;
        showTimeTset.clear();
        showTimeSet = showTimeHashMap.keySet();
        isAddToday = true;
        // Every date key goes into the sorted set; a key with a day difference of 0 from today
        // means today already has show times.
        for (String showtime : showTimeSet) {
            if (DateUtils.dayDiffCurr(showtime) == 0) {
                isAddToday = false;
            }

            showTimeTset.add(showtime);
        }
        // if have no today,then show today.
        if (isAddToday) {
            showTimeTset.add(DateUtils.currDay());
        }
        // delete the old content
        filmDateLayout.removeAllViews();
        // add new content
        LayoutInflater inflater = LayoutInflater.from(this);
        Iterator<String> iter = showTimeTset.iterator();
        boolean isFirst = true;
        // i counts buttons in the set's iteration order and is stored as the tag; clicking a
        // button copies it into state, which refreshContent uses as an index into the same set.
        for (int i = 0; iter.hasNext(); i++) {
            final String key = iter.next();
            View view = inflater.inflate(R.layout.button_layout, null);
            Button bt = (Button) view.findViewById(R.id.bt_date);
            bt.setTag(i);
            // Keys are split on "-" so index 1 is the month and index 2 the day, which fill the
            // button label.
            String[] todayShow = key.split("-");
            long daysub = DateUtils.dayDiffCurr(key);
            // The code maps a difference of -1 to the tomorrow label, so future dates give
            // negative differences: 0, -1 and -2 get today, tomorrow and day-after labels, and any
            // other date gets its week label.
            if (daysub == 0) {
                bt.setText("今天" + todayShow[1] + "月" + todayShow[2] + "日  ");
            } else if (daysub == -1) {
                bt.setText("明天" + todayShow[1] + "月" + todayShow[2] + "日  ");
            } else if (daysub == -2) {
                bt.setText("后天" + todayShow[1] + "月" + todayShow[2] + "日  ");
            } else {
                bt.setText(DateUtils.getWeekOfDate(key) + todayShow[1] + "月" + todayShow[2] + "日  ");
            }
            // Only the first button is selected when the buttons are built; selection later moves
            // through the click handler below.
            if (isFirst) {
                bt.setSelected(true);
                isFirst = false;
            }
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button sits inside the LinearLayout of button_layout, which sits inside
                    // filmDateLayout; each row's first child is deselected before marking the
                    // clicked one.
                    LinearLayout linearLayout = (LinearLayout) v.getParent().getParent();
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(0).setSelected(false);
                    }
                    v.setSelected(true);
                    state = (Integer) v.getTag();
                    // The list is loaded for the clicked date, then sortShowTime drops expired
                    // entries and orders the rest in place before the list is redrawn.
                    mShowtimes = mFilm.getShowTimes4everyDate(key);
                    mAdapter.notifyDataSetChanged();
                    if (mShowtimes != null && mShowtimes.size() > 0) {
                        sortShowTime(mShowtimes);
                    }
                    displayScheduleOrNot();

                }
            });
            filmDateLayout.addView(view);
        }
    }

    /**
     * Keeps the first film of each name and appends the show times of later same-name films to it.
     * For example A1, B, A2 becomes A1 (with A2's show times added) and B. Order of first
     * appearance is kept.
     */
    private List<Film> mergeFilmByName(List<Film> films) {
        List<Film> ret = new ArrayList<Film>();
        for (int i = 0; i < films.size(); ++i) {
            Film film = films.get(i);
            int j = 0;
            for (; j < ret.size(); ++j) {
                Film retFilm = ret.get(j);
                if (film.name.equals(retFilm.name)) {
                    // The kept Film's showTimes list is changed in place, so the change is visible
                    // wherever that instance is referenced.
                    retFilm.showTimes.addAll(film.showTimes);
                    break;
                }
            }
            if (j >= ret.size()) {
                ret.add(film);
            }
        }
        return ret;
    }

    public void refreshContent() {
        // The set is copied into a list so the selected date can be reached by index; state must
        // be smaller than the set's size.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(showTimeTset);
        // showtimes of the selected date
        mShowtimes = mFilm.getShowTimes4everyDate(list.get(state));
        list.clear();

        // reset the film name
        String filmName = mFilm.name;
        // The title is cut at the first full-width opening parenthesis, so "Name（3D）" is shown as
        // "Name".
        if (!Util.isEmpty(filmName) && filmName.contains("（")) {
            filmName = filmName.substring(0, filmName.indexOf("（"));
        }
        mTitleV.setTitle(filmName);

        mAdvIV.setVisibility(View.GONE);

        // reset the introduction information
        fillPlayBill(playbillLayout, mFilm.playbill);
        // With the upcoming tab selected the detail panel is shown; otherwise the schedule is
        // sorted and shown, and showDetailOrSchedule keeps whichever panel was already open.
        if (tv_will_films.isSelected()) {
            mTitleV.setRightBtnListener(rightBtnLitener);
            showDetail();
        } else {
            will_film_notice.setVisibility(View.GONE);
            mTitleV.setRightBtnListener(rightBtnLitener);
            if (mShowtimes != null && mShowtimes.size() > 0) {
                sortShowTime(mShowtimes);
            }
            mAdapter.notifyDataSetChanged();
            displayScheduleOrNot();
            showDetailOrSchedule();
        }

    }

    private void fillPlayBill(final View layout, String url) {
        // getImage returns whatever bitmap it has now, which sets the background at once; the
        // callback replaces the background when a download succeeds.
        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                if (success) {
                    layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        }, 600, 800);
        layout.setBackgroundDrawable(new BitmapDrawable(bmp));
    }

    private void initTitle() {
        mTitleV = (TitleBarView) findViewById(R.id.title_bar);
        mTitleV.setTitle(getString(R.string.hot_tip));
        // The title area and the back button both open the film drawer through showMenuFilms.
        mTitleV.setTitlelayoutListener(new BackClickListener());
        mTitleV.SetBackBtnVisiable(View.VISIBLE);
        mTitleV.setViceTitleVisible();
        mTitleV.setBackTitle("    ");
        mTitleV.setBackRes(R.drawable.icon_list_titlebar);
        mTitleV.setBackListener(new BackClickListener());
        mTitleV.setRightBtnVisiable(View.VISIBLE);
        // The right button starts as the introduction label; showDetail and showSchedule swap its
        // label as the panels change.
        mTitleV.setRightBtnTitle("简介");

        mTitleV.setRightRes(R.drawable.arrow_right_white);
        CinemaManager mCManager = CinemaManager.getInstance();
        mTitleV.setViceTitle(mCManager.getCinemaName(this));
    }

    /**
     * Divide hotFilms and wilFilms to construct the menu for the film list.
     */
    private void divideFimls() {
        // Both lists are cleared first so repeated refreshes do not add the same films twice.
        hotFilms.clear();
        willFilms.clear();
        Calendar calender = Calendar.getInstance();
        for (int i = 0; i < mFilms.size(); i++) {
            Film film = mFilms.get(i);
            // A film whose date cannot be parsed goes only into hotFilms.
            Date showDate = DateUtils.stringtoDate(film.showtime, "yyyy-MM-dd");
            if (showDate == null) {
                hotFilms.add(film);
            } else {
                calender.setTime(showDate);
                // films starting within two days are not counted as upcoming
                calender.add(Calendar.DAY_OF_YEAR, -2);
                showDate = calender.getTime();
                Date serverDate = DateUtils.stringtoDate(serverToday, "yyyy-MM-dd");
                if (showDate != null && showDate.after(serverDate)) {
                    willFilms.add(film);
                }
                hotFilms.add(film);
            }
        }
    }

    private void initMenuView() {
        // All drawer widgets are found through the drawer's menu view, which is separate from the
        // content layout.
        text_no_film = (TextView) mDrawer.getMenuView().findViewById(R.id.nofilm_list);
        tv_hot_films = (TextView) mDrawer.getMenuView().findViewById(R.id.hot_videos);
        tv_will_films = (TextView) mDrawer.getMenuView().findViewById(R.id.will_videos);
        tv_hot_films.setOnClickListener(this);
        tv_will_films.setOnClickListener(this);
        mFilmNamesLV = (ListView) mDrawer.getMenuView().findViewById(R.id.film_name_list);
        mDrawerAdapter = new DrawerAdapter();
        mFilmNamesLV.setAdapter(mDrawerAdapter);
        mFilmNamesLV.setOnItemClickListener(new FilmListOnItemClick());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set title subtitle
        mTitleV.setViceTitle(CinemaManager.getInstance().getCinemaName(this));

        // check the location
        String nowpoi = LocationHelper.getPOI(this);
        // A changed location resets the selection to the first film; a null poi skips the check.
        if ((null != poi) && (!poi.equals(nowpoi))) {
            poi = LocationHelper.getPOI(this);
            cacheposition = 0;
        }

        tv_hot_films.setEnabled(true);
        tv_will_films.setEnabled(true);
        mDrawer.closeMenu(true);
        TicketData.setTicketType(TICKET_TYPE);

        // if select a film
        Film film = (Film) LocalData.getAndRemove("ticket.film.item");
        if (film != null) {
            mFilm = film;
            refreshView(mFilm);
        }
        // just load data when the local data is expired or the time is over.
        if (mResult601.needUpdate()) {
            requestOnPossibleExpired();
        }
    }

    /**
     * Besides answering, this stores the absolute path of the found file in mFilmPath, which the
     * play actions use.
     */
    public boolean videoExists() {
        boolean exists = false;
        if (mFilm != null) {
            String filmName = mFilm.name;
            File videoFile = FileUtil.getVideoFile(filmName);
            if (videoFile != null) {
                mFilmPath = videoFile.getAbsolutePath();
                exists = true;
            }
        }

        return exists;
    }

    private void sortFilms(List<Film> films) {
        // Films with more shows left today come first. For example, 5 remaining for r and 3 for l
        // gives 5 - 3 = 2, so r is placed before l.
        Collections.sort(mFilms, new Comparator<Film>() {
            @Override
            public int compare(Film l, Film r) {

                List<FilmShowTime> lshowimes = l.getShowTimes4Date(serverToday);
                List<FilmShowTime> rshowimes = r.getShowTimes4Date(serverToday);
                int i = getDisplayCount(lshowimes);
                int j = getDisplayCount(rshowimes);
                return j - i;
            }
        });
    }

    /**
     * Removes from the given list every show time past the sOvertime threshold and returns how
     * many remain; the list is changed, not copied.
     */
    private int getDisplayCount(List<FilmShowTime> lshowimes) {
        for (int i = 0; i < lshowimes.size(); i++) {
            String now = DateUtils.getyyyyMMddHHmmss(servertime);

            FilmShowTime showtime = lshowimes.get(i);
            long timesub = DateUtils.timeSub(showtime.date + " " + showtime.time, now);
            if (timesub > sOvertime) {
                lshowimes.remove(i);
                // Stepping back after a removal makes the next element, which shifted into slot i,
                // get checked. For example, removing index 0 of [a, b] sets i to -1, and the loop
                // checks b at 0.
                i--;
            }
        }
        return lshowimes.size();
    }

    private void sortShowTime(List<FilmShowTime> showtimes) {
        // Iterator.remove lets expired entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<FilmShowTime> it = showtimes.iterator();
        while (it.hasNext()) {
            String now = DateUtils.getyyyyMMddHHmmss(servertime);
            FilmShowTime showtime = it.next();
            long timesub = DateUtils.timeSub(showtime.date + " " + showtime.time, now);
            if (timesub > sOvertime) {
                it.remove();
            }
        }
        // The long difference is reduced to -1, 0 or 1 rather than cast to int, so large gaps
        // cannot change sign.
        Collections.sort(showtimes, new Comparator<FilmShowTime>() {
            @Override
            public int compare(FilmShowTime lhs, FilmShowTime rhs) {
                String showtimeiStr = lhs.date + " " + lhs.time;
                String showtimejStr = rhs.date + " " + rhs.time;
                long sub = DateUtils.timeSub(showtimejStr, showtimeiStr);
                return (sub > 0) ? 1 : ((sub < 0) ? -1 : 0);
            }
        });
    }

    private class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showMenuFilms();
        }
    }

    private class FilmListOnItemClick implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A newly picked film starts on its first date; toggleMenu then closes the open
            // drawer.
            state = 0;
            menuitemClick(position);
            mDrawer.toggleMenu(true);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDownloadReceiver);
        // Detaches the progress callback that startDownloadVideo gave the download processor.
        Download398PostProcessor.getInstance(mContext).removeProgressCallBack(mDownloadProgressCallBack);
        super.onDestroy();
        // The local receiver is removed after super.onDestroy, while the global one is removed
        // first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }


    /**
     * Called to show menu items.
     */
    public void showMenuFilms() {
        // Playback is stopped and the player hidden before the drawer opens; the play icon comes
        // back only if a local trailer file exists.
        if (mFilmPlayer != null) {
            if (mFilmPlayer.isPlaying()) {
                mFilmPlayer.stopPlayback();
            }
            mFilmPlayer.setVisibility(View.GONE);
            if (fullScreenIV != null) {
                fullScreenIV.setVisibility(View.GONE);
            }
        }
        if (videoExists()) {
            mVideoPalyIV.setVisibility(View.VISIBLE);
        }
        mDrawer.toggleMenu(true);
        // Drawer rows carry their position as tag, so this highlights the row of the film on
        // screen.
        View viewItem = mDrawer.findViewWithTag(cacheposition);
        if (viewItem != null) {
            viewItem.setSelected(true);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_videos:
                // The tab just chosen is disabled so it cannot be clicked again until the other
                // tab is chosen or onResume re-enables both.
                tv_hot_films.setEnabled(false);
                tv_will_films.setEnabled(true);
                tv_hot_films.setSelected(true);
                tv_will_films.setSelected(false);
                menulistFilms.clear();
                menulistFilms.addAll(hotFilms);
                // A fresh adapter and listener are set so the list redraws from the swapped
                // menulistFilms.
                mDrawerAdapter = new DrawerAdapter();
                mFilmNamesLV.setAdapter(mDrawerAdapter);
                mFilmNamesLV.setOnItemClickListener(new FilmListOnItemClick());
                showSchedule();
                break;
            case R.id.video_play_iv:
                playVideo();
                break;
            case R.id.video_download_iv:
                downloadVideo();
                break;
            case R.id.prefilm:
                state = 0;
                // Wraps to the last film from the first. For example, cacheposition 0 with 5 films
                // gives 4; with no films the result -1 is clamped to 0.
                int prevIndex = (cacheposition - 1 < 0) ?
                        (menulistFilms.size() - 1) : (cacheposition - 1);
                if (prevIndex < 0) {
                    prevIndex = 0;
                }
                autoPlayVideo = OrderPersist.getAutoPlayVideo();
                setCurDot(prevIndex);
                menuitemClick(prevIndex);
                break;
            case R.id.nextfilm:
                state = 0;
                // Wraps to the first film after the last. For example, cacheposition 4 with 5
                // films gives 0.
                int nextIndex = (cacheposition + 1 > menulistFilms.size() - 1) ?
                        0 : (cacheposition + 1);
                autoPlayVideo = OrderPersist.getAutoPlayVideo();
                setCurDot(nextIndex);
                menuitemClick(nextIndex);
                break;
            case R.id.will_film_notice_on:
                // The two notice images only swap visibility; no setting is stored here.
                will_film_notice_on.setVisibility(View.INVISIBLE);
                will_film_notice_off.setVisibility(View.VISIBLE);
                break;
            case R.id.will_film_notice_off:
                will_film_notice_off.setVisibility(View.INVISIBLE);
                will_film_notice_on.setVisibility(View.VISIBLE);
                break;
            case R.id.will_videos:
                tv_hot_films.setEnabled(true);
                tv_will_films.setEnabled(false);
                tv_hot_films.setSelected(false);
                tv_will_films.setSelected(true);
                menulistFilms.clear();
                menulistFilms.addAll(willFilms);
                mDrawerAdapter = new DrawerAdapter();
                mFilmNamesLV.setAdapter(mDrawerAdapter);
                mFilmNamesLV.setOnItemClickListener(new FilmListOnItemClick());
                break;
        }
    }

    private class DrawerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menulistFilms.size();
        }

        @Override
        public Object getItem(int position) {
            return menulistFilms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; rows are told apart by the position tag set in getView.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductFilmScheduleAct.this).inflate(
                        R.layout.film_drawer_item, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.film_name);
            tvName.setText(menulistFilms.get(position).name);
            // The position tag is what showMenuFilms and menuitemClick use to find a drawer row.
            convertView.setTag(position);
            return convertView;
        }
    }

    public void displayScheduleOrNot() {
        // An empty or null mShowtimes hides the list and shows the message view.
        if (mShowtimes != null && mShowtimes.size() > 0) {
            text_noschelude.setVisibility(View.GONE);
            filmScheduleLayout.setVisibility(View.VISIBLE);
        } else {
            text_noschelude.setVisibility(View.VISIBLE);
            filmScheduleLayout.setVisibility(View.GONE);
        }

        // On the first date with show times dated today, the message says today's shows are over;
        // any other empty date gets a message whose click asks for new data.
        if (state == 0 && isAddToday == false) {
            text_noschelude.setText("本片今日已全部播映，敬请关注明、后天影讯");
        } else {
            text_noschelude.setText("暂无该日影讯，请晚些再来查看或点击刷新");
            text_noschelude.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestOnPossibleExpired();
                }
            });
        }
    }

    public void playVideo() {
        // Repeated clicks while a trailer plays do nothing, because only a stopped player starts
        // again.
        if (isVideoStoping) {
            video_layout.setBackgroundColor(Color.BLACK);
            mVideoPalyIV.setVisibility(View.GONE);
            fullScreenIV.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            mFilmPlayer.isscale = false;
            mFilmPlayer.setMediaController(mc);
            mFilmPlayer.mc = mc;
            mFilmPlayer.setVisibility(View.VISIBLE);
            mFilmPlayer.setVideoPath(mFilmPath);
            mFilmPlayer.requestFocus();
            mFilmPlayer.start();
            // Once prepared, the trailer starts and loops until stopVideo or the drawer stops it.
            mFilmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);
                }
            });
            isVideoStoping = false;

            // stat
            StatAgent.addClickEventWithPOI(this, "1411", mFilm.name);
        }
    }

    public void stopVideo() {
        // Views change only when something is playing, but the stopped flag is always set so
        // playVideo can run next time.
        if (mFilmPlayer != null && mFilmPlayer.isPlaying()) {
            mFilmPlayer.stopPlayback();
            mFilmPlayer.setVisibility(View.INVISIBLE);
            mVideoPalyIV.setVisibility(View.VISIBLE);
        }
        isVideoStoping = true;
    }

    @Override
    protected void onPause() {
        stopVideo();
        // Auto-play is turned off while paused; menuitemClick and the arrows read it again from
        // OrderPersist.
        autoPlayVideo = false;
        super.onPause();
    }

    private void addStatEvent4IntroductionAndShowTime() {
        LinearLayout filmDateLayout = (LinearLayout) findViewById(R.id.film_date);
        // Which event is recorded depends on whether the schedule dates are visible at the moment;
        // nothing is recorded without a film.
        if (filmDateLayout.getVisibility() == View.VISIBLE) {
            if (mFilm != null) {
                StatAgent.addClickEventWithPOI(this, "1502",
                        (mFilm.name != null) ? mFilm.name : "");
            }
        } else {
            if (mFilm != null) {
                StatAgent.addClickEventWithPOI(this, "1501",
                        (mFilm.name != null) ? mFilm.name : "");
            }
        }
    }

    private class RightBtnListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Flips between the detail panel and the schedule using the date row's visibility,
            // then records an event for the panel now shown.
            if (filmDateLayout.getVisibility() == View.VISIBLE) {
                showDetail();
            } else {
                showSchedule();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            addStatEvent4IntroductionAndShowTime();
        }
    }

    private void showDetailOrSchedule() {
        // Keeps the panel that was open when the film changed: the schedule is redrawn if its
        // dates were visible, otherwise the detail panel is refilled for the new film.
        if (filmDateLayout.getVisibility() == View.VISIBLE) {
            showSchedule();
        } else {
            showDetail();
        }

    }

    private void showDetail() {
        // The right button now leads back to the schedule and is labelled for buying.
        mTitleV.setRightBtnTitle("购票");
        mFilmDirectorTV = (TextView) filmDetailsLayout.findViewById(R.id.film_director);
        mFilmDirectorTV.setText(mFilm.director);
        mFilmActorsTV = (TextView) filmDetailsLayout.findViewById(R.id.film_actors);
        mFilmActorsTV.setText(mFilm.actors);
        mFilmTypeTV = (TextView) filmDetailsLayout.findViewById(R.id.film_detail_type);
        mFilmTypeTV.setText(mFilm.type);
        mFilmDurationTV = (TextView) filmDetailsLayout.findViewById(R.id.film_detail_duration);
        // The duration is shown with a minutes suffix added to the stored value.
        mFilmDurationTV.setText(mFilm.duration + "分钟");
        mFilmFirstShowTV = (TextView) filmDetailsLayout.findViewById(R.id.film_firstshow_country);
        mFilmFirstShowTV.setText(mFilm.showtime + " " + mFilm.country);
        mFilmContentTV = (TextView) filmDetailsLayout.findViewById(R.id.film_content);
        mFilmContentTV.setText(mFilm.detail);
        filmDetailsLayout.setVisibility(View.VISIBLE);

        filmDateLayout.setVisibility(View.GONE);
        filmScheduleLayout.setVisibility(View.GONE);

        text_noschelude.setVisibility(View.GONE);
    }

    private void showSchedule() {
        filmDetailsLayout.setVisibility(View.GONE);
        mTitleV.setRightBtnTitle("简介");
        layout.setVisibility(View.VISIBLE);
        // The date row and list are forced visible, then displayScheduleOrNot hides the list again
        // when the date has no show times.
        filmDateLayout.setVisibility(View.VISIBLE);
        filmScheduleLayout.setVisibility(View.VISIBLE);
        displayScheduleOrNot();
    }


    @TargetApi(16)
    private void menuitemClick(int position) {
        // The video is stopped and the old drawer row deselected before cacheposition moves to the
        // new film.
        stopVideo();
        mDrawer.findViewWithTag(cacheposition).setSelected(false);
        cacheposition = position;
        setCurDot(cacheposition);
        autoPlayVideo = OrderPersist.getAutoPlayVideo();
        // The bounds check skips loading when the menu list is shorter than the requested
        // position, such as the clamped 0 on an empty list.
        if (menulistFilms.size() > position) {
            showShowtimeDate(position);
            showSelectedFilmSchedule();
            refreshVideoAction();
        }


    }

    private void showSelectedFilmSchedule() {
        // Hides the player so the play icon or auto-play state is rebuilt by refreshVideoAction
        // for the new film.
        stopVideo();
        mFilmPlayer.setVisibility(View.GONE);
        refreshContent();
        addStatEvent4IntroductionAndShowTime();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The menu key does what showMenuFilms does, apart from highlighting the drawer row.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mFilmPlayer != null) {
                if (mFilmPlayer.isPlaying()) {
                    mFilmPlayer.stopPlayback();
                }
                mFilmPlayer.setVisibility(View.GONE);
                if (fullScreenIV != null) {
                    fullScreenIV.setVisibility(View.GONE);
                }
            }
            if (videoExists()) {
                mVideoPalyIV.setVisibility(View.VISIBLE);
            }
            mDrawer.toggleMenu(true);
        }

        // The back key skips super.onKeyDown and returns false; every other key gets the default
        // handling.
        return keyCode != KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, event) : handled;
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        // The shared tab layout of WinTabHost is made visible before the activity starts.
        WinTabHost.mLayout.setVisibility(View.VISIBLE);
        super.onStart();
    }

    public ImageView createDot(int position, Film item) {
        ImageView dot = new ImageView(this);
        dot.setLayoutParams(dotParams);
        dot.setImageResource(R.drawable.ticket_view_dot);
        // Dots start disabled; setCurDot enables only the current one.
        dot.setEnabled(false);
        dot.setTag(position);

        return dot;
    }

    private void setCurDot(int positon) {
        // 避免没有电影情况
        if (mDots.size() > positon) {
            for (int i = 0; i < mDots.size(); ++i) {
                mDots.get(i).setEnabled(false);
            }
            mDots.get(positon).setEnabled(true);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // After a 601 request completes: ends the pull-to-refresh animation, reloads the
                // cached result, updates the last-update label and redraws while trying to keep
                // the current film.
                if (TextUtils.equals(intent.getAction(), String.valueOf(21000))) {
                    mPullToRefreshListView.onPullDownRefreshComplete();
                    mResult601 = TicketData.getResult601();
                    setLastUpdateTime();
                    refreshView(mFilm);
                } else if (TextUtils.equals(intent.getAction(),
                        String.valueOf(31000))) {
                    mResult601 = TicketData.getResult601();
                    poi = LocationHelper.getPOI(ProductFilmScheduleAct.this);
                    // After a location change the current film and date are dropped, so
                    // refreshView shows the default first film.
                    mFilm = null;
                    state = 0;
                    refreshView(mFilm);
                }
            }
        }
    };

    private void requestWithoutSchedule() {
        // Swaps the no-film image for the loading text and spinner; the result arrives through the
        // 21000 broadcast sent on the UI thread.
        mIvNoFilm.setVisibility(View.GONE);
        mTxtFilmLoading.setVisibility(View.VISIBLE);
        mProBarFilmLoading.setVisibility(View.VISIBLE);
        RequestHelper.request601(new RequestHelper.OnResult() {
            @Override
            public void onResult(int type, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProBarFilmLoading.setVisibility(View.INVISIBLE);
                        // update ui manually
                        LocalBroadcastManager.getInstance(ProductFilmScheduleAct.this).sendBroadcast(
                                new Intent(String.valueOf(21000)));
                    }
                });
            }
        }, mResult601.dataversion);
    }

    private void requestOnPullDownRefresh() {
        // Same request as requestWithoutSchedule, but without touching the overlay, since the list
        // shows its own refresh animation.
        RequestHelper.request601(new RequestHelper.OnResult() {
            @Override
            public void onResult(int type, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // update ui manually
                        LocalBroadcastManager.getInstance(ProductFilmScheduleAct.this).sendBroadcast(
                                new Intent(String.valueOf(21000)));
                    }
                });
            }
        }, mResult601.dataversion);
    }

    private void requestOnPossibleExpired() {
        // Shows the loading state and asks for new data with no callback.
        mIvNoFilm.setVisibility(View.GONE);
        mTxtFilmLoading.setVisibility(View.VISIBLE);
        mProBarFilmLoading.setVisibility(View.VISIBLE);
        RequestHelper.request601(null, mResult601.dataversion);
    }

    // start download
    public void startDownloadVideo() {
        // The progress ring is shown and reset to 0 before the download begins, and the callbacks
        // are registered through this call.
        showDownloadProgress();
        mDownloadProgressView.setProgress(0);
        Download398PostProcessor.getInstance(mContext).dowloadVideo(mFilmDownloadTaskName,
                mDownloadProgressCallBack, mDownloadEventCallBack);
    }

    // on button click
    public void downloadVideo() {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            // On Wi-Fi the download starts at once; on other networks the user is asked to
            // confirm, and without any connection only a toast appears.
            if (NetworkUtils.isWifiConnected(mContext)) {
                startDownloadVideo();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setMessage("当前处于非wifi环境，是否继续下载？");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadVideo();
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        } else {
            Toast.makeText(this, "无网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    public void showDownloadProgress() {
        if (mDownloadProgressView != null) {
            mDownloadProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDownloadProgress() {
        if (mDownloadProgressView != null) {
            // Resetting to 0 keeps an old percentage from showing when the ring appears again.
            mDownloadProgressView.setProgress(0);
            mDownloadProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Determine whether the video download task exists task.
     */
    public boolean videoExistsInDownloadTasks() {
        // A non-empty task name means a download task exists for the current film; the name is
        // kept for startDownloadVideo.
        mFilmDownloadTaskName = Download398PostProcessor.getInstance(this).getVideoTask(mFilm.name);

        return Util.notEmpty(mFilmDownloadTaskName);
    }

    // Determine whether the video is currently being downloaded
    public boolean isVideoDownloading() {
        String filmDownloadTaskName;
        // Asks the processor for a running task for the current film; an empty result means none
        // is running.
        filmDownloadTaskName = Download398PostProcessor.getInstance(this).getDownloadingTask(mFilm.name);

        return Util.notEmpty(filmDownloadTaskName);
    }

    // Post process download
    private final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadConstants.getDownloadFinishedAction().equals(action)) {
                String path = intent.getStringExtra("path");
                File file = new File(path);
                String fileName = file.getName();
                // Files whose names end in "tmp" are skipped.
                if (!file.getName().endsWith("tmp")) {
                    // A shortened file name, cut before the last dot and again before the last
                    // hyphen when one remains, must occur inside mFilm.name for the file to become
                    // the current trailer.
                    String simpleName = fileName.substring(0, fileName.lastIndexOf(".") - 1);
                    if (simpleName.contains("-")) {
                        simpleName = simpleName.substring(0, simpleName.lastIndexOf("-") - 1);
                        if (mFilm != null && mFilm.name.contains(simpleName)) {
                            mFilmPath = path;
                            mVideoPalyIV.setVisibility(View.VISIBLE);
                        }
                    } else if (mFilm != null && mFilm.name.contains(simpleName)) {
                        mFilmPath = path;
                        mVideoPalyIV.setVisibility(View.VISIBLE);
                        // In this branch the play icon's click handler is also set again.
                        mVideoPalyIV.setOnClickListener(ProductFilmScheduleAct.this);
                    }
                }
            }
        }
    };

    private DownloadProgressCallBack mDownloadProgressCallBack = new DownloadProgressCallBack() {
        @Override
        public void onProgress(final long bytesTotal, final long bytesCompleted) {
            // Progress is applied through the UI handler so views are only touched there.
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    String tag = TAG;
                    Log.d(tag, "bytesCompleted:" + bytesCompleted + "->bytesTotal:" + bytesTotal);
                    // Percent of bytes done. For example, 250 of 1000 gives 25.
                    long value = (bytesCompleted * 100) / bytesTotal;
                    // The ring shows progress only while the current film is downloading;
                    // otherwise it stays at 0, so another film's download does not move it.
                    if (isVideoDownloading()) {
                        mDownloadProgressView.setProgress((int) value);
                    } else {
                        mDownloadProgressView.setProgress(0);
                    }
                }
            });
        }
    };

    private DownloadEventCallBack mDownloadEventCallBack = new DownloadEventCallBack() {
        @Override
        public void onFinish(final String videoName) {
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    String tag = TAG;
                    Log.d(tag, "onFinish");
                    // Only a download for the film on screen changes the page; refreshVideoAction
                    // then shows the play icon or starts playback.
                    if (FileUtil.isNameMatch(videoName, mFilm.name)) {
                        refreshVideoAction();
                        if (videoExists()) {
                            Toast.makeText(ProductFilmScheduleAct.this, "视频下载成功！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
        }

        @Override
        public void onStop(final String videoName) {
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    String tag = TAG;
                    Log.d(tag, "onStop");
                    if (FileUtil.isNameMatch(videoName, mFilm.name)) {
                        refreshVideoAction();
                        // No file after a stop means the download failed; the failure is shown and
                        // the event callback is removed from the processor.
                        if (!videoExists()) { // The video download failed
                            Toast.makeText(ProductFilmScheduleAct.this, "视频下载失败！", Toast.LENGTH_SHORT)
                                    .show();
                            Download398PostProcessor.getInstance(mContext).removeEventCallBack(
                                    mDownloadEventCallBack);
                        }
                    }
                }
            });
        }
    };

    private void refreshVideoAction() {
        // Both icons and the progress ring are reset first, then exactly one state is rebuilt:
        // local file, active download task, or nothing.
        mVideoPalyIV.setVisibility(View.GONE);
        mVideoDownloadIV.setVisibility(View.GONE);
        hideDownloadProgress();
        if (videoExists()) { // 视频已经下载
            // A local trailer plays at once when auto-play is on; otherwise the play icon is
            // offered.
            if (autoPlayVideo) { // 配置--播放景片预告片
                playVideo();
            } else {
                mFilmPlayer.setVisibility(View.INVISIBLE);
                mVideoPalyIV.setVisibility(View.VISIBLE);
            }
        } else {
            if (fullScreenIV != null) {
                fullScreenIV.setVisibility(View.GONE);
            }
            mVideoPalyIV.setVisibility(View.GONE);
            if (videoExistsInDownloadTasks()) { // Video is not downloaded but exists download task
                mVideoDownloadIV.setVisibility(View.VISIBLE);
                // A running task shows its progress again through downloadVideo, which on a
                // non-Wi-Fi network asks the user again.
                if (isVideoDownloading()) { // Restart downloading video background
                    downloadVideo();
                } else { // Avoid progress of exceptional hide progress
                    hideDownloadProgress();
                }
            } else { // No download task
                mVideoDownloadIV.setVisibility(View.GONE);
                hideDownloadProgress();
            }
        }
    }

    class ShowTimeComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {

            // The TreeSet uses this order and also treats a result of 0 as a duplicate, so two
            // keys that compare equal leave only one date button.
            return (int) DateUtils.time2Sub(o2, o1);
        }
    }

    private class ScheludeLAdapter extends BaseAdapter {

        /**
         * Stored as each row's tag so a click can reach the row's ticket, market price and buy
         * flag.
         */
        class ViewHolder {
            TextView filmTimeTV;
            TextView filmTypeTV;
            TextView filmLanguageTV;
            TextView buyTicketTV;
            TextView noBuyticketTV;
            TextView memberPrice;
            TextView noMemberprice;
            TextView filmShowRoomTV;
            TicketItem nowTicket;
            TextView marketprice;
            int rowMarketprice;
            public boolean isbuy;

        }

        @Override
        public int getCount() {
            // A null or empty show time list counts as zero rows.
            return (mShowtimes != null && mShowtimes.size() > 0) ? mShowtimes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mShowtimes != null && mShowtimes.size() > 0) ? mShowtimes.get(
                    position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            FilmShowTime showtime = mShowtimes.get(position);
            if (showtime != null) {
                // A new row is inflated every time and convertView is not reused, so flags set on
                // a row never carry over to another.
                view = LayoutInflater.from(ProductFilmScheduleAct.this)
                        .inflate(R.layout.film_schedule_list_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.filmTimeTV = (TextView) view.findViewById(R.id.film_time);
                // Seconds are cut at the last colon. For example "19:30:00" shows as "19:30".
                String time = showtime.time.substring(0, showtime.time.lastIndexOf(":"));
                holder.filmTimeTV.setText(time);
                holder.filmTypeTV = (TextView) view.findViewById(R.id.film_type);
                holder.filmTypeTV.setText(showtime.showType);

                holder.filmShowRoomTV = (TextView) view.findViewById(R.id.showRoom);
                holder.filmShowRoomTV.setText(showtime.showRoom);

                holder.filmLanguageTV = (TextView) view.findViewById(R.id.film_language);
                holder.filmLanguageTV.setText(showtime.showLan);
                holder.buyTicketTV = (TextView) view.findViewById(R.id.arrow_right);
                holder.noBuyticketTV = (TextView) view.findViewById(R.id.btn_arrow_right);
                holder.memberPrice = (TextView) view.findViewById(R.id.film_member_price);
                // Date and time are joined without a separator to match this pattern, and the
                // start is compared with the device clock, not servertime.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-ddHH:mm:ss");
                try {
                    Date date = formatter.parse(showtime.date + showtime.time);
                    long filmDate = date.getTime();
                    long currtime = System.currentTimeMillis();
                    // A show that starts within 300 seconds, or has already started, is tagged
                    // "stop" and shows the no-buy view. For example, starting in 4 minutes gives
                    // 240, which is at most 300.
                    if ((filmDate - currtime) / 1000 <= 300) {
                        holder.noBuyticketTV.setTag("stop");
                        holder.buyTicketTV.setVisibility(View.GONE);
                        holder.noBuyticketTV.setVisibility(View.VISIBLE);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                double nofeePrice = 0;
                // An unparsable price leaves nofeePrice at 0; nomemberFee on the next line is
                // parsed without a catch.
                try {
                    nofeePrice = Double.valueOf(showtime.nofeePrice);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // price without fee + non-member fee
                double price = nofeePrice + Double.valueOf(showtime.nomemberFee);

                // Ticket for the order screen, built from this show time and the current film's
                // name.
                TicketItem nowticket = new TicketItem();
                nowticket.id = showtime.filmId;
                if (mFilm != null) {
                    nowticket.name = mFilm.name;
                }
                nowticket.showTimeId = showtime.id;
                nowticket.price = showtime.nofeePrice;
                nowticket.memberFee = showtime.memberFee;
                nowticket.nomemberFee = showtime.nomemberFee;
                nowticket.feeType = showtime.feeType;
                if (showtime.memberPrice != null && !"".equals(showtime.memberPrice)) {
                    // The "0" pattern rounds to a whole number with DecimalFormat's default
                    // half-even rounding. For example "35.5" gives "36", followed by a suffix.
                    DecimalFormat format = new DecimalFormat("0");
                    holder.memberPrice.setText(format.format(Double.valueOf(showtime.memberPrice)) + "起");
                }

                holder.nowTicket = nowticket;

                holder.isbuy = true;

                holder.noMemberprice = (TextView) view.findViewById(R.id.film_nomember_price);
                holder.marketprice = (TextView) view.findViewById(R.id.film_market_price);

                String nomemberprice;
                // Whole prices drop the decimal part. For example 35.0 prints as "35.0", which
                // ends in 0, so "35" is shown, while 35.5 stays "35.5".
                if ((price + "").substring(((price + "").length() - 1)).equals("0")) {
                    nomemberprice = (int) price + "";

                    // This string has no 价 character, so indexOf gives -1, the span starts at 0,
                    // and the whole price is sized 12 dp.
                    setprice(holder.noMemberprice, String.format("\u00a5%1$s", nomemberprice), 12);
                } else {
                    nomemberprice = price + "";
                    setprice(holder.noMemberprice, String.format("\u00a5%1$s", nomemberprice), 12);
                }

                try {
                    // The market price is cut to an int. For example "39.9" becomes 39, and the
                    // label is sized 10 dp from the character after 价.
                    marketprice = (int) (Double.parseDouble(showtime.marketprice));

                    setprice(holder.marketprice, String.format("影城价\u00a5%1$s", marketprice), 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                holder.rowMarketprice = marketprice;
                // Deal with strikethrough
                if (Double.parseDouble(nomemberprice) != marketprice) {
                    holder.marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // The row background is drawn at alpha 20 out of 255.
                view.getBackground().setAlpha(20);
                view.setTag(holder);
            }
            return view;
        }

        private void setprice(TextView v, String str, int size) {
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // Only the text after the first 价 is resized; passing true makes the size count in
            // dip.
            int start = str.indexOf("价");
            int end = str.length();
            style.setSpan(new AbsoluteSizeSpan(size, true), start + 1, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            v.setText(style);
        }

    }
}
