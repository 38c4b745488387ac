/*
 * Shows the special-price tickets of the selected cinema as a swipeable pager with one page per
 * film, a row of dots, a drawer list holding the same items, and an eight-slot poster grid with a
 * retry text for when there is nothing to show. Data comes from TicketData as two results: the 601
 * result holds films, and the 602 result holds ticket items grouped by film id. The shared
 * callBack chains a 602 request after a successful 601 one, and local broadcasts trigger the
 * rebuilds in refreshViews and refreshEmptyView. refreshViews turns the 602 result into mItems,
 * mItemsStatus and mDots, which the pager, drawer, timer, page listener and video code all index
 * by the shared currentIndex. A self-reposting tick on the UI handler, started in onResume and
 * removed in onPause, redraws the current page's countdown; buying re-checks the item with a fresh
 * 602 request, and trailers are downloaded and played per page.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.Download398PostProcessor;
import poly.net.zenvotro.wincrm.DownloadEventCallBack;
import poly.net.zenvotro.wincrm.DownloadProgressCallBack;
import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabView;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.SelectCinemaActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem.TicketStatus;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.NetworkUtils;
import poly.net.zenvotro.wincrm.project.lining.util.SimpleBaseAdapter;
import poly.net.zenvotro.wincrm.project.lining.util.SimpleBasePagerAdapter;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.StrBuilder;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;
import poly.net.zenvotro.wincrm.project.lining.views.CircularProgressBar;

public class TicketListActivity extends WinStatBaseActivity {

    /**
     * Text for the empty panel when the 602 result succeeded but no film kept a usable item; set
     * by refreshViews.
     */
    private static final String NODATA = "暂无数据，请稍后再试";

    /**
     * Text for the empty panel set by nofilmTip, which refreshEmptyView calls when either result
     * failed.
     */
    private static final String NOWEB = "网络不给力，请稍后再试";

    protected static final String TAG = TicketListActivity.class.getSimpleName();

    /**
     * Each page view is tagged with its Integer position in instantiateItem, so
     * findViewWithTag(position) finds it; nearly every page-level method here depends on that tag
     * and gets null while the page is not instantiated.
     */
    private ViewPager viewPager;

    /**
     * Read in onCreate from a string resource; when true, poster slots are drawn through
     * overlapBitmapByMask with the slot's placeholder as alpha mask instead of being set directly.
     */
    private boolean mForbiddenSepcial = false;

    private MenuDrawer mDrawer;

    /**
     * Drawer list looked up inside the MenuDrawer's menu view; its adapter receives the same
     * mItems list as the pager adapter, so a row position equals a page position.
     */
    private ListView ticketListView;

    private TicketListAdapter ticketListAdapter;

    /**
     * The eight poster slots built in onCreate, four per row; slot i pairs with defaultImages[i]
     * as placeholder and, in mask mode, as mask.
     */
    private final List<ImageView> filmImageViews = new ArrayList<ImageView>();

    /**
     * Films result; replaced by the broadcast receiver, the callback and onCreate, and read by
     * refreshEmptyView and the retry paths.
     */
    private Result601 mResult601;

    /**
     * Ticket result whose films map holds item lists per film id; validityCheck also replaces it
     * with its fresh check result.
     */
    private Result602 mResult602;

    /**
     * Static, set in onCreate from the ticket_overtime resource as minutes times 60, e.g. "15"
     * gives 900; stays 0 when the resource is empty.
     */
    public static long sOvertime = 0;

    /**
     * Always this activity; passed to Download398PostProcessor.getInstance and the network checks.
     */
    private Activity mContext;

    /**
     * Last placeholder decoded as mask by setTicketImageBitmap.
     */
    private Bitmap roundbitmap;

    private TitleBarView titleBar;

    private ProgressDialog refreshDialog;

    private ProgressDialog orderCancelDialog;

    private ProgressDialog check602Dialog;

    /**
     * Checked row of the show-time dialog; it is a field so the next dialog preselects the
     * previous choice.
     */
    private int mSelectedItemIndex;

    /**
     * One placeholder per poster slot, repeated in pairs for the eight slots; it must have at
     * least as many entries as filmImageViews, which refreshEmptyView indexes with the same i.
     */
    private static int[] defaultImages = new int[] { R.drawable.img_null_1, R.drawable.img_null_1,
            R.drawable.img_null_2, R.drawable.img_null_2, R.drawable.img_null_3,
            R.drawable.img_null_3, R.drawable.img_null_4, R.drawable.img_null_4 };

    /**
     * Position of the page shown. setCurDot changes it, refreshViews may move it to a notified
     * film, and the timer, download callbacks and video buttons all read it; onCreate seeds it
     * from MainActivity.sTicketPageIndex when that is not 0.
     */
    private int currentIndex;

    /**
     * Pager adapter; getItem returns null for a missing position, as the null checks after each
     * getItem call below rely on.
     */
    private TicketAdapter adapter;

    private double ticketWaitingMaskSpeed = 0;

    private TicketPageChangeListener pageChangeListener;

    /**
     * Shared by every dot: 6 px high, centred, and given a weight of 1 over the film count in
     * refreshViews so the dots split the row.
     */
    private LinearLayout.LayoutParams dotParams;

    private LinearLayout dotsLayout;

    /**
     * One ticket item per film, sorted by show start; backs both adapters and may be patched in
     * place by updateTicketStatus when an item ends.
     */
    private List<SpecialTicketItem> mItems = new ArrayList<SpecialTicketItem>();

    /**
     * Last status seen for each mItems position, in the same order; timerRefresh compares it with
     * the live status to spot a change.
     */
    private ArrayList<SpecialTicketItem.TicketStatus> mItemsStatus = new ArrayList<SpecialTicketItem.TicketStatus>();

    /**
     * Dots created in refreshViews, one per kept item; the enabled dot marks currentIndex.
     */
    private ArrayList<ImageView> mDots = new ArrayList<ImageView>();

    private LinearLayout mLlytNoFilm;

    private TextView mTvNoFilm;

    private LinearLayout mProBarNoFilm;

    /**
     * Set as a side effect of videoExistsInDownloadTasks and passed to the download in
     * startDownloadVideo, so that lookup must run for the position before a download starts.
     */
    private String mFilmDownloadTaskName;

    /**
     * Page position to local video path, filled by videoExists and read by playVideo.
     */
    private SparseArray<String> videos;

    /**
     * Page position to film name for a video, filled with videos and used in the play event.
     */
    private SparseArray<String> filmNameWithVideo;

    /**
     * Film id taken from LocalData in onResume; refreshViews moves currentIndex to the first item
     * with this id and then sets it to empty.
     */
    private String notifiedFilmId;

    /**
     * The filter registered in onCreate holds the 22000 and 31000 actions only, so the 21000
     * branch runs only for intents delivered through another registration.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(),
                        String.valueOf(21000))) {
                    // A 21000 action reloads only the films result and redraws only the poster
                    // grid.
                    mResult601 = TicketData.getResult601();
                    refreshEmptyView();
                }
                
                if (TextUtils.equals(intent.getAction(),
                        String.valueOf(22000))) {
                    // A 22000 action reloads the ticket result and rebuilds pages and grid;
                    // callBack sends 22000 itself when a request fails, so the screen falls back
                    // to its empty state.
                    mResult602 = TicketData.getResult602();
                    refreshViews();
                    refreshEmptyView();
                }

                if (TextUtils.equals(intent.getAction(),
                        String.valueOf(31000))) {
                    // A 31000 action rebuilds from the results already held without reloading
                    // them.
                    refreshViews();
                    refreshEmptyView();
                }
            }
        }
    };

    /**
     * Shared by the refresh button, the retry text and onResume; it posts its work with
     * runOnUiThread so it may touch views whatever thread RequestHelper calls it on.
     */
    private RequestHelper.OnResult callBack = new RequestHelper.OnResult() {

        @Override
        public void onResult(final int type, final Object result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The 601 result is read back from TicketData rather than from the result
                    // argument; on success a 602 request follows with this same callback, so the
                    // refresh dialog stays up until the 602 answer.
                    if (type == 601) {
                        mResult601 = TicketData.getResult601();
                        if (mResult601.success) {
                            RequestHelper.request602(callBack);
                        } else {
                            // On a 601 failure the chain stops here: the dialog closes, the
                            // refresh button is re-enabled and the 22000 broadcast makes mReceiver
                            // redraw with the failed results.
                            cancelrefreshDialog();
                            LocalBroadcastManager.getInstance(WinBase.getApplication()).sendBroadcast(
                                    new Intent(String.valueOf(22000)));
                        }

                    } else if (type == 602) {
                        // Every 602 answer closes the dialog; a successful one only updates
                        // mResult602 here, and the views are rebuilt when mReceiver next gets a
                        // 22000 or 31000 broadcast.
                        cancelrefreshDialog();
                        mResult602 = (Result602) result;
                        if (!mResult602.success) {
                            LocalBroadcastManager.getInstance(WinBase.getApplication()).sendBroadcast(
                                    new Intent(String.valueOf(22000)));
                        }
                    }
                }
            });
        }
    };

    /**
     * Poster tap: stores the Film set as the view's tag in refreshEmptyView, switches the tab host
     * to tab 1 and swaps the icons of the previous and new tab bars.
     */
    private final View.OnClickListener filmImageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ImageView imageView = (ImageView) v;
            Film film = (Film) imageView.getTag();
            // The Film is handed over through LocalData under ticket.film.item for the screen on
            // tab 1.
            LocalData.put("ticket.film.item", film);
            // mPreTabIdx is saved before mCurTabIdx is overwritten because the icon swap below
            // needs both; e.g. moving from tab 0 sets pre 0 and cur 1.
            WinTabHost.mPreTabIdx = WinTabHost.mCurTabIdx;
            WinTabHost.mCurTabIdx = 1;
            if (WinTabHost.mTabPageHost != null) {
                WinTabHost.mTabPageHost.setCurrentTab(WinTabHost.mCurTabIdx);
                StatAgent.addClickEventWithPOI(TicketListActivity.this, "1801");
            }

            // Icons are swapped only when the first tab description has an unselected icon; the
            // previous bar gets its unselected icon and the current one its selected icon.
            if (WinTabHost.mWintabpagedeslist.get(0).getChannelUnSelectedIcon() != null) {
                WinTabView preTabbar = (WinTabView) WinTabHost.mLayout
                        .getChildAt(WinTabHost.mPreTabIdx);
                preTabbar.setTabViewIcon(WinTabHost.mWintabpagedeslist.get(WinTabHost.mPreTabIdx),
                        false);
                WinTabView curTabbar = (WinTabView) WinTabHost.mLayout
                        .getChildAt(WinTabHost.mCurTabIdx);
                curTabbar
                        .setTabViewIcon(WinTabHost.mWintabpagedeslist.get(WinTabHost.mCurTabIdx),
                                true);
            }
        }
    };

    /**
     * Buy button on a page; its tag is the page position set in instantiateItem. It acts only
     * while that page is still found in the pager, and opens the show-time dialog for the film id
     * of the item.
     */
    private final View.OnClickListener buyMeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.ticket_buy) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    View view = viewPager.findViewWithTag(position);
                    if (view != null) {
                        SpecialTicketItem item = adapter.getItem(position);
                        // Logs click event 1601 with the film name, or an empty string when the
                        // name is null.
                        StatAgent.addClickEventWithPOI(TicketListActivity.this, "1601",
                                item.name != null ? item.name : "");
                        String filmId = item.id;
                        if (!Util.isEmpty(filmId)) {
                            showFilmTimes(filmId, v.getId());
                        }
                    }
                }
            }
        }
    };

    /**
     * Left title-bar button; toggles the drawer open or closed with animation.
     */
    private final View.OnClickListener openDrawerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mDrawer.toggleMenu(true);
        }
    };

    /**
     * Play button; its Integer tag is the page position, set in refreshVideoAction.
     */
    private final View.OnClickListener playVideoListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.play_video) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    playVideo(position);
                }
            }
        }
    };

    /**
     * Download button; its Integer tag is the page position, set in refreshVideoAction.
     */
    private final View.OnClickListener downloadVideoListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.iv_video_download) {
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    downloadVideo(position);
                }
            }
        }
    };

    /**
     * Show-time button on a page; its tag is the film id set in instantiateItem rather than a
     * position.
     */
    private final View.OnClickListener showFilmTimesListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_showtime_list) {
                String filmId = (String) v.getTag();
                if (!Util.isEmpty(filmId)) {
                    showFilmTimes(filmId, v.getId());
                }
            }
        }
    };

    /**
     * Milliseconds the last tick spent, subtracted from the next delay so ticks stay near one
     * second apart; e.g. a tick that took 30 ms schedules the next one after 970 ms.
     */
    long delta = 0;

    /**
     * The pending tick; kept so timerRefresh and onPause can remove it from the UI handler.
     */
    private Runnable mTimerTask;

    /**
     * Progress always goes to the page at currentIndex, not to the page that started the download;
     * if that page's film has no running task, its ring is set to 0 instead.
     */
    private DownloadProgressCallBack mDownloadProgressCallBack = new DownloadProgressCallBack() {

        @Override
        public void onProgress(final long bytesTotal, final long bytesCompleted) {
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "bytesCompleted:" + bytesCompleted + "->bytesTotal:" + bytesTotal);
                    // Percent with integer math, multiplying first to keep precision: 2_500_000 of
                    // 10_000_000 bytes gives 25; a bytesTotal of 0 throws ArithmeticException
                    // inside the posted runnable.
                    long value = bytesCompleted * 100 / bytesTotal;
                    // Can be null when the current page is not instantiated; setDownloadProgress
                    // calls findViewById on it directly.
                    View view = viewPager.findViewWithTag(currentIndex);
                    if (isVideoDownloading(currentIndex)) {
                        setDownloadProgress(view, (int) value);
                    } else {
                        setDownloadProgress(view, 0);
                    }
                }
            });
        }
    };

    /**
     * Both events run on the UI handler and first redraw the play and download buttons of the
     * current page.
     */
    private DownloadEventCallBack mDownloadEventCallBack = new DownloadEventCallBack() {

        @Override
        public void onFinish(final String videoName) {
            ThreadUtil.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onFinish");
                    refreshVideoAction(currentIndex);
                    // A success toast appears only when a file for the current page now exists and
                    // the finished name matches the current film; this callback then removes
                    // itself from the processor.
                    if (videoExists(currentIndex)) {
                        if (FileUtil.isNameMatch(videoName, getCurrentFilmName())) {
                            Toast.makeText(TicketListActivity.this, "视频下载成功！", Toast.LENGTH_SHORT)
                                    .show();
                            Download398PostProcessor.getInstance(mContext)
                                    .removeEventCallBack(mDownloadEventCallBack);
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
                    Log.d(TAG, "onStop");
                    refreshVideoAction(currentIndex);
                    // A failure toast appears only when the stopped download belongs to the
                    // current film and no file exists for the current page.
                    if (FileUtil.isNameMatch(videoName, getCurrentFilmName())) {
                        if (!videoExists(currentIndex)) {
                            Toast.makeText(TicketListActivity.this, "视频下载失败！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
        }
    };

    /**
     * Rebuilds pages, dots and drawer rows from mResult602. For each film id it keeps the first
     * item whose film is known, whose show time exists in that film and whose status is not END; a
     * film with no such item gets no page. E.g. film A with only END items and film B whose second
     * item is WAITING give one page, for B. On a failed result it clears both adapters and the
     * pager and restores the default title instead.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshViews() {
        XLog.d("refreshViews");

        if (mResult602.success) {
            mItems.clear();
            mItemsStatus.clear();
            mDots.clear();
            dotsLayout.removeAllViews();

            int i = 0;
            // The weight uses the number of film ids in the result, counted before any film is
            // skipped; float division by a zero count gives Infinity rather than throwing.
            dotParams.weight = 1.0f / mResult602.films.size();

            // i counts films, not kept items, so each dot's tag is its film's place in the key
            // set.
            for (String filmId : mResult602.films.keySet()) {
                Film f = TicketData.getFilm(filmId);

                for (SpecialTicketItem item : mResult602.films.get(filmId)) {
                    // getShowTime must be checked here because the sort below dereferences the
                    // show time of every kept item.
                    if (f != null && f.getShowTime(item.showTimeId) != null
                            && item.getStatus() != TicketStatus.END) {
                        mItems.add(item);
                        mItemsStatus.add(item.getStatus());
                        ImageView dot = createDot(i, item);
                        dot.setScaleType(ImageView.ScaleType.FIT_XY);
                        dotsLayout.addView(dot);
                        mDots.add(dot);
                        // Stops after the first qualifying item, so each film contributes at most
                        // one page and one dot.
                        break;
                    }
                }

                i++;
            }

            // Sorts by start time, earliest first. A show time that fails to parse counts as 0 and
            // sorts first. mItemsStatus is rebuilt afterwards to follow the new order.
            Collections.sort(mItems, new Comparator<SpecialTicketItem>() {
                @Override
                public int compare(SpecialTicketItem l, SpecialTicketItem r) {
                    FilmShowTime showTimel = TicketData.getFilm(l.id).getShowTime(l.showTimeId);
                    FilmShowTime showTimer = TicketData.getFilm(r.id).getShowTime(r.showTimeId);

                    long startl = 0;
                    try {
                        startl = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss",
                                showTimel.date + " " + showTimel.time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long startr = 0;
                    try {
                        startr = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss",
                                showTimer.date + " " + showTimer.time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return startl > startr ? 1 : (startl < startr ? -1 : 0);
                }
            });
            mItemsStatus.clear();
            for (SpecialTicketItem sortedItem : mItems) {
                mItemsStatus.add(sortedItem.getStatus());
            }

            System.out.println("maybeUpdateViews  Views size:" + mItems.size() + ";dots size:"
                    + mDots.size());

            // When no item is left the panel shows NODATA and the method returns before the
            // adapters get the new list, so pager and drawer keep what they held.
            if (mLlytNoFilm != null) {
                if (mItems.size() == 0) {
                    mLlytNoFilm.setVisibility(View.VISIBLE);
                    mTvNoFilm.setText(NODATA);
                    mTvNoFilm.setEnabled(true);
                    mTvNoFilm.setVisibility(View.VISIBLE);
                    mProBarNoFilm.setVisibility(View.GONE);
                    return;
                } else {
                    mLlytNoFilm.setVisibility(View.GONE);
                }
            }

            adapter.setItems(mItems);
            // the pager checks the page count against the last notify before it moves
            adapter.notifyDataSetChanged();
            // The drawer gets the same list object as the pager, which is what keeps drawer row
            // positions equal to page positions.
            ticketListAdapter.setItems(mItems);
            ticketListAdapter.notifyDataSetChanged();

            // A film id from a notification jumps to the first page of that film; clearing the id
            // afterwards stops later refreshes from jumping back.
            if (!Util.isEmpty(notifiedFilmId)) {
                for (int j = 0; j < mItems.size(); j++) {
                    SpecialTicketItem specialTicketItem = mItems.get(j);
                    if (specialTicketItem.id.equals(notifiedFilmId)) {
                        currentIndex = j;
                        notifiedFilmId = "";
                        break;
                    }
                }
            }

            // Dot, pager position and title change only when currentIndex is within the dots; the
            // title also needs the page view to be instantiated already.
            if (mDots.size() > currentIndex) {
                mDots.get(currentIndex).setEnabled(true);

                if (adapter.getCount() > currentIndex) {
                    viewPager.setCurrentItem(currentIndex);
                }

                // The title shows the film name and the sub-title the cinema name from
                // CinemaManager.
                View view = viewPager.findViewWithTag(currentIndex);
                if (view != null) {
                    SpecialTicketItem currentItem = adapter.getItem(currentIndex);
                    if (currentItem != null && titleBar != null) {
                        titleBar.setTitle(currentItem.name);
                        CinemaManager mCManager = CinemaManager.getInstance();
                        titleBar.setViceTitle(mCManager.getCinemaName(this));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Failed result: pages, dots list and drawer are emptied and the empty panel shown,
            // but dotsLayout keeps its dot views.
            mDots.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            ticketListAdapter.setItems(null);
            ticketListAdapter.notifyDataSetChanged();
            // removeAllViews detaches every page view, so findViewWithTag returns null until pages
            // are instantiated again.
            viewPager.removeAllViews();
            mLlytNoFilm.setVisibility(View.VISIBLE);
            titleBar.setTitle(getString(R.string.tab_title_ticket));
        }
    }

    /**
     * Fills the poster grid from mResult601 and shows the NOWEB tip if either result failed. Every
     * slot is first reset to its placeholder, and films are sorted by number of show times, most
     * first. With four or more films the first four go to slots 1, 3, 4 and 6; with fewer they go
     * in turn to slots 1, 2 and 5. E.g. two films fill slots 1 and 2 and the other six keep
     * placeholders.
     */
    @SuppressLint("SimpleDateFormat")
    private void refreshEmptyView() {
        int[] middleIndexs = { 1, 2, 5, 6 };
        int[] imageIndexs = { 1, 3, 4, 6 };

        // UI界面的图片初始化
        int i = 0;
        for (i = 0; i < filmImageViews.size(); i++) {
            filmImageViews.get(i).setImageResource(defaultImages[i]);

        }

        // The sort below reorders the films list held in the result itself, not a copy.
        if (mResult601 != null && mResult601.success) {
            List<Film> mFilms = mResult601.films;

            Collections.sort(mFilms, new Comparator<Film>() {
                @Override
                public int compare(Film l, Film r) {
                    // Descending by show-time count: r minus l, so a film with 5 times sorts
                    // before one with 2.
                    return r.showTimes.size() - l.showTimes.size();
                }
            });

            // Every filled slot gets the intrinsic size of slot 0's placeholder, which is read
            // after the reset loop has set it.
            Drawable drawable = filmImageViews.get(0).getDrawable();
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            int filmCount = mFilms.size();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // Four or more films: film i goes to imageIndexs[i], and that same index picks the
            // mask placeholder.
            if (filmCount >= 4) {
                for (i = 0; i < imageIndexs.length; i++) {
                    ImageView imageView = filmImageViews.get(imageIndexs[i]);
                    imageView.setTag(mFilms.get(i));
                    imageView.setOnClickListener(filmImageClickListener);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    fillImage(imageView, mFilms.get(i).playbill, imageIndexs[i]);
                }
            } else {
                // Fewer than four films: film i goes to middleIndexs[i], the mask placeholder
                // still comes from imageIndexs[i].
                for (i = 0; i < mFilms.size(); i++) {
                    ImageView imageView = filmImageViews.get(middleIndexs[i]);
                    imageView.setTag(mFilms.get(i));
                    imageView.setOnClickListener(filmImageClickListener);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    fillImage(imageView, mFilms.get(i).playbill, imageIndexs[i]);
                }
            }
        }

        // Either failure replaces the panel text with NOWEB and hides the spinner.
        if (!mResult602.success || !mResult601.success) {
            nofilmTip();
        }
    }

    /**
     * Shows NOWEB in the empty panel, re-enables the text so a tap retries the request, and hides
     * the spinner; the same state is set whether or not a network is connected.
     */
    private void nofilmTip() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            mTvNoFilm.setText(NOWEB);
            mTvNoFilm.setEnabled(true);
            mTvNoFilm.setVisibility(View.VISIBLE);
            mProBarNoFilm.setVisibility(View.GONE);
        } else {
            mTvNoFilm.setText(NOWEB);
            mTvNoFilm.setEnabled(true);
            mTvNoFilm.setVisibility(View.VISIBLE);
            mProBarNoFilm.setVisibility(View.GONE);
        }
    }

    /**
     * Re-checks an item before buying. If the sale can start, a fresh 602 request is made and the
     * purchase continues only for a ticket with the same film id and show time id and a quantity
     * above zero; otherwise a toast reports the item cancelled or a network error. If it cannot
     * start, a toast shows the time left to the sale start, or that the sale is over.
     */
    private void validityCheck(final SpecialTicketItem item) {
        if (item.canStart()) {
            showCheck602ProgressDlg();
            RequestHelper.request602(new RequestHelper.OnResult() {
                @Override
                public void onResult(int type, Object result) {
                    cancelCheck602ProgressDlg();
                    try {
                        // The fresh result replaces mResult602 for the whole screen, though no
                        // view is rebuilt here.
                        mResult602 = (Result602) result;
                        if (mResult602 == null) {
                            Toast.makeText(TicketListActivity.this, "网络错误,请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        } else if (mResult602.success) {
                            // Searches the flat tickets list of the new result, not the per-film
                            // map; a quantity that does not parse throws, and the empty catch
                            // below then ends the check with no toast.
                            for (SpecialTicketItem mItem : mResult602.tickets) {
                                if (mItem.id.equals(item.id)
                                        && mItem.showTimeId.equals(item.showTimeId)
                                        && Double.valueOf(mItem.quantity) > 0) {
                                    buy(mItem);
                                    return;
                                }
                            }
                            Toast.makeText(TicketListActivity.this, "该场次特价票已经取消",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TicketListActivity.this, "网络错误,请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Milliseconds to whole seconds, then minutes and seconds: 125_000 ms gives 2 min 5 s.
            // Anything that rounds down to 0 seconds or less is reported as ended.
            long leftTime = item.getStartLeftTime() / 1000;
            if (leftTime > 0) {
                long min = leftTime / 60;
                long sec = leftTime % 60;

                UIUtil.toastLong(
                        TicketListActivity.this,
                        StrBuilder.build("离抢票开始时间还有", min, "分", sec, "秒！"));
            } else {
                UIUtil.toastLong(TicketListActivity.this,
                        StrBuilder.build("抢票已经结束！"));
            }
        }
    }

    /**
     * Looks up a stored unpaid order for the same show time and the current ticket type. A
     * still-active order opens the continue-payment dialog; an expired one is given status "4",
     * saved, deleted by its 603 order number, and a new order is started for the item.
     */
    private void buy(SpecialTicketItem item) {

        FilmOrderInfo orderInfo = OrderPersist.getUnpaidOrder(item.showTimeId,
                TicketData.getTicketType());
        // Without an unpaid order the item goes straight to the order screen.
        if (orderInfo != null) {
            long orderActiveTime = orderInfo.getActiveTime();
            if (orderActiveTime > 0) {
                showActionDialog(orderInfo);
            } else {
                // The status is saved before the delete, both through OrderPersist, keyed by
                // orderno603 for the delete.
                orderInfo.updateOrderStatus("4");
                OrderPersist.saveOrder(orderInfo);
                OrderPersist.delete(orderInfo.orderno603);
                LocalData.put("ticket.buy.item", item);
                startActivity(new Intent(this, TicketOrderActivity.class));
            }

        } else {
            // The item is handed over through LocalData under ticket.buy.item before
            // TicketOrderActivity starts.
            LocalData.put("ticket.buy.item", item);
            startActivity(new Intent(this, TicketOrderActivity.class));
        }

    }

    /**
     * Asks whether to continue an unpaid order; the message shows the remaining whole minutes plus
     * one, e.g. 90_000 ms gives 1 + 1 = 2 and 30_000 ms gives 0 + 1 = 1.
     */
    private void showActionDialog(final FilmOrderInfo orderInfo) {
        if (orderInfo != null) {
            long orderActiveTime = orderInfo.getActiveTime();

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("本场电影有未支付订单," + (orderActiveTime / 1000 / 60 + 1) + "分钟之后自动失效");
            dialog.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Continuing stores the order info itself under ticket.buy.item, flags
                    // order.info.deletable and opens TicketOrderViewActivity; cancel only closes
                    // the dialog.
                    LocalData.put("ticket.buy.item", orderInfo);
                    LocalData.put("order.info.deletable", true);
                    Intent intent = new Intent();
                    intent.setClass(TicketListActivity.this, TicketOrderViewActivity.class);
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Non-cancelable spinner kept in orderCancelDialog for the order-cancel wait.
     */
    @SuppressWarnings("unused")
    private void showOrderCancelProgressDlg() {
        orderCancelDialog = new ProgressDialog(this);
        orderCancelDialog.setCancelable(false);
        orderCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        orderCancelDialog.setMessage("正在取消订单...，请稍候");
        orderCancelDialog.show();
    }

    /**
     * Non-cancelable so the user waits for the validity check; cancelCheck602ProgressDlg closes it
     * first thing in the check callback.
     */
    private void showCheck602ProgressDlg() {
        check602Dialog = new ProgressDialog(this);
        check602Dialog.setCancelable(false);
        check602Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        check602Dialog.setMessage("正在确认...，请稍候");
        check602Dialog.show();
    }

    /**
     * Does nothing when no dialog is open; clearing the field makes a second call harmless.
     */
    private void cancelCheck602ProgressDlg() {
        if (check602Dialog != null) {
            check602Dialog.cancel();
            check602Dialog = null;
        }
    }

    /**
     * Shows whatever TicketData.getImage returns at once, requested at 300x300, and sets the image
     * again when the callback reports a successful download.
     */
    private void fillImage(View parentView, int imageViewId, String url) {
        final ImageView imgView = UIUtil.findImageView(parentView, imageViewId);
        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {
            @Override
            public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                if (success) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }, 300, 300);
        imgView.setImageBitmap(bmp);
    }

    /**
     * Sets the returned bitmap as the view's background at 600x800; a successful download only
     * calls notifyDataSetChanged on the pager adapter rather than updating this view.
     */
    private void fillBackground(View parentView, int viewId, String url) {
        View layout = parentView.findViewById(viewId);
        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {
            @Override
            public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                if (success) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 600, 800);
        layout.setBackgroundDrawable(new BitmapDrawable(bmp));
    }

    /**
     * Poster variant at 200x200; i is the slot index whose placeholder serves as mask in mask
     * mode.
     */
    private void fillImage(final ImageView imgView, String url, final int i) {
        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {
            @Override
            public void onFinish(boolean success, String url, File localFile, Bitmap bitmap) {
                if (success) {
                    setTicketImageBitmap(imgView, bitmap, i);
                }
            }
        }, 200, 200);
        setTicketImageBitmap(imgView, bmp, i);
    }

    /**
     * Plain mode sets the bitmap even when it is null; mask mode skips a null bitmap, leaving the
     * slot as it was.
     */
    private void setTicketImageBitmap(final ImageView imgView, Bitmap bmp, final int i) {
        if (!mForbiddenSepcial)
            imgView.setImageBitmap(bmp);
        else if (bmp != null) {
            // The mask is the slot's placeholder decoded afresh on each call; only its alpha
            // channel is used.
            roundbitmap = BitmapFactory.decodeResource(getResources(), defaultImages[i]);
            imgView.setImageBitmap(overlapBitmapByMask(roundbitmap, bmp));
        }
    }

    /**
     * Quietly does nothing when the parent or the text view is missing, so layouts without that id
     * are tolerated.
     */
    private static void fillTextView(View parentView, int textViewId, CharSequence text) {
        if (parentView != null) {
            TextView textView = (TextView) parentView.findViewById(textViewId);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    /**
     * New dots start disabled and share dotParams; the Integer tag is the position handed in by
     * refreshViews.
     */
    public ImageView createDot(int position, SpecialTicketItem item) {
        ImageView dot = new ImageView(this);
        dot.setLayoutParams(dotParams);
        dot.setImageResource(R.drawable.ticket_view_dot);
        dot.setEnabled(false);
        dot.setTag(Integer.valueOf(position));
        return dot;
    }

    /**
     * Builds the drawer, title bar, pager, dots, empty panel and poster grid, registers the
     * broadcast receiver and draws once from the results TicketData already holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Any letter case of "true" turns mask mode on.
        mForbiddenSepcial = getString(R.string.forbidden_sepcial).equalsIgnoreCase("true");

        final String strOvertime = getResources().getString(R.string.ticket_overtime);

        if (Util.notEmpty(strOvertime)) {
            // Minutes to seconds; a value that is not an integer throws NumberFormatException and
            // onCreate fails.
            sOvertime = Integer.valueOf(strOvertime.trim()).intValue() * 60;
        }

        // Resumes at the page index stored in MainActivity; 0 keeps the default first page.
        if (MainActivity.sTicketPageIndex != 0) {
            currentIndex = MainActivity.sTicketPageIndex;
        }

        // MenuDrawer wraps the screen: ticket_list_main becomes the content view and
        // ticket_drawer_menu the menu drawn behind it on the left.
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT);
        mDrawer.setContentView(R.layout.ticket_list_main);
        mDrawer.setMenuView(R.layout.ticket_drawer_menu);
        mDrawer.setMaxAnimationDuration(3000);
        mDrawer.setMenuSize(Util.getDrawerWidth(this));

        // The list lives in the menu view, so it is looked up there; the other views are found
        // through the activity.
        ticketListView = (ListView) mDrawer.getMenuView().findViewById(R.id.ticket_list);
        ticketListAdapter = new TicketListAdapter();
        ticketListView.setAdapter(ticketListAdapter);
        ticketListView.setOnItemClickListener(new TicketListOnItemClick());

        initTitleBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        adapter = new TicketAdapter();
        viewPager.setAdapter(adapter);

        // The listener is kept in a field because the drawer's item click also calls its
        // setCurDot.
        pageChangeListener = new TicketPageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);

        dotsLayout = (LinearLayout) findViewById(R.id.dots);

        // Width comes from the weight set in refreshViews; the height is 6 px.
        dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 6);
        dotParams.gravity = Gravity.CENTER;

        mLlytNoFilm = (LinearLayout) findViewById(R.id.llyt_no_ticket);
        mTvNoFilm = (TextView) findViewById(R.id.iv_no_ticket);
        // Retry on the empty text: hides and disables the text, shows the spinner, then requests
        // 602 alone when 601 is fresh, else 601 with its data version.
        mTvNoFilm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvNoFilm.setVisibility(View.GONE);
                mTvNoFilm.setEnabled(false);
                mProBarNoFilm.setVisibility(View.VISIBLE);

                // mResult601 is always dereferenced here, so it must be set before the text can be
                // tapped; onCreate sets it below.
                if (mResult601.success && !mResult601.needUpdate()) {
                    RequestHelper.request602(callBack);
                } else {
                    RequestHelper.request601(callBack, mResult601.dataversion);
                }
            }
        });

        mProBarNoFilm = (LinearLayout) findViewById(R.id.probar_no_ticket);

        // 必须布满空间有ImageView
        final LinearLayout filmLine1Layout = (LinearLayout) findViewById(R.id.llyt_film_image_line1);
        final LinearLayout filmLine2Layout = (LinearLayout) findViewById(R.id.llyt_film_image_line2);

        // Exactly eight slots, matching the eight placeholders in defaultImages.
        for (int i = 0; i < 8; i++) {
            ImageView imageView = new ImageView(this);
            // 前4张ImageView放在第一行，其余放在第二行
            if (i < 4) {
                filmLine1Layout.addView(imageView);
            } else {
                filmLine2Layout.addView(imageView);
            }
            filmImageViews.add(imageView);
        }

        // Both maps are created before the first refresh because videoExists writes to them.
        videos = new SparseArray<String>();
        filmNameWithVideo = new SparseArray<String>();

        // Registered here and unregistered in onDestroy, so broadcasts are handled also while the
        // activity is paused.
        IntentFilter ifr = new IntentFilter();
        ifr.addAction(String.valueOf(22000));
        ifr.addAction(String.valueOf(31000));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);

        // Read before the first draw, since refreshViews and refreshEmptyView dereference both
        // results.
        mResult601 = TicketData.getResult601();
        mResult602 = TicketData.getResult602();

        // Pages are built before the grid; refreshEmptyView then shows NOWEB if either result
        // failed.
        refreshViews();
        refreshEmptyView();

        // 记录应用内某一特定页面的分析
        setPageId("1002");
    }

    /**
     * Starts the tick, redraws the current page's video buttons, sets ticket type "2", requests
     * whichever result is missing or stale, then handles a film id left in LocalData.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The tab bar is shown again on each resume; the drawer is closed without animation.
        WinTabHost.mLayout.setVisibility(View.VISIBLE);
        mDrawer.closeMenu();

        titleBar.setViceTitle(CinemaManager.getInstance()
                .getCinemaName(this));
        // Restarts the tick chain that onPause stopped.
        timerRefresh();

        // Refresh the play/download buttons of the current page
        refreshVideoAction(currentIndex);
        // Ticket type "2" is what buy later passes to OrderPersist.getUnpaidOrder via
        // TicketData.getTicketType.
        TicketData.setTicketType("2");

        // At most one request: 601 when it failed or is stale, else 602 when it is stale; in each
        // case the spinner replaces the text until a callback or broadcast updates the panel.
        if (!mResult601.success) {
            //无601激活数据
            mTvNoFilm.setVisibility(View.GONE);
            mProBarNoFilm.setVisibility(View.VISIBLE);
            RequestHelper.request601(callBack, mResult601.dataversion);
        } else if (mResult601.needUpdate()) {
            //601数据需要刷新
            mTvNoFilm.setVisibility(View.GONE);
            mProBarNoFilm.setVisibility(View.VISIBLE);
            RequestHelper.request601(callBack, mResult601.dataversion);
        } else if (mResult602.needUpdate()) {
            //602数据需要刷新
            mTvNoFilm.setVisibility(View.GONE);
            mProBarNoFilm.setVisibility(View.VISIBLE);
            RequestHelper.request602(callBack);
        }

        // getAndRemove consumes the id so it is handled once; refreshViews then jumps to that
        // film's page.
        notifiedFilmId = (String) LocalData.getAndRemove("filmId");
        if (!Util.isEmpty(notifiedFilmId)) {
            refreshViews();
            refreshEmptyView();
        }
    }

    /**
     * Removes the pending tick so the chain stops; onResume starts a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimerTask != null) {
            ThreadUtil.getUIHandler().removeCallbacks(mTimerTask);
        }
    }

    /**
     * Logs event 1701 and opens cinema selection.
     */
    private void goTicketDetail() {
        StatAgent.addClickEventWithPOI(this, "1701");
        Intent intent = new Intent();
        intent.setClass(this, SelectCinemaActivity.class);
        startActivity(intent);
    }

    /**
     * Title bar.
     */
    private void initTitleBar() {

        // Left button opens the drawer with a list icon, right button refreshes; the sub-title
        // holds the cinema name.
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setViceTitleVisible();
        titleBar.setViceTitle(CinemaManager.getInstance()
                .getCinemaName(this));
        titleBar.setTitle(getString(R.string.tab_title_ticket));
        titleBar.setBackTitle("");
        titleBar.SetBackBtnVisiable(View.INVISIBLE);
        titleBar.setBackRes(R.drawable.icon_list_titlebar);
        titleBar.setBackListener(openDrawerClickListener);

        titleBar.setRightBtnVisiable(View.VISIBLE);
        titleBar.setRightRes(R.drawable.refresh_btn_selector);
        titleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button stays disabled until cancelrefreshDialog runs from callBack,
                // which happens after a 601 failure or any 602 answer.
                TicketListActivity.this.titleBar.getmRightBtn().setEnabled(false);
                showrefreshDialog();

                // Same choice as the retry text: 602 alone when 601 is fresh, else 601 with its
                // data version.
                if (mResult601 != null && !mResult601.needUpdate()) {
                    RequestHelper.request602(callBack);
                } else {
                    RequestHelper.request601(callBack, mResult601.dataversion);
                }
            }
        });
    }

    /**
     * Cancelable, so the user can dismiss the spinner while the request continues.
     */
    private void showrefreshDialog() {
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setCancelable(true);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("正在获取数据...，请稍候");
        refreshDialog.show();
    }

    /**
     * Re-enables the refresh button even when no dialog is open, as happens for requests started
     * by onResume or the retry text.
     */
    private void cancelrefreshDialog() {
        titleBar.getmRightBtn().setEnabled(true);
        if (refreshDialog != null) {
            refreshDialog.cancel();
            refreshDialog = null;
        }
    }

    /**
     * Width of the default display in pixels.
     */
    protected int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Unregisters the receiver and removes the progress callback before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Download398PostProcessor.getInstance(mContext).removeProgressCallBack(mDownloadProgressCallBack);
        super.onDestroy();
    }

    /**
     * The tab bar is made visible before super.onStart.
     */
    @Override
    public void onStart() {
        WinTabHost.mLayout.setVisibility(View.VISIBLE);
        super.onStart();
    }

    /**
     * Builds a single-choice dialog of the film's show times from mResult602.films. Every item
     * whose show time exists in the film becomes a row of date, HH:mm and price with two decimals,
     * and shownItems keeps the same order so a chosen row maps back to its item. E.g. items at
     * 19:30:00 priced "25" and 21:00:00 with an empty price become rows with ¥25.00 and ¥0.00. The
     * viewId argument is not used.
     */
    private void showFilmTimes(final String filmId, int viewId) {

        // A film id with no list in the map shows nothing.
        final ArrayList<SpecialTicketItem> ticketItems = mResult602.films.get(filmId);
        if (ticketItems != null) {
            StringBuffer sbItems = new StringBuffer();
            final ArrayList<SpecialTicketItem> shownItems = new ArrayList<SpecialTicketItem>();

            for (int i = 0; i < ticketItems.size(); i++) {
                SpecialTicketItem item = ticketItems.get(i);
                Film film = TicketData.getFilm(item.id);
                // getFilm is dereferenced, so every item's film must be known to TicketData.
                FilmShowTime showTime = film.getShowTime(item.showTimeId);
                double price = 0.0;
                if (Util.notEmpty(item.price)) {
                    price = Double.valueOf(item.price);
                }
                if (showTime != null) {
                    // Rows are separated by ";" and split apart again below, so row i of the
                    // dialog is shownItems.get(i); substring(0, 5) needs a time string of at least
                    // five characters.
                    sbItems.append(Html.fromHtml(Util.formatDate(showTime.date)
                            + "&nbsp;&nbsp;&nbsp;&nbsp;" + showTime.time.substring(0, 5)
                            + "&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>¥"
                            + String.format("%1$.2f", price) + "</front>"));
                    sbItems.append(";");
                    shownItems.add(item);
                }
            }

            String[] items = sbItems.toString().split(";");
            if (items == null || items.length == 0) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择场次");
            // Preselects the row chosen last time; tapping a row only records its index and the
            // positive button acts on it.
            builder.setSingleChoiceItems(items, mSelectedItemIndex,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectedItemIndex = which;
                        }
                    });
            // Confirm runs validityCheck on the chosen item; an index past the end gives a toast
            // instead.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index may stem from an earlier dialog with more entries
                    final SpecialTicketItem selectedItem = mSelectedItemIndex < shownItems.size()
                            ? shownItems.get(mSelectedItemIndex) : null;
                    if (selectedItem != null) {
                        System.out.println(selectedItem.name + " 被点击了");
                        validityCheck(selectedItem);
                    } else {
                        Toast.makeText(TicketListActivity.this, "该场次特价票已经失效",
                                Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Drawer row tap: closes the drawer, makes the row the current page, moves the pager and
     * refreshes the title and the status of that page if its view exists. Rows and pages share
     * positions because both adapters hold mItems.
     */
    private class TicketListOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Toggling here closes the drawer, since a row can only be tapped while it is open.
            mDrawer.toggleMenu(true);
            if (pageChangeListener != null) {
                // setCurDot ignores an out-of-range or unchanged position, so currentIndex then
                // stays as it was.
                pageChangeListener.setCurDot(position);

                if (adapter.getCount() > currentIndex) {
                    viewPager.setCurrentItem(currentIndex);
                }

                View ticketView = viewPager.findViewWithTag(currentIndex);
                if (ticketView != null) {
                    SpecialTicketItem currentItem = adapter.getItem(currentIndex);
                    if (currentItem != null) {
                        if (titleBar != null) {
                            titleBar.setTitle(currentItem.name);
                        }
                        adapter.updateTicketStatus(ticketView, currentIndex, false);
                    }
                }
            }
        }
    }

    /**
     * Drawer rows: film name, price with fee, struck raw price, show time, and a countdown or
     * notice block chosen by status.
     */
    private class TicketListAdapter extends SimpleBaseAdapter<SpecialTicketItem> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(TicketListActivity.this).inflate(
                        R.layout.ticket_drawer_menu_item, null);
            }
            // Row tag is its position; a recycled view gets the new position here.
            view.setTag(Integer.valueOf(position));

            SpecialTicketItem specialTicketItem = getItem(position);
            if (specialTicketItem != null) {

                fillTextView(view, R.id.film_name, specialTicketItem.name);
                // Price plus non-member fee, both parsed as doubles, clamped at 0 and shown with
                // no decimals, rounded half up: 19.6 + 5 gives ¥25, and 30 + -40 gives ¥0.
                double ticketPrice = Double.valueOf(specialTicketItem.price)
                        + Double.valueOf(specialTicketItem.nomemberFee);
                if (ticketPrice < 0) {
                    ticketPrice = 0;
                }

                fillTextView(view, R.id.ticket_price,
                        "¥" + String.format("%.0f", ticketPrice));

                TextView price_raw = (TextView) view.findViewById(R.id.ticket_price_raw);
                price_raw.setText("¥" + specialTicketItem.getRawPrice());
                price_raw.getPaint().setStrikeThruText(true);

                Film film = TicketData.getFilm(specialTicketItem.id);
                FilmShowTime showTime = film.getShowTime(specialTicketItem.showTimeId);
                if (showTime != null) {
                    // First five characters of the time, e.g. "19:30:00" shows 19:30; a null time
                    // shows empty.
                    fillTextView(view, R.id.film_playtime, (showTime.time != null ? showTime.time.substring(0, 5) : ""));
                }

                LinearLayout countDownLayout = (LinearLayout) view
                        .findViewById(R.id.countdown_layout);

                LinearLayout noticeLayout = (LinearLayout) view.findViewById(R.id.notice_layout);
                TextView ticketTimeLeftDes = (TextView) view
                        .findViewById(R.id.ticket_time_left_des);
                // WAITING and START show the countdown with remaining seats, END hides both
                // blocks, and any other status shows the notice with the sale start as HH:mm.
                final TicketStatus tiStatus = specialTicketItem.getStatus();
                if (tiStatus == SpecialTicketItem.TicketStatus.WAITING) {
                    noticeLayout.setVisibility(View.GONE);
                    countDownLayout.setVisibility(View.VISIBLE);
                    ticketTimeLeftDes.setText("准备倒计时");
                    // timeCount writes the countdown once per bind; drawer rows change only when
                    // rebound, while the tick updates only the current page.
                    timeCount(position, view);
                    fillTextView(view, R.id.ticket_left, "仅剩" + specialTicketItem.quantity + "席");
                } else if (tiStatus == SpecialTicketItem.TicketStatus.START) {
                    noticeLayout.setVisibility(View.GONE);
                    countDownLayout.setVisibility(View.VISIBLE);
                    ticketTimeLeftDes.setText("结束倒计时");
                    timeCount(position, view);
                    fillTextView(view, R.id.ticket_left, "仅剩" + specialTicketItem.quantity + "席");
                } else if (tiStatus == SpecialTicketItem.TicketStatus.END) {
                    noticeLayout.setVisibility(View.GONE);
                    countDownLayout.setVisibility(View.GONE);
                } else {
                    countDownLayout.setVisibility(View.GONE);
                    noticeLayout.setVisibility(View.VISIBLE);
                    ticketTimeLeftDes.setText("准时抢票");
                    TextView ticketStartTime = (TextView) view
                            .findViewById(R.id.ticket_start_time);
                    ticketStartTime.setText(ResultBase.formatTime("HH:mm",
                            specialTicketItem.startTime));
                    fillTextView(view, R.id.ticket_left_notice, specialTicketItem.quantity + "席待抢");
                }

            }
            return view;
        }

        /**
         * Writes one countdown value into the row. Quantity 0 or less, or END, shows the over
         * text; otherwise WAITING shows seconds until the sale starts and START seconds until it
         * ends, e.g. 3_725_000 ms becomes 3725 seconds for Util.formatTime.
         */
        private void timeCount(int position, View view) {
            if (position >= 0 && position < getCount()) {
                SpecialTicketItem specialTicketItem = getItem(position);
                if (specialTicketItem != null) {
                    TicketStatus tiStatus = specialTicketItem.getStatus();
                    // Quantity is checked before status, so a sold-out sale shows the over text
                    // even while still running.
                    if ((specialTicketItem.getQuantity() <= 0)
                            || (tiStatus == SpecialTicketItem.TicketStatus.END)) {
                        fillTextView(view, R.id.time_counter, getString(R.string.ticket_over));
                    } else {
                        if (tiStatus == SpecialTicketItem.TicketStatus.WAITING) {
                            long totalSeconds = specialTicketItem.calcSaleSoonLeftTime() / 1000;
                            fillTextView(view, R.id.time_counter,
                                    Util.formatTime(totalSeconds));
                        } else if (tiStatus == SpecialTicketItem.TicketStatus.START) {
                            long totalSeconds = specialTicketItem.calcLeftTime() / 1000;
                            fillTextView(view, R.id.time_counter,
                                    Util.formatTime(totalSeconds));
                        }
                    }
                }
            }
        }
    }

    /**
     * Pager pages: each page is inflated, tagged with its position, filled through
     * TicketUpdateService and given buy, show-time and video buttons.
     */
    private class TicketAdapter extends SimpleBasePagerAdapter<SpecialTicketItem> {

        @Override
        public Object instantiateItem(View collection, int position) {
            System.out.println("TicketAdapter->instantiateItem:" + collection + "->" + position);
            View view = LayoutInflater.from(TicketListActivity.this).inflate(
                    R.layout.ticket_list_item, null);
            // The page tag must be set before any lookup by findViewWithTag; the buy button's tag
            // carries the same position.
            view.setTag(Integer.valueOf(position));
            SpecialTicketItem specialTicketItem = getItem(position);
            if (specialTicketItem != null) {
                TicketUpdateService.getInstance(TicketListActivity.this).fillMainView(view,
                        specialTicketItem);

                Film film = TicketData.getFilm(specialTicketItem.id);
                // The page background is the film's playbill; getFilm is dereferenced, so the film
                // must be known.
                fillBackground(view, R.id.film_info, film.playbill);

                ImageView buyTicket = (ImageView) view.findViewById(R.id.ticket_buy);
                buyTicket.setOnClickListener(buyMeListener);
                buyTicket.setTag(position);

                ImageButton btnShowTimeList = (ImageButton) view.findViewById(R.id.btn_showtime_list);
                // TicketUpdateService decides from mResult602 how the show-time button looks for
                // this item.
                TicketUpdateService.getInstance(TicketListActivity.this).showBtnShowTimeList(mResult602, view, specialTicketItem);
                btnShowTimeList.setOnClickListener(showFilmTimesListener);
                btnShowTimeList.setTag(specialTicketItem.id);

                // init true: an END status found here never swaps the item.
                updateTicketStatus(view, position, true);

                ((ViewPager) collection).addView(view, 0);
                // refreshVideoAction finds the page by its tag, so only once it is in the pager
                refreshVideoAction(position);
            }

            return view;
        }

        /**
         * Applies the visual state of the item at position; quantity 0 wins over status. With init
         * false, an END item is replaced in place by the first non-END item of the same film in
         * mResult602, and both adapters are refreshed; e.g. a sale that just ended gives way to
         * that film's next sale that has not ended.
         */
        public void updateTicketStatus(View view, final int position, boolean init) {
            SpecialTicketItem specialTicketItem = getItem(position);
            if (specialTicketItem != null && view != null) {
                // Quantity is parsed as an integer for this check.
                if (Integer.valueOf(specialTicketItem.quantity) == 0) {
                    TicketUpdateService.getInstance(TicketListActivity.this).setTicketNoneStatus(
                            view, specialTicketItem);
                } else {
                    TicketStatus tiStatus = specialTicketItem.getStatus();
                    if (tiStatus == SpecialTicketItem.TicketStatus.WAITING) {
                        TicketUpdateService.getInstance(TicketListActivity.this)
                                .setTicketWaitingStatus(view, specialTicketItem);
                    } else if (tiStatus == SpecialTicketItem.TicketStatus.START) {
                        TicketUpdateService.getInstance(TicketListActivity.this)
                                .setTicketStartStatus(view, specialTicketItem);
                    } else if (tiStatus == SpecialTicketItem.TicketStatus.END) {
                        TicketUpdateService.getInstance(TicketListActivity.this)
                                .setTicketEndStatus(view, specialTicketItem);

                        // Swapping only on later updates keeps page creation from changing mItems
                        // while the pager instantiates.
                        if (!init) {
                            // 取下一个不是end状态的票务
                            final SpecialTicketItem item = mItems.get(position);
                            if (item != null) {
                                ArrayList<SpecialTicketItem> ticketItems = mResult602.films
                                        .get(item.id);
                                if (ticketItems != null) {
                                    for (SpecialTicketItem ticketItem : ticketItems) {

                                        if (ticketItem.getStatus() != TicketStatus.END) {
                                            // Remove then insert keeps every other position
                                            // unchanged, so dots and the current page stay
                                            // aligned.
                                            mItems.remove(position);
                                            mItems.add(position, ticketItem);
                                            adapter.setItems(mItems);
                                            adapter.notifyDataSetChanged();
                                            ticketListAdapter.setItems(mItems);
                                            ticketListAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        TicketUpdateService.getInstance(TicketListActivity.this)
                                .setTicketNoticeStatus(view, specialTicketItem);
                    }
                }
            }
        }

        /**
         * Per-tick countdowns for START and WAITING pages; both are called by the timer for the
         * current page only.
         */
        private void leftTimeCount(View view, int position) {
            SpecialTicketItem specialTicketItem = getItem(position);
            if (specialTicketItem != null) {
                TicketUpdateService.getInstance(TicketListActivity.this).leftTimeCount(view,
                        specialTicketItem);
            }
        }

        private void waitingTimeCount(View view, int position) {
            SpecialTicketItem specialTicketItem = getItem(position);
            if (specialTicketItem != null) {
                TicketUpdateService.getInstance(TicketListActivity.this).waitingTimeCount(view,
                        specialTicketItem);
            }
        }
    }

    /**
     * Only onPageSelected reacts; scroll events are ignored.
     */
    private final class TicketPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // setCurDot runs first so currentIndex already names the new page for the lookups
            // below.
            setCurDot(position);

            View view = viewPager.findViewWithTag(currentIndex);
            if (view != null) {
                SpecialTicketItem currentItem = adapter.getItem(currentIndex);
                if (currentItem != null) {
                    if (titleBar != null) {
                        titleBar.setTitle(currentItem.name);
                    }
                    adapter.updateTicketStatus(view, currentIndex, false);
                }

                // Refresh the play/download buttons of the current page
                refreshVideoAction(currentIndex);
            }
        }

        /**
         * Moves the enabled dot from currentIndex to positon and stores positon as currentIndex.
         * An out-of-range or unchanged value is ignored, so e.g. selecting 3 with two dots changes
         * nothing.
         */
        private void setCurDot(int positon) {
            if (positon >= 0 && positon <= mDots.size() - 1 && currentIndex != positon) {
                mDots.get(positon).setEnabled(true);
                if (mDots.size() > currentIndex) {
                    mDots.get(currentIndex).setEnabled(false);
                }
                currentIndex = positon;
            }
        }
    }

    /**
     * Menu toggles the drawer and then falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mDrawer.toggleMenu(true);
        }

        // Back returns false without calling super, so this activity skips the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a bitmap of the mask's size in which each pixel takes the picture's RGB and the
     * mask's alpha. The picture is first scaled by the mask-to-picture ratio on each axis, i.e. to
     * the mask's size: a 200x300 poster under a 100x100 mask becomes 100x100 and shows only where
     * the mask is opaque.
     */
    private Bitmap overlapBitmapByMask(Bitmap maskBitmap, Bitmap orgnalBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                maskBitmap.getConfig());

        int maskBitmapWidth = maskBitmap.getWidth();
        int maskBitmapHeight = maskBitmap.getHeight();

        int orgnalBitmapWidth = orgnalBitmap.getWidth();
        int orgnalBitmapHeight = orgnalBitmap.getHeight();

        // Separate ratios per axis, so the aspect ratio is not kept.
        float zoom_width = (float) maskBitmapWidth / orgnalBitmapWidth;
        float zoom_Height = (float) maskBitmapHeight / orgnalBitmapHeight;

        int width = (int) (orgnalBitmapWidth * zoom_width);
        int height = (int) (orgnalBitmapHeight * zoom_Height);

        Bitmap bitmap1 = Bitmap.createScaledBitmap(orgnalBitmap, width, height, true);

        // Pixels are read and written one at a time, so the cost grows with the mask's area.
        for (int i = 0; i < maskBitmap.getWidth(); i++) {
            for (int j = 0; j < maskBitmap.getHeight(); j++) {
                int maskAlpha = Color.alpha(maskBitmap.getPixel(i, j));
                int orgnalPixel = bitmap1.getPixel(i, j);
                bitmap.setPixel(
                        i,
                        j,
                        Color.argb(maskAlpha, Color.red(orgnalPixel), Color.green(orgnalPixel),
                                Color.blue(orgnalPixel)));
            }
        }

        return bitmap;
    }

    /**
     * Hides the download button, shows the ring at 0 and starts the task named by
     * mFilmDownloadTaskName with both callbacks; nothing happens when the page is not
     * instantiated.
     */
    public void startDownloadVideo(final int position) {
        View view = viewPager.findViewWithTag(position);
        if (view != null) {
            ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_video_download);
            if (ivDownload != null) {
                ivDownload.setVisibility(View.GONE);
            }
            showDownloadProgress(view);
            setDownloadProgress(view, 0);
            // The task name is whatever videoExistsInDownloadTasks stored last, which
            // refreshVideoAction sets for this position first.
            Download398PostProcessor.getInstance(mContext).dowloadVideo(
                    mFilmDownloadTaskName,
                    mDownloadProgressCallBack,
                    mDownloadEventCallBack);
        }
    }

    /**
     * Starts at once on Wi-Fi, asks for confirmation on any other connection, and shows a toast
     * with no network.
     */
    public void downloadVideo(final int position) {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            if (NetworkUtils.isWifiConnected(mContext)) {
                startDownloadVideo(position);
            } else {
                // Only the positive button starts the download; the negative one just closes the
                // dialog.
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
                                startDownloadVideo(position);
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        } else {
            Toast.makeText(this, "无网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ring is optional in the page layout; each helper does nothing without it.
     */
    public void showDownloadProgress(View view) {
        CircularProgressBar mDownloadProgressView =
                (CircularProgressBar) view.findViewById(R.id.progressbar_download);
        if (mDownloadProgressView != null) {
            mDownloadProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void setDownloadProgress(View view, int value) {
        CircularProgressBar mDownloadProgressView =
                (CircularProgressBar) view.findViewById(R.id.progressbar_download);
        if (mDownloadProgressView != null) {
            mDownloadProgressView.setProgress(value);
        }
    }

    /**
     * Resets the ring to 0 before hiding it so it shows 0 when shown again.
     */
    public void hideDownloadProgress(View view) {
        CircularProgressBar mDownloadProgressView =
                (CircularProgressBar) view.findViewById(R.id.progressbar_download);
        if (mDownloadProgressView != null) {
            mDownloadProgressView.setProgress(0);
            mDownloadProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a video task named after the item's film name and stores the answer in
     * mFilmDownloadTaskName; true when it is not empty. Without an instantiated page it returns
     * false and leaves the field unchanged.
     */
    public boolean videoExistsInDownloadTasks(int position) {
        boolean result = false;
        View view = viewPager.findViewWithTag(position);
        if (view != null) {
            SpecialTicketItem item = adapter.getItem(position);
            // Side effect relied on by startDownloadVideo.
            mFilmDownloadTaskName = Download398PostProcessor.getInstance(this).getVideoTask(item.name);
            if (Util.notEmpty(mFilmDownloadTaskName)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same lookup against running downloads; the task name is kept local and does not touch
     * mFilmDownloadTaskName.
     */
    public boolean isVideoDownloading(int position) {
        boolean result = false;
        View view = viewPager.findViewWithTag(position);
        if (view != null) {
            SpecialTicketItem item = adapter.getItem(position);
            String filmDownloadTaskName =
                    Download398PostProcessor.getInstance(this).getDownloadingTask(item.name);
            if (Util.notEmpty(filmDownloadTaskName)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Resets the page's play button, download button and ring, then chooses: a local file shows
     * play; otherwise a known task shows the download button, and a running one is resumed through
     * downloadVideo, which off Wi-Fi asks again; no task hides everything.
     */
    private void refreshVideoAction(final int position) {
        View view = viewPager.findViewWithTag(position);
        if (view != null) {
            ImageView playVideoBtn = (ImageView) view.findViewById(R.id.play_video);
            ImageView ivDownload = (ImageView) view.findViewById(R.id.iv_video_download);
            // Everything is hidden first so a recycled state from an earlier status never shows
            // through.
            playVideoBtn.setVisibility(View.GONE);
            ivDownload.setVisibility(View.GONE);
            hideDownloadProgress(view);

            if (videoExists(position)) {
                playVideoBtn.setVisibility(View.VISIBLE);
            } else {
                playVideoBtn.setVisibility(View.GONE);
                // This check also sets mFilmDownloadTaskName, which downloadVideo below needs.
                if (videoExistsInDownloadTasks(position)) {
                    ivDownload.setVisibility(View.VISIBLE);
                    if (isVideoDownloading(position)) {
                        downloadVideo(position);
                    } else {
                        hideDownloadProgress(view);
                    }
                } else {
                    ivDownload.setVisibility(View.GONE);
                    hideDownloadProgress(view);
                }
            }
            // Listeners and position tags are attached whatever state was chosen, so hidden
            // buttons stay wired.
            playVideoBtn.setOnClickListener(playVideoListener);
            playVideoBtn.setTag(Integer.valueOf(position));
            ivDownload.setOnClickListener(downloadVideoListener);
            ivDownload.setTag(Integer.valueOf(position));
        }
    }

    /**
     * Plays only a path that videoExists recorded for this position, so refreshVideoAction must
     * have run for the page. The item goes through LocalData and the path as videoFilePath; event
     * 1411 is then logged with the film name or an empty string.
     */
    private void playVideo(int position) {
        if (videos != null) {
            // The path is looked up by page position, so it reflects the film that was at this
            // position when it was recorded.
            String videoPath = videos.get(position);
            if (Util.notEmpty(videoPath)) {
                View view = viewPager.findViewWithTag(position);
                if (view != null) {
                    SpecialTicketItem item = adapter.getItem(position);
                    LocalData.put("ticket.buy.item", item);
                    final Intent intent = new Intent(TicketListActivity.this,
                            TicketVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("videoFilePath", videoPath);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    if (filmNameWithVideo != null) {
                        String fName = filmNameWithVideo.get(position);
                        if (!Util.notEmpty(fName)) {
                            fName = "";
                        }
                        StatAgent.addClickEventWithPOI(TicketListActivity.this, "1411", fName);
                    }
                }
            }
        }
    }

    /**
     * Name of the current page's film, or empty when there is no item; download callbacks match
     * finished names against it.
     */
    private String getCurrentFilmName() {
        SpecialTicketItem specialTicketItem = adapter.getItem(currentIndex);
        return specialTicketItem == null ? "" : specialTicketItem.name;
    }

    /**
     * Looks for a local video file named after the item's film; when one exists, its path and the
     * film name are cached by position for playVideo and the play event.
     */
    private boolean videoExists(int position) {
        boolean result = false;

        SpecialTicketItem specialTicketItem = adapter.getItem(position);
        if (specialTicketItem != null) {
            String filmName = specialTicketItem.name;
            File videoFile = FileUtil.getVideoFile(filmName);
            if (videoFile != null) {

                String mFilmPath = videoFile.getAbsolutePath();
                // Entries are overwritten per position and not removed here.
                videos.put(position, mFilmPath);
                filmNameWithVideo.put(position, filmName);
                result = true;
            }
        }
        return result;
    }

    /**
     * Schedules one tick 1000 - delta ms ahead and removes any pending one, so only one chain
     * runs. Each tick compares the current item's status with mItemsStatus, redraws the page and
     * records the new status when it changed, then advances the countdown for START or WAITING.
     */
    private void timerRefresh() {
        if (mTimerTask != null) {
            ThreadUtil.getUIHandler().removeCallbacks(mTimerTask);
        }
        // A new runnable is created each time, and mTimerTask always names the latest pending one
        // for onPause.
        mTimerTask = new Runnable() {

            @Override
            public void run() {
                long before = System.currentTimeMillis();

                View view = viewPager.findViewWithTag(currentIndex);
                // Acts only while currentIndex is within the adapter; view can still be null,
                // which updateTicketStatus skips.
                if (adapter.getCount() > currentIndex) {
                    SpecialTicketItem specialTicketItem = adapter.getItem(currentIndex);
                    TicketStatus tiStatus = specialTicketItem.getStatus();
                    // mItemsStatus is indexed with the same position, relying on it following
                    // mItems order.
                    if (!mItemsStatus.get(currentIndex).equals(tiStatus)) {
                        adapter.updateTicketStatus(view, currentIndex, false);
                        mItemsStatus.remove(currentIndex);
                        mItemsStatus.add(currentIndex, tiStatus);
                    }

                    // START and WAITING are checked against the status read at the start of the
                    // tick, not after any swap.
                    if (tiStatus == SpecialTicketItem.TicketStatus.START) {
                        adapter.leftTimeCount(view, currentIndex);
                    }

                    if (tiStatus == SpecialTicketItem.TicketStatus.WAITING) {
                        adapter.waitingTimeCount(view, currentIndex);
                    }
                }

                long after = System.currentTimeMillis();
                // Elapsed time of this tick, read by the next timerRefresh call to shorten its
                // delay.
                delta = after - before;

                // Reposts itself until onPause removes the pending tick. Each call to timerRefresh
                // replaces any pending tick, so only one chain runs.
                timerRefresh();
            }
        };
        // With delta over 1000 the delay is negative, which the handler treats as run as soon as
        // possible.
        ThreadUtil.getUIHandler().postDelayed(mTimerTask, 1000L - delta);
    }
}
