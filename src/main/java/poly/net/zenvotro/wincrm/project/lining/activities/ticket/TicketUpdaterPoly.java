/*
 * Renders the ticket-card statuses for TicketUpdateService. Every status setter first calls
 * initStatusView, which looks up the status views in the given card, hides them all and disables
 * the buy image; the setter then reveals only the views for its own status. The looked-up views
 * are cached in fields shared by all calls, so they refer to the card passed most recently. The
 * start status also runs a red-white countdown through timeCount.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.timecount.TimerGroupView;
import poly.net.zenvotro.wincrm.component.view.timecount.TimerView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.ResultBase;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;

public class TicketUpdaterPoly extends TicketUpdater {

    /**
     * Views of the last card given to initStatusView. They are reassigned on each status call and
     * read only after that.
     */
    private ImageView ivBuyTicket;
    private LinearLayout llytWaiting;
    private RelativeLayout rlytCountDown;
    private RelativeLayout rlytNotice;
    private RelativeLayout rlytEnding;
    private RelativeLayout rlytNoTicket;
    
    private ImageView ivWaitingMask;
    private LinearLayout llytTimeCountWaiting;

    public TicketUpdaterPoly(Context context) {
        mContext = context;
    }

    @Override
    public void setTicketNoneStatus(View v, SpecialTicketItem data) {
        initStatusView(v);
        rlytNoTicket.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTicketWaitingStatus(View v, SpecialTicketItem data) {
        initStatusView(v);
        llytWaiting.setVisibility(View.VISIBLE);
        ivWaitingMask.setVisibility(View.VISIBLE);
        llytTimeCountWaiting.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setTicketStartStatus(View v, SpecialTicketItem data) {
        initStatusView(v);

        ivBuyTicket.setImageResource(R.drawable.ticket_buy_icon_selector);
        ivBuyTicket.setEnabled(true);
        rlytCountDown.setVisibility(View.VISIBLE);
        long totalSeconds = data.calcLeftTime() / 1000;
        TimerGroupView timeCount = (TimerGroupView) v
                .findViewById(R.id.time_counter);
        if (timeCount != null) {
            // Two seconds are added to the remaining time before the counter starts, and the
            // counter runs only when the card contains a time_counter view.
            timeCount(2 + totalSeconds, v, TimerView.TYPE_RED_WHITE);
        }

    }
    
    @Override
    public void setTicketEndStatus(View v, SpecialTicketItem data) {
        initStatusView(v);
        
        rlytEnding.setVisibility(View.VISIBLE);
        // initStatusView does not reset these two layouts, so they stay as set here until other
        // code changes them.
        RelativeLayout rlytShowInfo = (RelativeLayout) v
                .findViewById(R.id.film_show_info_layout);
        rlytShowInfo.setVisibility(View.INVISIBLE);
        RelativeLayout rlytLeft = (RelativeLayout) v
                .findViewById(R.id.ticket_left_layout);
        rlytLeft.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setTicketNoticeStatus(View v, SpecialTicketItem data) {
        initStatusView(v);
        
        rlytNotice.setVisibility(View.VISIBLE);
        TextView tvStartTime = (TextView) v
                .findViewById(R.id.ticket_start_time);
        // Shows the sale start time as hours and minutes.
        tvStartTime.setText(ResultBase.formatTime("HH:mm", data.startTime));
    }
    
    /**
     * Splits the seconds into hours, minutes and seconds; for example, 3725 gives 1 h 2 min 5 s.
     * The counter is stopped and re-initialised before it starts, and hideHour is applied even
     * though the hour value is still passed on.
     */
    private void timeCount(long totalSeconds, View v, int type) {

        TimerGroupView viewTimeCount = (TimerGroupView) v
                .findViewById(R.id.time_counter);

        int hour, min, sec;
        min = (int) totalSeconds / 60;
        hour = min / 60;
        min = min % 60;
        sec = (int) totalSeconds % 60;

        viewTimeCount.stopCount();
        viewTimeCount.initView();
        viewTimeCount.setType(type);
        viewTimeCount.hideHour();
        System.out.println("hour:" + hour + ":" + min + ":" + sec);
        viewTimeCount.startCount(hour, min, sec, 0);
    }
    
    /**
     * This is the only place the cached fields are assigned, so it must run before any of them is
     * used, and all eight views must exist in the card.
     */
    private void initStatusView(View v) {
        ivBuyTicket = (ImageView) v.findViewById(R.id.ticket_buy);
        llytWaiting = (LinearLayout) v.findViewById(R.id.waiting_layout);
        rlytCountDown = (RelativeLayout) v.findViewById(R.id.countdown_layout);
        rlytNotice = (RelativeLayout) v.findViewById(R.id.notice_layout);
        rlytEnding = (RelativeLayout) v.findViewById(R.id.ending_layout);
        rlytNoTicket = (RelativeLayout) v.findViewById(R.id.no_ticket_layout);
        
        ivWaitingMask = (ImageView) v.findViewById(R.id.iv_mask_waiting);
        llytTimeCountWaiting = (LinearLayout) v.findViewById(R.id.ll_timecount_waiting);
        
        ivWaitingMask.setVisibility(View.INVISIBLE);
        llytTimeCountWaiting.setVisibility(View.INVISIBLE);
        
        ivBuyTicket.setImageResource(R.drawable.ticket_buy_unstarted);
        ivBuyTicket.setEnabled(false);
        rlytEnding.setVisibility(View.INVISIBLE);
        llytWaiting.setVisibility(View.INVISIBLE);
        rlytNotice.setVisibility(View.INVISIBLE);
        rlytCountDown.setVisibility(View.INVISIBLE);
        rlytNoTicket.setVisibility(View.INVISIBLE);
    }
}
