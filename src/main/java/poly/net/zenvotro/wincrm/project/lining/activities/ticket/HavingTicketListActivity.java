/*
 * Shows the user's saved film orders. Each onResume first requests 604 again for orders that lack
 * an order code and marks unpaid orders whose active time is 0 as invalid ("4"). It then reloads
 * the orders from OrderPersist into the adapter and shows the empty view if there are none.
 * Tapping a row passes the order to TicketOrderViewActivity through LocalData.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db.CouponDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result604;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class HavingTicketListActivity extends WinStatBaseActivity implements
        AdapterView.OnItemClickListener {
    
    private ListView mTicketLV;
    private HavingTicketAdapter mAdapter;
    private List<FilmOrderInfo> mItems;
    private Activity mContext;
    private UserInfo user;
    /**
     * Never changed in this class, so it stays 0 and the reversal in onCreate runs whenever orders
     * exist.
     */
    private static int SHOW_TIME = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.having_ticket_list_layout);
        mTicketLV = (ListView) findViewById(R.id.ticket_lv);
        mAdapter = new HavingTicketAdapter(this);
        mTicketLV.setAdapter(mAdapter);
        mTicketLV.setOnItemClickListener(this);
        initTitleBar();
       
        user = UserPersist.getUser();
        // This is the list the first check604Info walks; onResume then replaces mItems with a
        // fresh getOrders call.
        mItems = OrderPersist.getOrders();
       
        if ((mItems != null) && (SHOW_TIME == 0)) {
        	Collections.reverse(mItems);
        }
        
        
    }
   
    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.SetBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
      
        bar.setBackTitle("返回");
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setTitle("我的订单");
    }

    @Override
    protected void onResume() {
        super.onResume();
       
        // check604Info works on the list held before the reload below; its replies save the
        // updated orders and refresh the adapter when they arrive.
        check604Info();
        // Runs before getOrders, so the reload sees the status changes it saved.
        checkUnpaidOrder();
        mItems = OrderPersist.getOrders();
        mAdapter.setItems(mItems);
        
        maybeUpdateEmptyView();
    }
    
    private void check604Info() {
        // 对于还没有订单码的订单，重新请求604
        if (mItems != null && mItems.size() > 0) {
            for (final FilmOrderInfo item : mItems) {
                XLog.d(item.orderno603, item.orderCode);
                // Requests only orders that have a 603 number but no order code yet: for example,
                // orderno603 "A1" with an empty orderCode.
                if (Util.isEmpty(item.orderCode) && Util.notEmpty(item.orderno603)) {
                    // With no logged-in user, an empty user id is sent.
                    String userid = (user == null ? "" : user.getId());
                    RequestHelper.request604(new RequestHelper.OnResult() {

                        @Override
                        public void onResult(int type, Object data) {
                            Result604 result = (Result604) data;
                            if (result.success) {
                                // On success the order is first marked paid ("2"), then updated
                                // from the 604 fields and saved. Any promotion data goes to the
                                // coupon database with the user id and server time.
                                item.orderStatus = "2";
                                item.updateByResult604(result);
                                OrderPersist.saveOrder(item);
                                if (!Util.isEmpty(result.promoteinfoJSON)) {
                                    CouponDBOperator.getInstance(HavingTicketListActivity.this
                                            .getApplicationContext()).processOrderPromoteInfos(
                                            user == null ? "" : user.getId(), result.servertime,
                                            result.promoteinfoJSON);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else if (!Util.isEmpty(result.errMsg)) {
                                WinToast.show(mContext, "(" + result.errCode + ")"
                                        + result.errMsg);
                            }
                        }
                    }, userid, item.orderno603, item.mobile);
                }
            }
        }
    }
    
    private void checkUnpaidOrder() {
        List<FilmOrderInfo> filmOrderInfoList = OrderPersist.getUnpaidOrders();
        if (filmOrderInfoList.size() > 0) {
            for (FilmOrderInfo mOrder : filmOrderInfoList) {
                XLog.d(mOrder.orderno603, mOrder.orderStatus);
                
                // Orders whose getActiveTime() returns exactly 0 are set to "4", which the adapter
                // shows as invalid, and saved.
                if (mOrder.getActiveTime() == 0) {
                    mOrder.updateOrderStatus("4");
                    OrderPersist.saveOrder(mOrder);
                }
            }
        }
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Indexes the list the adapter was given in onResume, so the position matches the tapped
	    // row.
	    FilmOrderInfo orderInfo = mItems.get(position);
	    // The tapped order and a deletable flag travel through LocalData under these keys, not as
	    // intent extras.
	    LocalData.put("ticket.buy.item", orderInfo);
	    LocalData.put("order.info.deletable", true);
	    Intent itent = new Intent();
        itent.setClass(this, TicketOrderViewActivity.class);
        startActivity(itent);
	}
   
    private void maybeUpdateEmptyView() {
        // When the adapter has no rows, shows no_order_view and hides the placeholder.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            LinearLayout ll = (LinearLayout)findViewById(R.id.no_order_view);
            ll.setVisibility(View.VISIBLE);
            findViewById(R.id.view_place_holder).setVisibility(View.GONE);
        }
    }
}
