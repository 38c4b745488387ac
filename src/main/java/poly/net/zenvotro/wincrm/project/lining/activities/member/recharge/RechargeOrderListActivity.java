/*
 * Lists the recharge orders of one member card, read from a local database and refreshed from the
 * server through request 644. onCreate and the title bar's refresh button send request644 for
 * statuses 0, 1 and 2. The shared callback merges the returned orders into the database, then
 * calls updateOrder to rebuild mItems and the adapter. The two status tabs re-query the database
 * for their statuses. Tapping an order opens either the payment screen or the detail screen, and
 * results coming back from the detail and card-rebind screens update the list or trigger a new
 * request.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberOAuth2Activity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db.RechargeOrdersDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result644;

public class RechargeOrderListActivity extends WinStatBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for the order detail screen; its result is handled in onActivityResult, which
     * patches the adapter in place.
     */
    private static final int RECHARGE_ORDER_REQCODE = 100;
    /**
     * Request code for MemberOAuth2Activity, started from the rebind dialog; any result under this
     * code triggers a new 644 request.
     */
    public final static int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
    private LinearLayout layout_orderstatus;
    private RechargeTicketAdapter mAdapter;
    private UserInfo user;
    /**
     * Backing list handed to the adapter through setItems; it is cleared and refilled on every tab
     * switch and reload, and onItemClick indexes into it, so it must hold exactly what the list
     * shows.
     */
    private List<RechargeOrderInfo> mItems;
    private ListView mTicketLV;
    /**
     * Card number from the "member_num" extra; it filters every database query and selects the
     * access token sent with each request.
     */
    private String mCardNo;
    private ProgressDialog refreshDialog;
    private TextView tv_pay,tv_unpay,tv_no_order_status;
    /**
     * Switches between the paid tab (statuses 1 and 2) and the unpaid tab (status 0) by re-reading
     * the database, not the network.
     */
    View.OnClickListener mClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.pay_order:
                    // Clicking the tab that is already selected does nothing, so no redundant
                    // query runs.
                    if(!tv_pay.isSelected()){
                        tv_unpay.setSelected(false);
                        tv_pay.setSelected(true);
                        mItems.clear();
                        // The paid tab lists status "1" orders first, then status "2" orders.
                        mItems.addAll(RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"1"));
                        mItems.addAll(RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"2"));
                        mAdapter.setItems(mItems);
                        if(mItems.size()>0){
                            tv_no_order_status.setVisibility(View.GONE);
                        }else{
                            tv_no_order_status.setVisibility(View.VISIBLE);
                            tv_no_order_status.setText("暂无成功支付订单");
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.unpay_order:
                    if(!tv_unpay.isSelected()){
                        tv_pay.setSelected(false);
                        tv_unpay.setSelected(true);
                        mItems.clear();
                        mItems.addAll(RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"0"));
                        mAdapter.setItems(mItems);
                        if(mItems.size()>0){
                            tv_no_order_status.setVisibility(View.GONE);
                        }else{
                            tv_no_order_status.setVisibility(View.VISIBLE);
                            tv_no_order_status.setText("暂无未支付订单");
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actv_recharge_list_layout);
        mCardNo = getIntent().getStringExtra("member_num");
        layout_orderstatus = (LinearLayout)findViewById(R.id.order_status);
        tv_no_order_status=(TextView)findViewById(R.id.no_order_status);
        tv_pay = (TextView)findViewById(R.id.pay_order);
        tv_unpay =(TextView)findViewById(R.id.unpay_order);
        tv_pay.setOnClickListener(mClickListener);
        tv_unpay.setOnClickListener(mClickListener);
        mTicketLV = (ListView) findViewById(R.id.recharge_lv);
        mAdapter = new RechargeTicketAdapter(this);
        mItems = new ArrayList<>();
        mTicketLV.setAdapter(mAdapter);
        mTicketLV.setOnItemClickListener(this);
        this.user = UserPersist.getUser();
        initTitleBar();
        // mItems was just created and is empty, so this only checks for a logged-in user; without
        // one, no request is sent and onResume also skips loading.
        if(mItems.size() == 0 && this.user != null) {
            showrefreshDialog();
            RequestHelper.request644(callback, this.user.getId(), this.mCardNo,
                                     MemberPersist.getAccessTokenByCardNO(mCardNo, false),
                                     "" ,StatusjsonArray());
        }
    }

    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.SetBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeOrderListActivity.this.finish();
            }
        });
        bar.setBackTitle("返回");
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setTitle("充值记录");
        // The refresh button is shown only for a logged-in user, and its listener checks user
        // again before sending a request.
        if(this.user != null) {
            bar.setRightBtnVisiable(View.VISIBLE);
        }
        bar.setRightRes(R.drawable.refresh_btn_selector);
        bar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    showrefreshDialog();
                    RequestHelper.request644(callback, user.getId(), mCardNo,
                                             MemberPersist.getAccessTokenByCardNO(mCardNo, false),
                                             "", StatusjsonArray());
                }
            }
        });
    }
    /**
     * Each call builds a new dialog and overwrites refreshDialog, so cancelrefreshDialog only
     * reaches the latest one; because it is cancelable, the user can dismiss it while the callback
     * still arrives later.
     */
    private void showrefreshDialog(){
    	refreshDialog = new ProgressDialog(this);
    	refreshDialog.setCancelable(true);
    	refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		refreshDialog.setMessage("正在获取数据...，请稍候");
    	refreshDialog.show();
    }

    /**
     * The null check lets the callback run after the user has dismissed the dialog, and clearing
     * the field makes repeated calls no-ops.
     */
    private void cancelrefreshDialog(){
    	if(refreshDialog!=null){
    		refreshDialog.cancel();
    		refreshDialog=null;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database each time the screen returns, for example after the payment
        // screen, without a network call; right after onCreate this shows cached orders while the
        // request is still pending.
        if (user != null) {
            updateOrder();
        }
    }
    /**
     * The OK button opens MemberOAuth2Activity with the card number and its stored password, and
     * its result arrives under REQ_AUTH_MEMBERCARD_REQCODE; Cancel only closes the dialog.
     */
    private void showRefresh634FailedDialog() {
        final WinCrmDialog dlg = new WinCrmDialog(this,2);
        dlg.setMessage("您需要重新绑定会员卡后重试");
        dlg.setOkBtnTitle("确定");
        dlg.setCancelBtnTitle("取消");
        dlg.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent();
                intent.setClass(RechargeOrderListActivity.this, MemberOAuth2Activity.class);
                intent.putExtra("member_num", mCardNo);
                intent.putExtra("member_pwd", MemberPersist.getAccessPwdByCardNO(mCardNo));
                startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }  
    RequestHelper.OnResult callback = new RequestHelper.OnResult() {
    	@Override
    	public void onResult(int type, Object result) {
    		// The spinner is closed before the success check, so it disappears on both outcomes.
    		cancelrefreshDialog();
    		// The type argument is ignored and the result is cast straight to Result644.
    		Result644 result644 = (Result644) result;
    		if (result644.success) {
    			if (result644.orders != null){
    				RechargeOrdersDBOperator reos = RechargeOrdersDBOperator.getInstance(getApplicationContext());
                    for (RechargeOrderInfo netItem : result644.orders) {
                        // localItem is looked up before the existence check but only used when the
                        // order already exists.
                        RechargeOrderInfo localItem = reos.query(netItem.getOrderno());
                        if (reos.isExisted(netItem.getOrderno())) {
                            // 本地已经存在数据，只更新本地状态
                            localItem.setUser(user.getId());
                            // Only user, status, pay method and pay money are refreshed; the
                            // cinema name and suite fields stored earlier are kept.
                            localItem.setStatus(netItem.getStatus());
                            localItem.setPayMethod(netItem.getPayMethod());
                            localItem.setPayMoney(netItem.getPayMoney());

                            reos.update(localItem);
                        } else {
                            // 新的订单
                            netItem.setUser(user.getId());
                            // New orders get their cinema name from CinemaManager by cinema POI
                            // before insertion.
                            netItem.setCinemaName(CinemaManager.getInstance().getCinema(netItem.getCinemaPOI()).name);
                            // When the server gives no suite name, the suite is looked up by id in
                            // the cached MemberInfo for that cinema and card; a hit overwrites pay
                            // money with the suite's money parsed as a float (e.g. "100" becomes
                            // 100.0, and non-numeric text throws NumberFormatException), and a
                            // miss stores placeholder texts.
                            if (TextUtils.isEmpty(netItem.getRechargeSuiteName())) {
                                MemberInfo mi = MemberPersist.getMemberInfo(netItem.getCinemaPOI(),
                                                                            mCardNo);
                                MemberInfo.Rechargesuite rechagesuiteSuite =
                                    mi.getRechargeSuite(netItem.getRechargeSuiteId());
                                if (rechagesuiteSuite != null) {
                                    netItem.setPayMoney(Float.valueOf(rechagesuiteSuite.money));
                                    netItem.setRechargeSuiteName(rechagesuiteSuite.name);
                                    netItem.setRechargeSuiteDesc(rechagesuiteSuite.desc);
                                    netItem.setRechargeSuiteExpired(rechagesuiteSuite.expired);
                                } else {
                                    netItem.setRechargeSuiteName("充值名未知");
                                    netItem.setRechargeSuiteDesc("充值描述未知");
                                    netItem.setRechargeSuiteExpired("");
                                }
                            }
                            reos.insert(netItem);
                        }
                    }
    			}
    			// Runs even when orders is null, so the list always reflects the database after a
    			// successful response.
    			updateOrder();
    			if(result644.memberInfo != null && TextUtils.isEmpty(result644.memberInfo.balance)) {
    			}
    		} else {
				// On failure, the database and the list are left unchanged.
				Toast.makeText(getApplicationContext(), "获取订单列表失败, 清稍后重试", Toast.LENGTH_SHORT).show();
    		}
    	}
    };
    /**
     * Builds the status filter sent with every 644 request: the same three statuses the list reads
     * from the database.
     */
    private JSONArray StatusjsonArray(){
        JSONArray orderstatus = new JSONArray();
        orderstatus.put("0");
        orderstatus.put("1");
        orderstatus.put("2");
        return orderstatus;
    }

    /**
     * If statuses 0, 1 and 2 are all empty, shows the empty view. Otherwise it shows the tabs and
     * selects the paid tab (statuses 1 then 2), falling back to the unpaid tab (status 0) when
     * nothing is paid. Example: 0 paid and 3 unpaid orders select the unpaid tab with 3 rows.
     */
    private void updateOrder() {
        mItems.clear();
        List<RechargeOrderInfo> createdCharged = RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"1");
        List<RechargeOrderInfo> payedUnCharged = RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"2");//已支付未充值成功
        List<RechargeOrderInfo> createdUnpayed = RechargeOrdersDBOperator.getInstance(getApplicationContext()).query(user.getId(), mCardNo,"0");//待支付
        if(createdCharged.size() == 0 && payedUnCharged.size() == 0 && createdUnpayed.size() == 0){
            mAdapter.setItems(mItems);
            // The adapter now holds the cleared list, so maybeUpdateEmptyView sees count 0 and
            // shows the empty layout.
            maybeUpdateEmptyView();
        }else{
            findViewById(R.id.no_order_view).setVisibility(View.GONE);
            findViewById(R.id.view_place_holder).setVisibility(View.VISIBLE);
            layout_orderstatus.setVisibility(View.VISIBLE);
            mItems.addAll(createdCharged);
            mItems.addAll(payedUnCharged);
            // The paid tab is selected by default whenever any order exists.
            tv_pay.setSelected(true);
            tv_unpay.setSelected(false);
            mAdapter.setItems(mItems);
            if(mItems.size()>0){
                tv_no_order_status.setVisibility(View.GONE);
                mTicketLV.setVisibility(View.VISIBLE);
            }else {
                // The fallback appends status 0 orders to the still-empty list and switches the
                // tab highlight to unpaid.
                mItems.addAll(createdUnpayed);
                if (mItems.size() > 0) {
                    tv_no_order_status.setVisibility(View.GONE);
                    mTicketLV.setVisibility(View.VISIBLE);
                    tv_pay.setSelected(false);
                    tv_unpay.setSelected(true);
                    mAdapter.setItems(mItems);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

    }
    /**
     * 点击订单：待支付订单进入支付页面，其他订单进入充值订单详情页面
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i maps to mItems, which mirrors the currently selected tab.
        RechargeOrderInfo orderInfo = mItems.get(i);
        Intent intent = new Intent();
        // Status "0" opens payment without expecting a result; every other status opens the detail
        // screen with RECHARGE_ORDER_REQCODE.
        if(orderInfo.getStatus().equalsIgnoreCase("0")){//待支付
        	intent.setClass(this, RechargePaymentActivity.class);
        	intent.putExtra(RechargeOrderPersist.RECHARGE_OEDERINFO,orderInfo);
        	startActivity(intent);
        }else{
	        intent.setClass(this, RechargeOrderInfoViewActivity.class);
	        intent.putExtra(RechargeOrderPersist.RECHARGE_OEDERINFO, orderInfo);
            startActivityForResult(intent,RECHARGE_ORDER_REQCODE);
        }
    }

    private void maybeUpdateEmptyView() {
        // A null adapter or an empty one shows the no-order layout and hides the tabs and the
        // placeholder.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.no_order_view);
            layout.setVisibility(View.VISIBLE);
            layout_orderstatus.setVisibility(View.GONE);
            View placeHolder = this.findViewById(R.id.view_place_holder);
            placeHolder.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECHARGE_ORDER_REQCODE) {
            // The detail screen returns the updated order, and udpate applies it to the adapter's
            // list only; the database is not written here.
            if (resultCode == RESULT_OK && data != null){
                RechargeOrderInfo orderInfo = (RechargeOrderInfo) data.getSerializableExtra(RechargeOrderPersist.RECHARGE_OEDERINFO);
                if(orderInfo != null){
                    mAdapter.udpate(orderInfo);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }else if (requestCode == REQ_AUTH_MEMBERCARD_REQCODE) {
            // Refreshes after returning from card rebinding whatever the resultCode, fetching the
            // card's access token again.
            showrefreshDialog();
            RequestHelper.request644(callback, this.user.getId(), this.mCardNo,
                                     MemberPersist.getAccessTokenByCardNO(mCardNo, false),
                                     "", StatusjsonArray());
		}
    }
}
