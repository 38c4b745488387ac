/*
 * Shows the user's film ticket orders from local storage in a list, split between a paid and an
 * unpaid tab, and opens the detail screen for a tapped order. onCreate wires the views and, when
 * nothing is stored locally and a user is known, fetches orders with request 642. The shared
 * callback then saves those orders and rebuilds the list through updateOrder. Each onResume first
 * checks some orders with request 604, then marks expired unpaid orders, then reloads the list
 * from storage.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db.CouponDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result604;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result642;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class StatusHavingTicketListActivity extends WinStatBaseActivity implements AdapterView.OnItemClickListener {

    private Activity mContext;

    private HavingTicketAdapter mAdapter;

    private ListView mTicketLV;

    /**
     * Orders currently handed to the adapter. onItemClick indexes this list by row position, so
     * each reassignment that changes what is shown is followed by setItems with the same list.
     */
    private List<FilmOrderInfo> mItems;

    private UserInfo user;
    private LinearLayout layout_orderstatus;
    private TextView tv_pay;
    private TextView tv_unpay;
    private TextView tv_no_order_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is the rule for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.status_having_ticket_list_layout);
        mContext = this;

        layout_orderstatus = (LinearLayout) findViewById(R.id.order_status);
        tv_no_order_status = (TextView) findViewById(R.id.no_order_status);
        tv_pay = (TextView) findViewById(R.id.pay_order);
        tv_unpay = (TextView) findViewById(R.id.unpay_order);
        tv_pay.setOnClickListener(mClickListener);
        tv_unpay.setOnClickListener(mClickListener);

        mTicketLV = (ListView) findViewById(R.id.ticket_lv);
        mAdapter = new HavingTicketAdapter(this);
        mTicketLV.setAdapter(mAdapter);
        mTicketLV.setOnItemClickListener(this);

        user = UserPersist.getUser();
        initTitleBar();


        // 获取本地订单
        mItems = OrderPersist.getOrders();

        // 刷新
        if (mItems.size() == 0 && user != null) {
            // Runs only when no orders are stored and a user is logged in; otherwise the stored
            // orders are shown by updateOrder from onResume. The statuses sent come from
            // StatusjsonArray.
            showrefreshDialog();
            RequestHelper.request642(callback, user.getId(), StatusjsonArray());
        }
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.SetBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bar.setBackTitle("返回");
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setTitle("我的订单");
        // The refresh button is shown only for a logged-in user, and its listener checks the user
        // again before requesting.
        if (user != null) {
            bar.setRightBtnVisiable(View.VISIBLE);
        }
        bar.setRightRes(R.drawable.refresh_btn_selector);
        bar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    showrefreshDialog();
                    RequestHelper.request642(callback, user.getId(), StatusjsonArray());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check604Info walks the list held before this reload, which on the first resume is the
        // list loaded in onCreate. Its responses arrive later and only refresh the adapter in
        // place.
        check604Info();
        checkUnpaidOrder();
        updateOrder();
    }


    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected does nothing. Otherwise the selection is
            // swapped, that subset is reloaded from storage, and a message is shown when the
            // subset is empty. The unpaid tab uses getUnpaidAndInvalidOrders, so it also lists
            // invalid orders.
            switch (v.getId()) {
                case R.id.pay_order:
                    if (!tv_pay.isSelected()) {
                        tv_unpay.setSelected(false);
                        tv_pay.setSelected(true);
                        mItems = OrderPersist.getPayedOrders();
                        mAdapter.setItems(mItems);
                        if (mItems.size() > 0) {
                            tv_no_order_status.setVisibility(View.GONE);
                        } else {
                            tv_no_order_status.setVisibility(View.VISIBLE);
                            tv_no_order_status.setText("暂无成功支付订单");
                        }
                    }

                    break;
                case R.id.unpay_order:
                    if (!tv_unpay.isSelected()) {
                        tv_pay.setSelected(false);
                        tv_unpay.setSelected(true);
                        mItems = OrderPersist.getUnpaidAndInvalidOrders();
                        mAdapter.setItems(mItems);
                        if (mItems.size() > 0) {
                            tv_no_order_status.setVisibility(View.GONE);
                        } else {
                            tv_no_order_status.setVisibility(View.VISIBLE);
                            tv_no_order_status.setText("暂无未支付订单");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Status codes sent with request 642. "2" is also the status check604Info sets after a
     * successful 604 result.
     */
    private JSONArray StatusjsonArray() {
        JSONArray orderstatus = new JSONArray();
        orderstatus.put("2");
        orderstatus.put("0");
        return orderstatus;
    }

    /**
     * With no stored orders, clears the adapter and shows the empty view. Otherwise it shows the
     * tab bar and prefers the unpaid tab, switching to paid only if the unpaid subset is empty.
     * Example: 0 unpaid and 3 paid selects the paid tab with 3 rows. If both subsets are empty,
     * the unpaid tab stays selected with an empty adapter.
     */
    private void updateOrder() {
        mItems = OrderPersist.getOrders();
        if (mItems.size() == 0) {
            mAdapter.setItems(mItems);
            maybeUpdateEmptyView();
        } else {
            layout_orderstatus.setVisibility(View.VISIBLE);
            findViewById(R.id.no_order_view).setVisibility(View.GONE);
            findViewById(R.id.view_place_holder).setVisibility(View.VISIBLE);
            mItems = OrderPersist.getUnpaidAndInvalidOrders();
            tv_pay.setSelected(false);
            tv_unpay.setSelected(true);
            mAdapter.setItems(mItems);
            if (mItems.size() > 0) {
                tv_no_order_status.setVisibility(View.GONE);
                mTicketLV.setVisibility(View.VISIBLE);
            } else {
                mItems = OrderPersist.getPayedOrders();
                if (mItems.size() > 0) {
                    tv_no_order_status.setVisibility(View.GONE);
                    mTicketLV.setVisibility(View.VISIBLE);
                    tv_pay.setSelected(true);
                    tv_unpay.setSelected(false);
                    mAdapter.setItems(mItems);
                }
            }
        }
    }

    /**
     * 自动更新订单
     */
    private void check604Info() {
        // Queries only orders that have an orderno603 but no orderCode, sending one request per
        // order. Each callback keeps its own item, so the matching order is updated even if mItems
        // is replaced meanwhile.
        if (mItems != null && mItems.size() > 0) {
            for (final FilmOrderInfo item : mItems) {
                XLog.d(item.orderno603, item.orderCode);
                if (Util.isEmpty(item.orderCode) && Util.notEmpty(item.orderno603)) {
                    // An empty user id is sent when nobody is logged in.
                    String userId = user == null ? "" : user.getId();
                    RequestHelper.request604(new RequestHelper.OnResult() {
                                                 @Override
                                                 public void onResult(int type, Object response) {
                                                     Result604 result = (Result604) response;
                                                     // On success the order is set to status "2", merged
                                                     // with the result and saved, and any promotion info
                                                     // is recorded in the coupon database. A failure
                                                     // shows a toast only when there is an error message.
                                                     if (result.success) {
                                                         item.orderStatus = "2";
                                                         item.updateByResult604(result);
                                                         OrderPersist.saveOrder(item);
                                                         if (!Util.isEmpty(result.promoteinfoJSON)) {
                                                             CouponDBOperator.getInstance(getApplicationContext()).processOrderPromoteInfos(user == null ? "" : user.getId(), result.servertime, result.promoteinfoJSON);
                                                         }
                                                         mAdapter.notifyDataSetChanged();
                                                     } else if (!Util.isEmpty(result.errMsg)) {
                                                         WinToast.show(mContext, "(" + result.errCode + ")" + result.errMsg);
                                                     }
                                                 }
                                             }
                            , userId, item.orderno603, item.mobile);
                }
            }
        }
    }

    /**
     * 将有效时间已为0的本地未支付订单状态改为"4"
     */
    private void checkUnpaidOrder() {
        List<FilmOrderInfo> unpaidOrders = OrderPersist.getUnpaidOrders();
        if (unpaidOrders.size() > 0) {
            for (FilmOrderInfo mOrder : unpaidOrders) {
                XLog.d(mOrder.orderno603, mOrder.orderStatus);
                if (mOrder.getActiveTime() == 0) {
                    mOrder.updateOrderStatus("4");
                }
            }
        }
    }

    private ProgressDialog refreshDialog;

    private void showrefreshDialog() {
        // Each call makes a new dialog, and cancelrefreshDialog closes only the latest one.
        // Because it is cancelable, the user can dismiss it; the response still updates the list.
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setCancelable(true);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("正在获取数据...，请稍候");
        refreshDialog.show();
    }

    private void cancelrefreshDialog() {
        if (refreshDialog != null) {
            refreshDialog.cancel();
            refreshDialog = null;
        }
    }

    /**
     * Shared by onCreate and the refresh button. On success it stores the returned orders and
     * rebuilds the view with updateOrder; on failure it shows a short toast.
     */
    RequestHelper.OnResult callback = new RequestHelper.OnResult() {
        @Override
        public void onResult(int type, Object result) {
            cancelrefreshDialog();
            Result642 result642 = (Result642) result;
            if (result642.success) {
                mItems = result642.orders;
                OrderPersist.saveOrderArray(result642.orders);
                updateOrder();
            } else {
                Toast.makeText(getApplicationContext(), "获取订单数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the order and a deletable flag to the detail screen through LocalData under fixed
        // keys, instead of through intent extras.
        FilmOrderInfo orderInfo = mItems.get(position);
        LocalData.put("ticket.buy.item", orderInfo);
        LocalData.put("order.info.deletable", true);
        Intent itent = new Intent();
        itent.setClass(this, TicketOrderViewActivity.class);
        startActivity(itent);
    }

    /**
     * mine ticket list empty view, We will show it when the list is empty
     */
    private void maybeUpdateEmptyView() {

        // Only switches to the empty state: it shows the no-order view and hides the tab bar and
        // placeholder. updateOrder reverses this when orders exist.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.no_order_view);
            layout.setVisibility(View.VISIBLE);
            layout_orderstatus.setVisibility(View.GONE);
            View placeHolder = findViewById(R.id.view_place_holder);
            placeHolder.setVisibility(View.GONE);
        }
    }


}
