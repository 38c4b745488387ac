/*
 * Runs a cinema seat-picking and ticket-ordering screen. onCreate takes the ticket item from
 * LocalData, looks up its film in TicketData, fills the show-time labels and listens for the local
 * broadcast "28000". onResume checks the show time against server time, sets the seat limit from
 * the cinema, and either draws the cached hall or requests it with request630, whose later
 * broadcast calls refreshCinemaHall. refreshCinemaHall draws the first section, may auto-pick
 * commandNumber adjacent seats, and asks request633 for occupancy, which repaints the map. Seat
 * taps toggle entries in selectedSeat; Buy runs lone-seat and login checks, asks for a phone
 * number and builds mOrderInfo, then submits through request603 or opens TicketOrderNextActivity.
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
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.LoginActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Hall;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Row;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Section;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.view.CircleView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.view.SeatView;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.product.FilmHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.product.ProductFilmScheduleAct;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result603;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result630;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result633;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.TicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

@SuppressLint("ResourceAsColor")
public class TicketOrderActivity extends WinStatBaseActivity {

    /**
     * Intent extra key for how many adjacent seats to pick automatically. onCreate reads it into
     * commandNumber, and any value above zero makes commandTicket run after each drawing of the
     * hall.
     */
    public static final String COMMAND_TICKET_NUMBER = "commandNumber";

    public static final String IS_NOTIFIED_ORDER = "is_notified_order";

    public static final String BUY_OVERTIME = "buy_overtime";
    private static final String TAG = TicketOrderActivity.class.getSimpleName();
    /**
     * Request code passed when LoginActivity is started from the Buy button; onActivityResult
     * matches it to reopen the phone dialog after a successful login.
     */
    private static final int FORCE_LOGIN_REQCODE = 2;
    /**
     * Order being assembled. onResume clears it, doOrder fills it from the ticket, show time and
     * selectedSeat, and the request603 callback adds the server's order number and payment fields.
     */
    public FilmOrderInfo mOrderInfo = new FilmOrderInfo();
    /**
     * Layout params for the circle overlay and the navigation image, reused on every call to
     * locationOnSeat.
     */
    RelativeLayout.LayoutParams params;
    RelativeLayout.LayoutParams params_naviate;
    private ProgressDialog mOrderDlg;
    private TicketItem ticketItem;
    private Film film;
    private Cinema cinema;
    private Result630 result630;
    private Hall hall;
    private Section section;
    private Button buyButton;
    private Button emptyButton;
    private TextView select_seat_num;
    private TitleBarView mTitleV;
    private Activity mContext;
    private ImageView navigate;
    private ImageView filminfo_divider;
    private TextView notice;
    private CircleView circleview;
    private View seatlayout;
    private SeatView seatview;
    /**
     * Default limit of one seat until onResume replaces it with the cinema's member, order or grab
     * ticket count.
     */
    private int maxSelectSeats = 1;
    private TextView tv_maxSeatNotice;
    /**
     * Seat count for automatic picking, read from COMMAND_TICKET_NUMBER; zero or less turns the
     * feature off.
     */
    private int commandNumber;
    /**
     * Market price extra kept as a string, so a missing "marketprice" extra becomes "0". It is
     * copied into mOrderInfo.marketprice.
     */
    private String marketPrice;

    /**
     * Seats the user has picked, in tap order. The first entry is where the circle and navigation
     * image are placed after a repaint, and its size is checked against maxSelectSeats.
     */
    private List<Seat> selectedSeat = new ArrayList<Seat>();

    /**
     * Receives the "28000" broadcast, which onResume waits for after calling request630. The
     * handler re-reads the hall for the ticket's show room from the cinema cache, then draws it or
     * shows the load-failure notice.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && TextUtils.equals(intent.getAction(), String.valueOf(28000))) {
                // Looks up the show time again because the broadcast can arrive long after
                // onResume. The hall is taken only when a cinema has already been resolved.
                FilmShowTime showTime = film.getShowTime(ticketItem.showTimeId);
                if (cinema != null) {
                    result630 = cinema.getHall(showTime.showRoomId);
                    hall = result630.hall;
                    if (hall != null) {
                        refreshCinemaHall();
                    } else {
                        noticeHallNull();
                    }
                }
            }
        }
    };
    /**
     * Handles the seat occupancy reply from request633. Success repaints the section with the
     * occupied seats; failure offers a retry or closes the screen.
     */
    RequestHelper.OnResult callBack633 = new RequestHelper.OnResult() {
        @Override
        public void onResult(int type, Object result) {
            // The loading spinner is dismissed before the result is checked, so neither outcome
            // leaves it on screen.
            cancelSeatProgressDlg();
            Result633 result633 = (Result633) result;
            if (result633.success) {
                freshHallSeat(result633);
            } else {
                showRefresh633FailedDialog(result633.errMsg);
            }
        }
    };
    /**
     * Click handler shared by the Buy and Empty buttons.
     */
    private final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ticket_buy:

                    // The lone-seat rule is checked only for cinemas whose platformtype is "1" or
                    // "2". A failing check stops the purchase with a toast before any login or
                    // phone step.
                    if (section != null && cinema != null && (cinema.platformtype.equals("1") || cinema.platformtype.equals("2"))) {
                        boolean result = checkSelectSeat();
                        if (!result) {
                            Toast.makeText(TicketOrderActivity.this, "您的选座造成了留单座位,请重新选择", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    // With no stored user, login opens under FORCE_LOGIN_REQCODE. The order flow
                    // continues in onActivityResult instead of here.
                    UserInfo user = UserPersist.getUser();
                    if (user == null) {
                        Intent intent = new Intent();
                        intent.setClass(TicketOrderActivity.this, LoginActivity.class);
                        startActivityForResult(intent, FORCE_LOGIN_REQCODE);
                        break;
                    }
                    // The phone dialog opens only with at least one seat picked, because the buy
                    // button can be enabled while nothing is selected.
                    if (selectedSeat.size() > 0) {
                        showPhoneNumPostDialog();
                    } else {
                        WinToast.show(TicketOrderActivity.this, "请至少选择一个座位！");
                    }
                    break;
                // Empty resets every picked seat to "ok" and clears the count text.
                case R.id.ticket_cancel:
                    rollback();
                    break;
            }
        }
    };
    /**
     * Spinner shown while seat occupancy loads. It is null whenever no spinner is showing, so
     * cancelSeatProgressDlg can be called repeatedly.
     */
    private ProgressDialog seatDialog = null;
    /**
     * Working list for the automatic seat search. The search methods add seats to it and clear it
     * whenever a run of seats breaks.
     */
    protected List<Seat> commandseats = new ArrayList<Seat>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_order);
        mContext = TicketOrderActivity.this;
        tv_maxSeatNotice = (TextView) findViewById(R.id.select_seat_maxnum);
        buyButton = (Button) findViewById(R.id.ticket_buy);
        buyButton.setOnClickListener(onButtonClickListener);
        emptyButton = (Button) findViewById(R.id.ticket_cancel);
        emptyButton.setOnClickListener(onButtonClickListener);
        select_seat_num = (TextView) findViewById(R.id.select_seat_num);
        Intent intent = getIntent();
        if (intent != null) {
            // commandNumber is read before initSeatView because that method enables Buy and shows
            // Empty only when commandNumber is above zero.
            commandNumber = intent.getIntExtra(COMMAND_TICKET_NUMBER, 0);
            marketPrice = "" + intent.getIntExtra("marketprice", 0);
        }
        initSeatView();
        // The ticket item is handed over through LocalData under "ticket.buy.item". Without it the
        // buy button is disabled, and no receiver, title bar or page id is set up.
        ticketItem = (TicketItem) LocalData.getAndRemove("ticket.buy.item");
        if (ticketItem != null) {
            film = TicketData.getFilm(ticketItem.id);
            if (film != null) {
                fillData();
            }
            // The receiver is registered only when a ticket item exists. It is unregistered in
            // onDestroy.
            IntentFilter ifr = new IntentFilter();
            ifr.addAction(String.valueOf(28000));
            LocalBroadcastManager.getInstance(TicketOrderActivity.this).registerReceiver(mReceiver, ifr);
            initTitleBar();
            setPageId("1004");
        } else {
            buyButton.setEnabled(false);
        }
    }

    /**
     * Replaces the seat map with a notice that the seat map could not be loaded.
     */
    protected void noticeHallNull() {
        notice.setVisibility(View.VISIBLE);
        seatlayout.setVisibility(View.GONE);
        circleview.setVisibility(View.GONE);
        notice.setText("座位图加载失败");
    }

    /**
     * Takes the first section key that the sections map's key set yields and draws that section.
     * If the map is empty, section keeps whatever value it had before.
     */
    protected void refreshCinemaHall() {
        hall = result630.hall;
        if (hall != null) {
            if (hall.sections.size() > 0) {
                String firstSectionId = "";
                Set<String> keys = hall.sections.keySet();
                Iterator<String> iterator = keys.iterator();
                if (iterator.hasNext()) {
                    firstSectionId = iterator.next();
                }
                section = hall.getSection(firstSectionId);
            }
            if (section != null) {
                // A section with no seats on platform "1" or "2" is reported as a hall that does
                // not support seat choice, and no occupancy request is sent.
                if (section.seats.size() == 0 && (cinema.platformtype.equals("1") || cinema.platformtype.equals("2"))) {
                    NotSupportHall();
                } else {
                    // The section is drawn and auto-picked before occupancy is known.
                    // freshHallSeat repaints it and runs the auto-pick again once request633
                    // answers.
                    section.init();
                    drawHall(section);
                    if (commandNumber > 0) {
                        commandTicket();
                    }
                    showSeatProgressDlg();
                    RequestHelper.request633(callBack633, ticketItem.showTimeId);
                }
            } else {
                Toast.makeText(TicketOrderActivity.this, "此场区没有座位，请选择别的场区", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the server error, or a default message when it is empty. Retry sends request633 again
     * with a new spinner, and Cancel closes the activity.
     */
    private void showRefresh633FailedDialog(String error) {
        String s = Util.isEmpty(error) ? "座位图获取失败" : error;
        new AlertDialog.Builder(this).setMessage(s).setPositiveButton("再试一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showSeatProgressDlg();
                RequestHelper.request633(callBack633, ticketItem.showTimeId);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                cancelSeatProgressDlg();
                TicketOrderActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Shows the seat map and circle overlay for the section and centres both on the section's
     * centre seat when it has one.
     */
    private void drawHall(Section section) {
        circleview.setVisibility(View.VISIBLE);
        notice.setVisibility(View.GONE);
        seatlayout.setVisibility(View.VISIBLE);
        seatview.setSection(section);
        circleview.setSection(section);
        Seat seat = section.getCenterSeat();
        if (seat != null) {
            circleview.setSeat(seat);
            locationOnSeat(seat);
        }
    }

    /**
     * Places the circle overlay and the navigation image over a seat. A seat's yCoord gives its
     * horizontal position and its xCoord its vertical position. For example, with px 0, seat width
     * 20, yCoord 3 and target_width 40, the navigation image's left margin is 0 + 60 + 10 - 20 =
     * 50.
     */
    private void locationOnSeat(Seat seat) {
        params_naviate = (RelativeLayout.LayoutParams) navigate.getLayoutParams();
        params_naviate.width = seatview.target_width;
        params_naviate.height = seatview.target_height;
        params = (RelativeLayout.LayoutParams) circleview.getLayoutParams();
        int[] location = new int[2];
        seatview.getLocationInWindow(location);
        int[] locationbt = new int[2];
        buyButton.getLocationInWindow(locationbt);
        int[] locationimg = new int[2];
        filminfo_divider.getLocationInWindow(locationimg);

        // The window x position read above is overwritten with half of the width left over around
        // the seat map's laid-out width, plus half a seat.
        location[0] = (seatview.width - seatview.getLayoutParams().width) / 2 + seatview.seatsize_width / 2;
        // Vertical offset that centres the seat map between the film info divider and the buy
        // button. With the divider at 100, the button at 700 and a map height of 400, it gives
        // (600 - 400) / 2 + 100 = 200.
        location[1] = (((locationbt[1] - locationimg[1]) - seatview.getLayoutParams().height) / 2 + locationimg[1]);
        // The circle is lifted by its full bound size and five seat heights above the seat centre,
        // and shifted by the offsets computed above.
        params.setMargins(
                seatview.px + (seat.yCoord * seatview.seatsize_width + seatview.seatsize_width / 2 - CircleView.boundsize / 2) + location[0],
                seatview.py + (seat.xCoord * seatview.seatsize_height + seatview.seatsize_height / 2 - CircleView.boundsize)
                        - seatview.seatsize_height * 5 + location[1], 0, 0);
        circleview.setLayoutParams(params);
        // The navigation image is centred on the seat in the seat map's own coordinates, with no
        // window offset added.
        params_naviate.setMargins(seatview.px + (seat.yCoord * seatview.seatsize_width + seatview.seatsize_width / 2 - (params_naviate.width / 2)),
                seatview.py + (seat.xCoord * seatview.seatsize_height + seatview.seatsize_height / 2 - (params_naviate.height / 2)), 0, 0);
        navigate.setLayoutParams(params_naviate);
    }

    /**
     * Applies the occupied seats from request633 to the section, then redraws it. It repeats the
     * auto-pick and puts back the user's picks so they stay marked after the seat types change.
     */
    private void freshHallSeat(Result633 result) {
        if (result.success) {
            section.setseatType(result.orderseats);
            drawHall(section);
            if (commandNumber > 0) {
                commandTicket();
            }
            if (selectedSeat.size() > 0) {
                fillSelectedSeats();
            }
        }
    }

    /**
     * Marks the picked seats on the map, updates the count text and moves the overlay to the first
     * picked seat. The caller ensures the list is not empty.
     */
    private void fillSelectedSeats() {
        buyButton.setEnabled(true);
        section.refreshseatType(selectedSeat);
        seatview.invalidate();
        circleview.invalidate();
        select_seat_num.setText("已选" + selectedSeat.size() + "个座位");
        locationOnSeat(selectedSeat.get(0));
        circleview.setSeat(selectedSeat.get(0));
    }

    /**
     * Finds the seat-map views and sets up zoom, drag and tap handling. Buy and Empty are shown at
     * once only when automatic picking is on.
     */
    private void initSeatView() {
        filminfo_divider = (ImageView) findViewById(R.id.section_film_info_divide);
        navigate = (ImageView) findViewById(R.id.navigateimage);
        seatlayout = findViewById(R.id.section_seat_choose);
        notice = (TextView) findViewById(R.id.seatviewnotice);
        seatview = (SeatView) findViewById(R.id.hall);
        circleview = (CircleView) findViewById(R.id.circle);
        if (commandNumber > 0) {
            buyButton.setEnabled(true);
            emptyButton.setVisibility(View.VISIBLE);
        }
        // Each zoom rebuilds the row and column label strips with cells the same size as the new
        // seat size, so the labels stay aligned with the seats.
        seatview.setZoomChangeListener(new SeatView.ZoomChangeListener() {
            @Override
            public void ZoomChange(int size_width, int size_height) {
                LinearLayout tv_raw = (LinearLayout) findViewById(R.id.seatraw);
                tv_raw.removeAllViews();
                int i = 0;
                // One label per row index from 0 to maxrow - 1. Rows without a name still get a
                // blank transparent cell so later labels do not shift.
                for (i = 0; i < section.maxrow; i++) {
                    TextView textView = new TextView(TicketOrderActivity.this);
                    textView.setTextColor(Color.WHITE);
                    Row row = section.getRow(i);
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    if (!Util.isEmpty(row.name)) {
                        textView.setText(row.name);
                        textView.setBackgroundResource(R.drawable.dot_red);
                    }
                    textView.setTextSize(8);
                    textView.setGravity(Gravity.CENTER);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size_width, size_height);
                    textView.setLayoutParams(params);
                    tv_raw.addView(textView);
                }
                // ------------------column------------------------------

                LinearLayout tv_column = (LinearLayout) findViewById(R.id.seatcolumn);
                tv_column.removeAllViews();
                // Column labels come from the seats of row 0. A column of "0" or an empty one
                // produces a blank cell of the same size to keep spacing.
                Row row = section.getRow(0);
                if (row != null) {
                    for (i = 0; i < row.seats.size(); i++) {
                        Seat seat = row.getSeat(i);

                        TextView textView = new TextView(TicketOrderActivity.this);
                        textView.setTextSize(8);
                        textView.setText("");
                        textView.setTextColor(Color.WHITE);
                        if (!Util.isEmpty(seat.column) && !seat.column.equals("0")) {
                            textView.setText(seat.column);
                            textView.setBackgroundResource(R.drawable.dot_red);
                        }
                        textView.setGravity(Gravity.CENTER);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size_width, size_height);
                        textView.setLayoutParams(params);
                        tv_column.addView(textView);
                    }
                }

            }
        });

        // Dragging on the seat map moves the overlay and the circle's seat to the seat under the
        // finger.
        seatview.setTouchMoveListener(new SeatView.TouchMoveListener() {
            @Override
            public void touchchange(Seat seat) {
                locationOnSeat(seat);
                circleview.setSeat(seat);
            }
        });

        // A tap toggles a seat. "selected" goes back to "ok"; "ok" becomes "selected" only while
        // fewer than maxSelectSeats are picked. A seat of any other type is left unchanged and
        // returns false.
        circleview.setOnSelectSeatListener(new CircleView.SelectSeatListener() {

            @Override
            public boolean selectSeat(Seat seat) {
                boolean handled = false;
                // Buy is enabled on every tap, including taps on seats that cannot be picked. The
                // Buy handler still refuses an empty selection.
                enableButtons();
                if (seat.seatType.equals("selected")) {
                    seat.seatType = "ok";
                    selectedSeat.remove(seat);
                    select_seat_num.setText("已选" + selectedSeat.size() + "个座位");
                    handled = true;
                } else if (seat.seatType.equals("ok")) {

                    if (selectedSeat.size() < maxSelectSeats) {
                        seat.seatType = "selected";
                        selectedSeat.add(seat);
                        select_seat_num.setText("已选" + selectedSeat.size() + "个座位");
                        handled = true;
                    } else {
                        // When the limit is reached, ticket type "2" shows the grab-limit message
                        // instead of the general one. Both paths return without running the
                        // lone-seat check.
                        String ticketType = TicketData.getTicketType();
                        if (Util.notEmpty(ticketType) && ticketType.equals("2")) {
                            Toast.makeText(TicketOrderActivity.this, "抢票机会有限，超过本场最高限" + maxSelectSeats + "张", Toast.LENGTH_SHORT).show();
                            return handled;
                        }
                        Toast.makeText(TicketOrderActivity.this, "最多只能选择" + maxSelectSeats + "个座位", Toast.LENGTH_SHORT).show();
                        return handled;
                    }
                }
                // Here the lone-seat check only warns, and the seat stays selected. The Buy button
                // repeats the check and blocks the purchase.
                if (cinema != null && (cinema.platformtype.equals("1") || cinema.platformtype .equals("2"))) {
                    boolean result = checkSelectSeat();
                    if (!result) {
                        Toast.makeText(TicketOrderActivity.this, "您的选座造成了留单座位", Toast.LENGTH_SHORT).show();
                    }
                }

                return handled;
            }

        });
        // Dragging on the circle overlay is passed to the seat map's OnTouchMoveListener, which
        // for this screen is the handler set a few lines above.
        circleview.setOnTouchchangeListener(new CircleView.TouchchangeListener() {
            @Override
            public void onTouchMove(Seat seat) {
                if (seat != null) {
                    seatview.OnTouchMoveListener.touchchange(seat);

                }

            }
        });

    }

    /**
     * Returns false when any seat listed by section.haslonelySeat has a selected neighbour
     * directly left or right of it (same xCoord, yCoord minus or plus one). An empty list returns
     * true.
     */
    protected boolean checkSelectSeat() {
        boolean isAvailable = true;
        for (int i = 0; i < section.haslonelySeat().size(); i++) {
            Seat seat = section.haslonelySeat().get(i);
            Seat presSeat = section.getSeat(seat.xCoord, seat.yCoord - 1);
            Seat nextSeat = section.getSeat(seat.xCoord, seat.yCoord + 1);
            if (selectedSeat.contains(presSeat) || selectedSeat.contains(nextSeat)) {
                isAvailable = false;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * Resets every picked seat to "ok", repaints both views and empties the selection. The reset
     * happens before clear() because clear() drops the references needed for it.
     */
    private void rollback() {
        for (int i = 0; i < selectedSeat.size(); i++) {
            Seat seat = selectedSeat.get(i);
            seat.seatType = "ok";
        }
        seatview.invalidate();
        circleview.invalidate();
        selectedSeat.clear();
        select_seat_num.setText("已选" + selectedSeat.size() + "个座位");
    }

    /**
     * Only logs when the ticket is a SpecialTicketItem still in START status; the screen itself is
     * not changed.
     */
    private void checkIfExpired() {
        if (ticketItem instanceof SpecialTicketItem) {
            SpecialTicketItem specialTicketItem = (SpecialTicketItem) ticketItem;
            if (specialTicketItem != null) {
                if (specialTicketItem.getStatus() == SpecialTicketItem.TicketStatus.START) {
                    Log.d(TAG, "ticket item is still in START status.");
                }
            }
        }
    }

    private void enableButtons() {

        if (buyButton != null) {
            buyButton.setEnabled(true);
        }

    }

    /**
     * Shows a non-cancelable loading spinner and stores it in seatDialog so the request633
     * callback can dismiss it.
     */
    private void showSeatProgressDlg() {
        seatDialog = new ProgressDialog(this);
        seatDialog.setCancelable(false);
        seatDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        seatDialog.setMessage("正在加载座位信息...，请稍候");
        seatDialog.show();

    }

    private void cancelSeatProgressDlg() {
        if (seatDialog != null) {
            seatDialog.cancel();
            seatDialog = null;
        }
    }

    /**
     * Asks for a contact phone number. An empty or malformed number keeps the dialog open with a
     * toast, and only a valid number starts the order.
     */
    private void showPhoneNumPostDialog() {
        final TicketPhoneNumPostDialog dialog = new TicketPhoneNumPostDialog(this, R.style.MyDialog);
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = dialog.getPhoneNum();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(dialog.getContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!Util.isMobileNO(phoneNum)) {
                    Toast.makeText(dialog.getContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    // The number is saved and put into mOrderInfo before doOrder, because doOrder
                    // and submitOrder send mOrderInfo.mobile.
                    OrderPersist.savePhoneNumber(phoneNum);
                    mOrderInfo.updateMobile(phoneNum);
                    doOrder();
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds mOrderInfo from the cinema resolved again from the current POI, the ticket item and
     * the picked seats. That local cinema hides the field of the same name.
     */
    private void doOrder() {
        String poi = LocationHelper.getPOI(this);
        Cinema cinema = CinemaManager.getInstance().getCinema(poi);
        String cinemaid = cinema.cinemaId;
        if (Util.isEmpty(cinemaid)) {
            WinToast.show(mContext, "无法认别该影院ID，请切换影院重试！");
        } else {
            mOrderInfo.poi = poi;
            mOrderInfo.cinemaId = cinemaid;
            mOrderInfo.hallId = hall.hallId;
            mOrderInfo.showCinema = cinema.name;
            mOrderInfo.id = ticketItem.id;
            mOrderInfo.name = ticketItem.name;
            mOrderInfo.count = String.valueOf(selectedSeat.size());
            mOrderInfo.showTimeId = ticketItem.showTimeId;
            // Show room, type and language start blank and are filled only when the film and its
            // show time are found.
            mOrderInfo.showRoom = ""; 
            mOrderInfo.showType = ""; 
            mOrderInfo.showLan = ""; 
            mOrderInfo.price = ticketItem.price;
            mOrderInfo.ticketType = TicketData.getTicketType();
            mOrderInfo.bargainPrice = "";
            mOrderInfo.memberserveFee = ticketItem.memberFee;
            mOrderInfo.nomemberserveFee = ticketItem.nomemberFee;
            // Status "4" marks the order as not yet submitted; a successful request603 reply
            // changes it to "0".
            mOrderInfo.orderStatus = "4";
            mOrderInfo.marketprice = marketPrice;
            Film film = TicketData.getFilm(ticketItem.id);
            if (film != null) {
                mOrderInfo.image = film.playbill;
                FilmShowTime showTime = film.getShowTime(ticketItem.showTimeId);
                if (showTime != null) {
                    // Keeps hours and minutes, so "19:30:00" becomes "19:30". A time of five
                    // characters or fewer leaves playTime unchanged.
                    if (showTime.time.length() > 5) {
                        mOrderInfo.playTime = showTime.time.substring(0, 5);
                    }
                    mOrderInfo.playDate = showTime.date;
                    mOrderInfo.showRoom = showTime.showRoom;
                    mOrderInfo.showType = showTime.showType;
                    mOrderInfo.showLan = showTime.showLan;
                }
            }
            // The picked seats are copied into the order's own list, so the later rollback, which
            // clears selectedSeat, does not empty the order.
            mOrderInfo.seats.clear();
            for (Seat seat : selectedSeat) {
                mOrderInfo.seats.add(seat);
            }
            // The order is handed to the next screen through LocalData under "ticket.orderinfo".
            LocalData.put("ticket.orderinfo", mOrderInfo);
            // Platform "2" submits here with request603. Other platforms continue in
            // TicketOrderNextActivity, and the selection is reset so the screen is clean on
            // return.
            if (cinema.platformtype.equals("2")) {
                submitOrder();
            } else {
                startActivity(new Intent(this, TicketOrderNextActivity.class));
                rollback();
            }
        }
    }

    /**
     * Sets a back arrow that finishes the activity. The title is the ticket name when there is
     * one, and the cinema name is the subtitle.
     */
    private void initTitleBar() {
        mTitleV = (TitleBarView) findViewById(R.id.title_bar);
        mTitleV.SetBackBtnVisiable(View.VISIBLE);
        mTitleV.setBackRes(R.drawable.arrow_left_white);
        mTitleV.setTitle("购票");
        if (ticketItem != null) {
            mTitleV.setTitle(ticketItem.name);
        }
        mTitleV.setViceTitleVisible();
        mTitleV.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        mTitleV.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Any exception from filling the text view is printed and ignored, so one bad label does not
     * stop the others.
     */
    private void setTextView(int id, String text) {
        try {
            UIUtil.fillTextView(this, id, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills room, type, language, time and date labels from the ticket's show time. A date with
     * three dash-separated parts shows as "今天" when it equals the server's yyyy-MM-dd date, and
     * otherwise as its second and third parts followed by 月 and 日.
     */
    private void fillData() {
        if (film != null) {
            FilmShowTime showTime = film.getShowTime(ticketItem.showTimeId);
            if (showTime != null) {
                setTextView(R.id.ticket_play_room, showTime.showRoom);
                setTextView(R.id.ticket_play_type, showTime.showType);
                setTextView(R.id.ticket_play_lan, showTime.showLan);
                if (showTime.date != null) {
                    // Takes the first five characters of the time, which assumes it has at least
                    // five.
                    setTextView(R.id.ticket_play_time, showTime.time.substring(0, 5));

                    String[] dates = showTime.date.split("-");
                    if (dates.length > 2) {
                        if (showTime.date.equals(DateUtils.getyyyyMMdd(Result601.getServerTime()))) {
                            setTextView(R.id.ticket_play_date, "今天");
                        } else {
                            setTextView(R.id.ticket_play_date, dates[1] + "月" + dates[2] + "日");
                        }
                    } else {
                        // A date with fewer than three parts is passed to setDate.
                        setDate(showTime.date);
                    }
                }
            }
            FilmHelper.setFilmLevel(film, findViewById(R.id.film_level));
        }
    }

    /**
     * Labels the date as "今天", "明天" or "后天" by comparing it with the server date and the two days
     * after it, all formatted yyyy-MM-dd. Without a Result601, or with no match, the raw date is
     * shown.
     */
    private void setDate(String date) {
        Result601 result601 = TicketData.getResult601();
        if (result601 != null) {
            long servertime = Result601.getServerTime();
            String serverToday = DateUtils.getyyyyMMdd(servertime);
            String serverTomorrow = DateUtils.dateToString(DateUtils.nextDay(new Date(servertime), 1), "yyyy-MM-dd");
            String serverAfterTomorrow = DateUtils.dateToString(DateUtils.nextDay(new Date(servertime), 2), "yyyy-MM-dd");

            if (date.equals(serverToday)) {
                setTextView(R.id.ticket_play_date, "今天");
            } else if (date.equals(serverTomorrow)) {
                setTextView(R.id.ticket_play_date, "明天");
            } else if (date.equals(serverAfterTomorrow)) {
                setTextView(R.id.ticket_play_date, "后天");
            } else {
                setTextView(R.id.ticket_play_date, date);
            }
        } else {
            setTextView(R.id.ticket_play_date, date);
        }
    }

    /**
     * Runs on every return to the screen. It clears the last order draft and any spinner, then
     * checks the film and show time again before loading the hall.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        checkIfExpired();
        mOrderInfo.clear();
        cancelSeatProgressDlg();

        if (ticketItem != null) {
            Film film = TicketData.getFilm(ticketItem.id);
            if (film == null) {
                failedOfOutodDate();
            } else {
                Result601 result601 = TicketData.getResult601();
                if (result601 != null) {
                    long servertime = Result601.getServerTime();
                    String now = DateUtils.getyyyyMMddHHmmss(servertime);
                    FilmShowTime showTime = film.getShowTime(ticketItem.showTimeId);
                    if (showTime == null) {
                        failedShowTimeInvalid();
                    } else {
                        // The show is treated as expired when DateUtils.timeSub of the show date
                        // and time against server time is greater than
                        // ProductFilmScheduleAct.sOvertime.
                        long timeSub = DateUtils.timeSub(showTime.date + " " + showTime.time, now);
                        if (timeSub > ProductFilmScheduleAct.sOvertime) {
                            failedOfOutodDate();
                        } else {
                            String poi = LocationHelper.getPOI(this);
                            cinema = CinemaManager.getInstance().getCinema(poi);
                            if (cinema != null) {
                                // A member at this cinema gets memberTicketNum seats, others get
                                // orderTicketNum. Ticket type "2" replaces both with
                                // orderTicketGrabnum.
                                List<MemberInfo> members = MemberPersist.getMembers(cinema.poi);
                                if (members != null && members.size() > 0) {
                                    maxSelectSeats = cinema.memberTicketNum;
                                } else {
                                    maxSelectSeats = cinema.orderTicketNum;
                                }
                                String ticketType = TicketData.getTicketType();
                                if (Util.notEmpty(ticketType) && ticketType.equals("2")) {
                                    maxSelectSeats = cinema.orderTicketGrabnum;
                                }

                                tv_maxSeatNotice.setText("（最多选 " + maxSelectSeats + "个座位）");
                                FilmShowTime showTime1 = film.getShowTime(ticketItem.showTimeId);
                                result630 = cinema.getHall(showTime1.showRoomId);

                                if (result630 != null) {
                                    // A cached hall is drawn at once unless the cinema reports it
                                    // needs updating. Otherwise request630 is sent with the cached
                                    // data version, a loading notice is shown, and the "28000"
                                    // receiver draws the hall later.
                                    if (!cinema.needUpdate(result630.roomId)) {
                                        refreshCinemaHall();
                                    } else {
                                        RequestHelper.request630(showTime1.showRoomId, showTime1.date, null, result630.dataversion);
                                        failedNotHall();
                                    }
                                } else {
                                    // With no cached hall, the request uses an empty data version.
                                    RequestHelper.request630(showTime1.showRoomId, showTime1.date, null, "");
                                    failedNotHall();
                                }
                            }
                        }
                    }
                } else {
                    failedOfOutodDate();
                }
            }
        }
    }

    /**
     * Shown when the ticket's show time can no longer be found on the film.
     */
    private void failedShowTimeInvalid() {
        notice.setVisibility(View.VISIBLE);
        seatlayout.setVisibility(View.GONE);
        circleview.setVisibility(View.GONE);
        notice.setText("所选场次无效");
    }

    /**
     * Shown when the film is gone, the show has passed the overtime limit, or no server time is
     * available.
     */
    private void failedOfOutodDate() {
        notice.setVisibility(View.VISIBLE);
        seatlayout.setVisibility(View.GONE);
        circleview.setVisibility(View.GONE);
        notice.setText("所选电影已过期");
    }

    /**
     * Loading notice shown while request630 is pending.
     */
    private void failedNotHall() {
        notice.setVisibility(View.VISIBLE);
        seatlayout.setVisibility(View.GONE);
        circleview.setVisibility(View.GONE);
        notice.setText("正在加载座位图");
    }

    /**
     * Shown when the first section of a platform "1" or "2" hall has no seats.
     */
    private void NotSupportHall() {
        notice.setVisibility(View.VISIBLE);
        seatlayout.setVisibility(View.GONE);
        circleview.setVisibility(View.GONE);
        notice.setText("暂不支持该厅选座购票");
    }

    /**
     * Unregisters the broadcast receiver and dismisses any seat spinner before the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(TicketOrderActivity.this).unregisterReceiver(mReceiver);
        cancelSeatProgressDlg();
        super.onDestroy();
    }

    /**
     * A successful forced login continues straight to the phone dialog, because the seat checks
     * passed before login was required.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FORCE_LOGIN_REQCODE && resultCode == RESULT_OK) {
            showPhoneNumPostDialog();
        }
    }

    /**
     * Replaces the user's selection with the automatically found seats when the search returns
     * any. It marks them and points the overlay at the first one.
     */
    private void commandTicket() {
        commandSeat(commandNumber);
        if (commandseats.size() > 0) {
            buyButton.setEnabled(true);
            selectedSeat.clear();
            selectedSeat.addAll(commandseats);
            section.refreshseatType(commandseats);
            seatview.invalidate();
            circleview.invalidate();
            select_seat_num.setText("已选" + selectedSeat.size() + "个座位");
            locationOnSeat(commandseats.get(0));
            circleview.setSeat(commandseats.get(0));
        }
    }

    /**
     * Starts the automatic seat search from the section's centre seat; without a centre seat
     * commandseats stays empty.
     */
    private void commandSeat(int number) {
        commandseats.clear();
        Seat centerseat = section.getCenterSeat();
        if (centerseat != null) {
            successCommandInstartRaw(centerseat, number);
        }
    }

    /**
     * Searches rows outward from the centre row, staying on the centre column, and tries a column
     * search in each row that has a seat there. Row midx + k is tried, then midx - k, for k below
     * maxrow - midx. With midx 2 and maxrow 5 the order is rows 2, 3, 1, 4, 0.
     */
    private boolean successCommandInstartRaw(Seat seat, int number) {
        boolean found = false;
        int i = 0;
        int midx = seat.xCoord;
        int midy = seat.yCoord;
        // 找中间一排
        int j = midy;
        for (int k = 0; k < section.maxrow - midx; k++) {
            i = midx + k;
            if (section.getSeat(i, j) != null) {
                found = successCommandInstartColumn(section.getSeat(i, j), number);
                if (found) {
                    return true;
                }
            }
            i = midx - k;
            if (k > 0 && section.getSeat(i, j) != null) {
                // 找中间一列
                found = successCommandInstartColumn(section.getSeat(i, j), number);
                if (found) {
                    return true;
                }
            }
        }

        return found;
    }

    /**
     * Within one row, searches columns outward from the given seat, first midy + k and then midy -
     * k, for k below maxcolumn - midy. Each existing seat is tried as the start of a run.
     */
    private boolean successCommandInstartColumn(Seat seat, int number) {
        boolean found = false;
        int i = 0;
        int midx = seat.xCoord;
        int midy = seat.yCoord;
        i = midx;
        for (int k = 0; k < section.maxcolumn - midy; k++) {
            int j = midy + k;
            if (section.getSeat(i, j) != null) {
                found = successCommandInstartCenter(section.getSeat(i, j), number);
                if (found) {
                    return true;
                }
            }

            j = midy - k;
            if (k > 0 && section.getSeat(i, j) != null) {
                // 中间点分两去裂开找
                found = successCommandInstartCenter(section.getSeat(i, j), number);
                if (found) {
                    return true;
                }
            }
        }

        return found;
    }

    /**
     * Tries to collect number seats in a row that are all status "ok" and seatType "ok", first
     * rightward from the start seat and then leftward. For example, with number 3 from column 5,
     * it tries 5, 6 and 7; if 7 is unavailable the list is cleared and 5, 4 and 3 are tried.
     */
    private boolean successCommandInstartCenter(Seat seat, int number) {
        boolean success = false;
        int i = seat.xCoord, j = seat.yCoord, k = 0;
        for (k = 0; k < number; k++) {
            Seat s = section.getSeat(i, j + k);
            if (s != null && s.status.equals("ok") && s.seatType.equals("ok")) {
                commandseats.add(s);
                // Success compares against the field commandNumber, which is the same value
                // commandSeat passes down as number.
                if (commandseats.size() == commandNumber) {
                    success = true;
                }
            } else {
                commandseats.clear();
                break;
            }

        }
        if (!success) {
            for (k = 0; k < number; k++) {
                Seat s = section.getSeat(i, j - k);
                if (s != null && s.status.equals("ok") && s.seatType.equals("ok")) {
                    commandseats.add(s);
                    if (commandseats.size() == commandNumber) {
                        success = true;
                    }
                } else {
                    commandseats.clear();
                    break;
                }

            }
        }

        return success;
    }

    /**
     * Sends the order with request603 and shows a blocking spinner. Success saves the order and
     * opens payment for its order number; failure shows an error and clears the selection.
     */
    private void submitOrder() {
        RequestHelper.OnResult callback = new RequestHelper.OnResult() {

            @Override
            public void onResult(int type, Object response) {
                Result603 result = (Result603) response;
                if (result.success) {
                    mOrderInfo.orderno603 = result.orderno;
                    // The order's seats are replaced by the seat list the server returns.
                    mOrderInfo.seats = result.seats;
                    mOrderInfo.orderStatus = "0";
                    mOrderInfo.payMethod = result.payMethod;
                    mOrderInfo.orderTime603 = System.currentTimeMillis();
                    mOrderInfo.bargainPrice = result.bargainPrice;
                    // The winner count is parsed from the reply's string. With winners but no
                    // bargain price, the bargain price becomes "0".
                    mOrderInfo.winningNum = Integer.valueOf(result.winningNum);// the
                    // number of
                    // winner
                    if (mOrderInfo.winningNum > 0 && Util.isEmpty(mOrderInfo.bargainPrice)) {
                        mOrderInfo.bargainPrice = "0";
                    }
                    mOrderInfo.totalPrice = result.totalPrice;

                    // Payment fields from the reply are stored on the order so the payment screen
                    // can read them from OrderPersist.
                    mOrderInfo.alipayParter = result.alipayParter;
                    mOrderInfo.alipaySeller = result.alipaySeller;
                    mOrderInfo.alipayPrivateKey = result.alipayPrivateKey;
                    mOrderInfo.alipayPublicKey = result.alipayPublicKey;
                    mOrderInfo.alipayParams = result.getAlipayParams();
                    // The order is saved before TicketPaymentActivity starts, and this screen
                    // finishes so that Back does not return to the seat map.
                    OrderPersist.saveOrder(mOrderInfo);
                    Intent intent = new Intent();
                    cancelOrderProgressDlg();
                    intent.putExtra("orderno", mOrderInfo.orderno603);
                    intent.setClass(TicketOrderActivity.this, TicketPaymentActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    cancelOrderProgressDlg();
                    // A server message takes priority, then code 60305 gets a seat-lock message,
                    // and any other code is shown in the message.
                    if (!Util.isEmpty(result.errMsg)) {
                        WinToast.show(mContext, result.errMsg);
                    } else if ("60305".equals(String.valueOf(result.errCode))) {
                        WinToast.show(mContext, "座位锁定失败！");
                    } else {
                        WinToast.show(mContext, "提交失败:(" + result.errCode + ")");
                    }
                    rollback();
                }
            }
        };
        showOrderProgressDlg();
        RequestHelper.request603(callback, mOrderInfo.id, mOrderInfo.showTimeId, mOrderInfo.cinemaId, mOrderInfo.hallId, mOrderInfo.seats,
                mOrderInfo.listGoods, mOrderInfo.mobile);
        // The click statistic is recorded as soon as the request is sent, before its outcome is
        // known.
        StatAgent.addClickEventWithPOI(this, "1602", mOrderInfo.name != null ? mOrderInfo.name : "");

    }

    /**
     * Non-cancelable spinner kept in mOrderDlg until the request603 callback dismisses it.
     */
    private void showOrderProgressDlg() {
        mOrderDlg = new ProgressDialog(this);
        mOrderDlg.setCancelable(false);
        mOrderDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mOrderDlg.setMessage("正在提交订单...，请稍候");
        mOrderDlg.show();
    }

    /**
     * Dismisses the order spinner and nulls the field, so a second call does nothing.
     */
    private void cancelOrderProgressDlg() {
        if (mOrderDlg != null) {
            mOrderDlg.cancel();
            mOrderDlg = null;
        }
    }
}
