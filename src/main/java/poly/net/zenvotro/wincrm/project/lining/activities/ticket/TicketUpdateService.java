/*
 * Forwards every ticket-card rendering call to a single TicketUpdater that is chosen when the
 * instance is built. getInstance creates that single instance lazily with double-checked locking.
 * Each public method passes its view and item straight through, so all rendering behaviour lives
 * in the updater.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.content.Context;
import android.view.View;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result602;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SpecialTicketItem;

/**
 * 处理ticket界面的显示
 * 
 */
public class TicketUpdateService {

    /**
     * Holds the context from the first getInstance call; contexts passed to later calls are
     * ignored because the instance already exists.
     */
    private Context mContext;

    private static TicketUpdateService sInstance;
    
    /**
     * Receives every call made on this service. It is set once in the constructor and never
     * replaced.
     */
    private TicketUpdater mTicketUpdater;

    public static TicketUpdateService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TicketUpdateService.class) {
                if (sInstance == null) {
                    sInstance = new TicketUpdateService(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Chooses the updater from the group_name string resource. Each of the three branches,
     * including the fallback, builds a TicketUpdaterPoly, so the group name does not change
     * behaviour here.
     */
    private TicketUpdateService(Context context) {
        mContext = context;
        final String grp = context.getString(R.string.group_name);
        if (grp.equals("poly")) {
            mTicketUpdater = new TicketUpdaterPoly(mContext);
        }else if(grp.equals("sfc")){
            mTicketUpdater = new TicketUpdaterPoly(mContext);
        }else {
            mTicketUpdater = new TicketUpdaterPoly(mContext);
        }
    }
    
    /**
     * Delegates to the updater, which toggles the show-time list button from result602's film list
     * for data.id.
     */
    public void showBtnShowTimeList(Result602 result602, View v,
            SpecialTicketItem data) {
        mTicketUpdater.showBtnShowTimeList(result602, v, data);

    }
    /**
     * 填充主界面
     * @param v
     * @param data
     */
    public void fillMainView(View v, SpecialTicketItem data){
        mTicketUpdater.fillMainView(v, data);
    }
    
    /**
     * 无票状态
     * @param v
     * @param data
     */
    public void setTicketNoneStatus(View v, SpecialTicketItem data){
        mTicketUpdater.setTicketNoneStatus(v, data);
    }
    
    /**
     * 等待
     * @param v
     * @param data
     */
    public void setTicketWaitingStatus(View v, SpecialTicketItem data){
        mTicketUpdater.setTicketWaitingStatus(v, data);
    }
    
    /**
     * 开始
     * @param v
     * @param data
     */
    public void setTicketStartStatus(View v, SpecialTicketItem data){
        mTicketUpdater.setTicketStartStatus(v, data);
    }
    
    /**
     * 结束
     * @param v
     * @param data
     */
    public void setTicketEndStatus(View v, SpecialTicketItem data){
        mTicketUpdater.setTicketEndStatus(v, data);
    }
    /**
     * 预告
     * @param v
     * @param data
     */
    public void setTicketNoticeStatus(View v, SpecialTicketItem data){
        mTicketUpdater.setTicketNoticeStatus(v, data);
    }
    
    /**
     * 剩余时间的倒计时
     * @param v
     * @param data
     */
    public void leftTimeCount(View v, SpecialTicketItem data){
        mTicketUpdater.leftTimeCount(v, data);
    }
    
    /**
     * 等待时间的倒计时
     * @param v
     * @param data
     */
    public void waitingTimeCount(View v, SpecialTicketItem data){
        mTicketUpdater.waitingTimeCount(v, data);
    }

}
