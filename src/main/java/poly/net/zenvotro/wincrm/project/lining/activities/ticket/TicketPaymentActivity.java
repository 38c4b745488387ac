/*
 * Shows the payment screen for one film-ticket order, which is loaded from OrderPersist by the
 * "orderno" extra, and offers Alipay, UnionPay, member-card and cinephile-card rows filtered by
 * the order's payMethod list and ticketType. Results come back by three routes: Alipay callbacks
 * go through mHandler, member-card binding returns through onActivityResult with
 * REQ_AUTH_MEMBERCARD_REQCODE, and any other activity result is read as a UnionPay result. A
 * success sets the order status to "2", saves it, puts it in LocalData under "ticket.buy.item" and
 * opens TicketOrderViewActivity. While the status is "0", a runnable that reposts itself every
 * second shows the time left and expires the order to "4" when it runs out. Back navigation
 * reloads the saved order and can cancel it through request 637.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.libadapter.winunionpay.WinUnionPayHelper;
import net.zenvotro.winbase.pay.alipay.Result4Pay;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.alihelper.AlipayHelper;
import poly.net.zenvotro.wincrm.component.alihelper.OrderInfo;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberBoundActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPaymentActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberSfcActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result606;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result637;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SyncRequest;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.StrBuilder;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.TicketUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * Every path depends on mOrderInfo, which stays null when the order can't be loaded; the click
 * handlers and onResume guard against that.
 */
@SuppressLint("ResourceAsColor")
public class TicketPaymentActivity extends WinStatBaseActivity implements View.OnClickListener {
    public static final String TAG = TicketPaymentActivity.class.getSimpleName();

    /**
     * onActivityResult sends this request code to the member-card path and treats every other
     * request code as a UnionPay result, so any new startActivityForResult call here needs its own
     * branch.
     */
    public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;

    /**
     * The message "what" value that both aliPay overloads use to hand the Alipay result string to
     * mHandler.
     */
    private final static int ALIPAY_FLAG = 1;

    /**
     * Passed unchanged as the last argument of WinUnionPayHelper.startPayByJAR.
     */
    private final static String UNION_PAY_MODEL = "00";

    private View mainView;
    private RelativeLayout mAliBuyLayout;
    private RelativeLayout mUnionBuyLayout;
    private RelativeLayout mMemberBuyLayout;
    private RelativeLayout mQykBuyLayout;
    private TitleBarView mTitleBar;
    /**
     * Replaced in back() by a fresh copy from OrderPersist, so the callbacks always work on
     * whichever instance the field holds when they run.
     */
    private FilmOrderInfo mOrderInfo;
    private TextView mQyk;
    private TextView mQykyh;
    private TextView mQyksever;
    private ImageView mIcon;
    private TextView mQykgp;

    private Activity mContext;

    /**
     * Only set between showProgressDlg and cancelProgressDlg, during the delayed confirmation
     * after an Alipay result of "9000".
     */
    private ProgressDialog dlg;

    /**
     * Created on the activity's main thread, so Alipay results sent here are handled on the UI
     * thread, whatever thread the AlipayHelper callback runs on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_FLAG: {
                    String resultStatus = (String) msg.obj;
                    // Only "9000" runs the success path; "8000" and any other value only show a
                    // toast, and the order status and countdown stay as they were.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The non-cancelable spinner covers the fixed 5 * 1000 ms wait before the
                        // order is marked paid and the screen moves on.
                        showProgressDlg();
                        ThreadUtil.getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDlg();
                                // The status is updated before saving, so the persisted copy and
                                // the LocalData copy read by the next screen both carry "2".
                                mOrderInfo.updateOrderStatus("2");
                                OrderPersist.saveOrder(mOrderInfo);
                                LocalData.put("ticket.buy.item", mOrderInfo);
                                Intent intent = new Intent(TicketPaymentActivity.this, TicketOrderViewActivity.class);
                                // "back_main" is set to true on both success paths, here and in
                                // onActivityResult.
                                intent.putExtra("back_main", true);
                                startActivity(intent);
                                finish();
                            }
                        }, 5 * 1000);
                    } else {
                        // With "8000" the order is left unchanged, so the countdown keeps running
                        // and a later expiry can still set the status to "4".
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(TicketPaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(TicketPaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: bind views, load the order, fill the screen and the title, then
        // start the countdown only for an order whose status is "0".
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_payment_layout);

        mContext = this;
        mainView = findViewById(R.id.view_ticket_order_detail);
        mAliBuyLayout = (RelativeLayout) findViewById(R.id.buy_alipay);
        mAliBuyLayout.setOnClickListener(this);

        mUnionBuyLayout = (RelativeLayout) findViewById(R.id.buy_union);
        mUnionBuyLayout.setOnClickListener(this);
        mMemberBuyLayout = (RelativeLayout) findViewById(R.id.buy_member);
        mQykBuyLayout = (RelativeLayout) findViewById(R.id.buy_qyk);
        mIcon = (ImageView) findViewById(R.id.buy_ymk_icon);
        mQyk = (TextView) findViewById(R.id.tv_qyk);
        mQykyh = (TextView) findViewById(R.id.tv_yonghu);
        mQyksever = (TextView) findViewById(R.id.qykservefee);
        mQykgp = (TextView) findViewById(R.id.tv_goupiao);

        mMemberBuyLayout.setOnClickListener(this);
        mQykBuyLayout.setOnClickListener(this);

        // The order number is the only input; the full order comes from OrderPersist, not from the
        // intent.
        String orderNo = getIntent().getStringExtra("orderno");

        if (!TextUtils.isEmpty(orderNo)) {
            // A null result calls finish(), but onCreate still runs to the end, so the title falls
            // back to "支付" and no countdown starts.
            mOrderInfo = OrderPersist.getOrder(orderNo);
            //对于购票流程，支持权益卡下单，但只支持购票，不支持购买卖品
            if(mOrderInfo == null) {
                Toast.makeText(this, "订单无效.", Toast.LENGTH_SHORT).show();
                finish();
            } else if(mOrderInfo.listGoods.size()>0){
                mQyk.setText("影迷卡购票（暂不支持购买卖品）");
                mQyk.setTextColor(getResources().getColor(R.color.gray));
                mQykyh.setTextColor(getResources().getColor(R.color.gray));
                mQyksever.setTextColor(getResources().getColor(R.color.gray));
                mQykgp.setTextColor(getResources().getColor(R.color.gray));
                mIcon.setBackgroundResource(R.drawable.icon_payment_ymk_un);
                mQykBuyLayout.setBackgroundColor(getResources().getColor(R.color.white_gray));
            }
        } else {
            Toast.makeText(this, "没有拿到订单信息.", Toast.LENGTH_SHORT).show();
        }

        // initView and the order-name title need a loaded order; without one only the generic
        // title is set.
        if (mOrderInfo != null) {
            initView();
            initTitleBar(mOrderInfo.name);
        } else {
            initTitleBar("支付");
        }

        setPageId("1005");

        // The countdown only starts for status "0"; any other saved status shows the order with no
        // timer.
        if (mOrderInfo != null && "0".equals(mOrderInfo.orderStatus)) {
            startTimerRefresh();
        }
    }

    /**
     * Snapshot of the order total taken in initView; onResume writes it back onto mOrderInfo each
     * time the screen returns.
     */
    private String totalprice603;

    /**
     * Fills every price text from mOrderInfo; it must run after the order is loaded and before the
     * user can pick a method.
     */
    private void initView() {

        totalprice603 = mOrderInfo.totalPrice;

        String timeOutPromot = "";
        getResources().getString(R.string.timeoutpromotone);

        if(mOrderInfo.ticketType.equals("2")){
            timeOutPromot = "请在 10分钟内完成支付，超时系统将释放您选择的座位";
        }else {
            timeOutPromot = "请在 10分钟内完成支付，超时系统将释放您选择的座位";
        }
        // Both ticketType branches above produce the same 10-minute notice text.
        UIUtil.fillTextView(this,R.id.timepromot,timeOutPromot);

        TicketUIUtil.fillOrderInfoView(this, mOrderInfo, false, false,"");

        // Runs before the price texts are filled, so rows are shown or hidden first and filled
        // after.
        filterPayMethod();

        // alipay
        UIUtil.fillTextView(this, R.id.tv_ticket_total_price_alipay, "¥" + formatFloatStringAsIntString(mOrderInfo.totalPrice));

        // union
        UIUtil.fillTextView(this, R.id.tv_ticket_total_price_union, "¥" + formatFloatStringAsIntString(mOrderInfo.totalPrice));

        // 票价显示
        if (Util.notEmpty(mOrderInfo.id) && Util.notEmpty(mOrderInfo.price)) {
            double ticketPrice = Double.valueOf(mOrderInfo.price);
            UIUtil.fillTextView(this, R.id.tv_ticket_price_alipay, "票价¥" + String.format("%1$.2f", ticketPrice) + "/张, ");
            UIUtil.fillTextView(this, R.id.tv_ticket_price_union, "票价¥" + String.format("%1$.2f", ticketPrice) + "/张, ");

            // Fees are cut to whole yuan by the int cast, for example "3.5" shows as "服务费 ¥3/张";
            // an empty fee string shows 0.
            int memberServeFee = 0;
            if (Util.notEmpty(mOrderInfo.memberserveFee)) {
                memberServeFee = (int) Double.parseDouble(mOrderInfo.memberserveFee);
            }
            int noMemberServeFee = 0;
            if (Util.notEmpty(mOrderInfo.nomemberserveFee)) {
                noMemberServeFee = (int) Double.parseDouble(mOrderInfo.nomemberserveFee);
            }

            // The member fee goes on the member-card and cinephile-card rows, and the non-member
            // fee on the Alipay and UnionPay rows.
            UIUtil.fillTextView(this, R.id.memberservefee, String.format("服务费 ¥%1$d/张", memberServeFee));
            UIUtil.fillTextView(this, R.id.qykservefee, String.format("服务费 ¥%1$d/张", memberServeFee));

            UIUtil.fillTextView(this, R.id.servefee_alipay, String.format("服务费 ¥%1$d/张", noMemberServeFee));
            UIUtil.fillTextView(this, R.id.servefee_unionpay, String.format("服务费 ¥%1$d/张", noMemberServeFee));

            // A positive winningNum switches the tips title and shows the surprise-ticket
            // breakdown; with zero this block is skipped.
            if (mOrderInfo.winningNum > 0) {
                TextView ticketTipsTv = (TextView) findViewById(R.id.ticket_tips_title);
                ticketTipsTv.setText("恭喜您抽中惊喜票");
                ticketTipsTv.setTextColor(getResources().getColor(R.color.theme));

                LinearLayout ticketQuantityDetailsLL = (LinearLayout) findViewById(R.id.ll_ticket_quantity_detail);
                ticketQuantityDetailsLL.setVisibility(View.VISIBLE);

                UIUtil.fillTextView(this, R.id.tv_ticket_bargain_number, "惊喜票" + mOrderInfo.winningNum + "张");
                // This text is overwritten below by the net surprise-ticket price once
                // bargainPriceVal is computed.
                UIUtil.fillTextView(this, R.id.tv_ticket_bargain_price_union, "惊喜票价" + mOrderInfo.bargainPrice + "张");

                if(!Util.isEmpty(mOrderInfo.count)) {
                    int totalCount;
                    totalCount = Integer.valueOf(mOrderInfo.count);
                    // The special-ticket count is the total minus surprise tickets, for example
                    // count "3" with winningNum 1 gives "特价票2张"; nothing is written when count
                    // does not exceed winningNum.
                    if (totalCount > mOrderInfo.winningNum) {
                        UIUtil.fillTextView(this, R.id.tv_ticket_special_number, "特价票" + (Integer.valueOf(mOrderInfo.count) - mOrderInfo.winningNum) + "张");
                    }
                }

                TextView tvBindPriceUnion = (TextView) findViewById(R.id.tv_ticket_bargain_price_union);
                tvBindPriceUnion.setVisibility(View.VISIBLE);

                // The shown surprise price is bargainPrice minus the non-member fee, for example
                // 20.0 - 3.0 gives "17.00"; when bargainPrice does not exceed the fee it stays at
                // 1.0. Both strings must parse as numbers here.
                double bargainPriceVal = 1.0;
                double bargainPrice = Double.parseDouble(mOrderInfo.bargainPrice);
                if (bargainPrice > Double.valueOf(mOrderInfo.nomemberserveFee)) {
                    bargainPriceVal = (bargainPrice - Double.valueOf(mOrderInfo.nomemberserveFee));
                }
                UIUtil.fillTextView(this, R.id.tv_ticket_bargain_price_union,
                        "惊喜票¥" + String.format("%1$.2f", bargainPriceVal) + "/张");

                TextView tvBindPriceAlipay = (TextView) findViewById(R.id.tv_ticket_bargain_price_alipay);
                tvBindPriceAlipay.setVisibility(View.VISIBLE);
                UIUtil.fillTextView(this, R.id.tv_ticket_bargain_price_alipay,
                        "惊喜票¥" + String.format("%1$.2f", bargainPriceVal) + "/张");
            }
        } else {
            findViewById(R.id.llyt_member_ticketprice)
                    .setVisibility(View.GONE);
            findViewById(R.id.llyt_alipay_ticketprice)
                    .setVisibility(View.GONE);
            findViewById(R.id.llyt_union_ticketprice)
                    .setVisibility(View.GONE);
        }

    }

    /**
     * Shows a row for each known payMethod entry and ignores unknown ones; a null list shows every
     * row. The ticketType check runs last, so it hides the member and cinephile rows even when
     * payMethod listed them.
     */
    private void filterPayMethod() {

        String[] payMethod = mOrderInfo.payMethod;
        ImageView lineMemberLayout = (ImageView)findViewById(R.id.iv_line_memberlayout);
        ImageView lineAliLayout = (ImageView)findViewById(R.id.iv_line_alipaylayout);
        ImageView lineQykLayout = (ImageView)findViewById(R.id.iv_line_qyklayout);
        if (payMethod != null) {
            for (String s:payMethod){
                if (s.equals("membercard")){
                    mMemberBuyLayout.setVisibility(View.VISIBLE);
                    lineMemberLayout.setVisibility(View.VISIBLE);
                }
                else if (s.equals("alipay")){
                    mAliBuyLayout.setVisibility(View.VISIBLE);
                    lineAliLayout.setVisibility(View.VISIBLE);
                }
                else if (s.equals("unionpay")){
                    mUnionBuyLayout.setVisibility(View.VISIBLE);
                    lineAliLayout.setVisibility(View.VISIBLE);
                }
                else if (s.equals("cinephilecard")){
                    mQykBuyLayout.setVisibility(View.VISIBLE);
                    lineAliLayout.setVisibility(View.VISIBLE);
                    lineMemberLayout.setVisibility(View.VISIBLE);lineQykLayout.setVisibility(View.VISIBLE);
                }
            }

        } else {
            mMemberBuyLayout.setVisibility(View.VISIBLE);
            lineMemberLayout.setVisibility(View.VISIBLE);
            lineQykLayout.setVisibility(View.VISIBLE);
            mAliBuyLayout.setVisibility(View.VISIBLE);
            lineAliLayout.setVisibility(View.VISIBLE);
            mUnionBuyLayout.setVisibility(View.VISIBLE);
            mQykBuyLayout.setVisibility(View.VISIBLE);
        }
        // Checked after the loop so it overrides any row the loop made visible.
        if(!Util.isEmpty(mOrderInfo.ticketType) && mOrderInfo.ticketType.equals("2")){
            mMemberBuyLayout.setVisibility(View.GONE);
            mQykBuyLayout.setVisibility(View.GONE);
            lineMemberLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Formats the number with two decimals, for example "35" becomes "35.00" and "12.5" becomes
     * "12.50"; text that can't be parsed is logged and returned unchanged.
     */
    private String formatFloatStringAsIntString(String floatStr) {
        String intStr = floatStr;
        try {
            float floatVal = Float.parseFloat(floatStr);
            intStr = String.format("%1$.2f", floatVal);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Failed to parse float value from string " + floatStr);
        }
        return intStr;
    }


    /**
     * The right button starts hidden; the countdown runnable makes it visible and writes the
     * remaining time into it.
     */
    private void initTitleBar(String title) {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setViceTitleVisible();
        mTitleBar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        mTitleBar.SetBackBtnVisiable(View.VISIBLE);
        mTitleBar.setBackRes(R.drawable.arrow_left_white);
        mTitleBar.setRightBtnVisiable(View.INVISIBLE);

        // A null title is shown as an empty string.
        mTitleBar.setTitle(title == null ? "" : title);

        mTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }


    /**
     * With no order or an empty id the screen just finishes. Otherwise it reloads the order by
     * orderno603, so a status saved by another screen is used, and offers cancellation only while
     * the status is still "0"; for any other status this method does nothing.
     */
    protected void back() {

        if (mOrderInfo == null || !Util.notEmpty(mOrderInfo.id)) {
            finish();
            return;
        } else {
            // 重新读取本地保存的最新订单状态
            mOrderInfo = OrderPersist.getOrder(mOrderInfo.orderno603);
            if (mOrderInfo.orderStatus.equals("0")) {
                showActionDialog(mOrderInfo);
            }
        }
    }

    /**
     * The back key is consumed only while the reloaded order is still "0", so the cancel dialog
     * stays on screen; otherwise super's default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
            // Reads mOrderInfo after back() may have replaced it, so the check uses the reloaded
            // status.
            if (mOrderInfo != null && Util.notEmpty(mOrderInfo.id) && "0".equals(mOrderInfo.orderStatus)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Held as a field so the request-637 callback can dismiss the spinner that
     * showOrderCancelProgressDlg opened.
     */
    private ProgressDialog orderCancelDialog;
    /**
     * The parameter shadows the field of the same name; the cancel callback works on this captured
     * instance.
     */
    private void showActionDialog(final FilmOrderInfo mOrderInfo) {
        if (mOrderInfo != null) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("您确定要删除此订单吗？点击确定删除");
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showOrderCancelProgressDlg();
                    // The spinner is shown before the request and dismissed first thing in the
                    // callback, whatever the result.
                    RequestHelper.request637(new RequestHelper.OnResult() {
                        @Override
                        public void onResult(int type, Object result2) {
                            Result637 result = (Result637) result2;
                            if(orderCancelDialog != null) {
                                orderCancelDialog.cancel();
                                orderCancelDialog = null;
                            }
                            // On success the local order is set to "4" and deleted only when the
                            // server's orderStatus is "1"; in either case the user is sent to
                            // MainActivity with FLAG_ACTIVITY_CLEAR_TOP. A failed request only
                            // shows a retry toast.
                            if (result.success) {
                                if (!Util.isEmpty(result.orderStatus)) {
                                    if (result.orderStatus.equals("1")) {
                                        mOrderInfo.updateOrderStatus("4");
                                        OrderPersist.delete(mOrderInfo.orderno603);
                                    }
                                }
                                Intent intent = new Intent(TicketPaymentActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "订单取消失败, 请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, mOrderInfo.orderno603);
                }
            });
            dialog.create()
                    .show();
        }
    }

    /**
     * Non-cancelable, so the user can't go back while request 637 is pending.
     */
    private void showOrderCancelProgressDlg() {
        orderCancelDialog = new ProgressDialog(this);
        orderCancelDialog.setCancelable(false);
        orderCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 正在取消订单。。。
        orderCancelDialog.setMessage("正在取消订单...，请稍候");
        orderCancelDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the total captured in initView; on the first resume after onCreate the value
        // is already the same.
        if (mOrderInfo != null) {
            mOrderInfo.totalPrice = totalprice603;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown post so the runnable can't fire after the activity is
        // gone.
        stopTimerRefresh();

        Log.d(TAG, "onDestroy");
    }

    /**
     * How long the last countdown run took; startTimerRefresh subtracts it from the one-second
     * delay, for example a 15 ms run schedules the next one after 985 ms.
     */
    long delta = 0;

    /**
     * Each run either shows the seconds left and reposts itself, or expires the order and stops;
     * it is never reposted after expiry.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            long before = System.currentTimeMillis();

            // getActiveTime() / 1000 is the whole seconds left; below one second the order counts
            // as expired.
            if (mOrderInfo.getActiveTime() / 1000 > 0) {
                if (mTitleBar != null) {
                    mTitleBar.setRightBtnVisiable(View.VISIBLE);
                    mTitleBar.setRightBtnTitle(formatLeftTime(mOrderInfo.getActiveTime() / 1000));
                    // The repost happens only when the title bar exists, so the countdown stops if
                    // mTitleBar is null.
                    startTimerRefresh();
                }

            } else {
                // Expiry only acts on a status "0" order: it sets "4", saves it, and shows a
                // non-cancelable dialog that clears back to MainActivity. Any other status just
                // stops the timer.
                if (mOrderInfo.orderStatus.equals("0")) {
                    mOrderInfo.updateOrderStatus("4");
                    OrderPersist.saveOrder(mOrderInfo);

                    // The dialog is skipped while the activity is finishing, but the expired
                    // status is still saved.
                    if (!isFinishing()) {
                        Log.d(TAG, "this activity is not finishing");

                        new android.app.AlertDialog.Builder(TicketPaymentActivity.this)
                                .setMessage("订单已失效, 请重新下单进行购买！")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(TicketPaymentActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).create()
                            .show();
                    }
                }
            }

            // Measured after the work, so the time spent updating the UI is taken off the next
            // delay.
            long after = System.currentTimeMillis();
            delta = after - before;
        }
    };

    private void startTimerRefresh() {
        // Posted on the shared UI handler from ThreadUtil; stopTimerRefresh must use the same
        // handler to remove it. If delta exceeds 1000 the negative delay makes the post run at
        // once.
        ThreadUtil.getUIHandler().postDelayed(mRefreshRunnable, 1000 - delta);
    }

    private void stopTimerRefresh() {
        ThreadUtil.getUIHandler().removeCallbacks(mRefreshRunnable);
    }


    /**
     * Formats seconds as zero-padded mm:ss, for example 125 gives "02:05" and 3700 gives "61:40"
     * because minutes are not capped; zero or negative input gives "已过期".
     */
    public static String formatLeftTime(long totalSeconds2) {
        String s = null;
        long totalSeconds = Math.abs(totalSeconds2);

        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        if (totalSeconds2 > 0) {
            StrBuilder sb = new StrBuilder(32);
            String min = "" + minutes;
            String sec = "" + seconds;
            if (minutes < 10) {
                min = "0" + minutes;
            }

            if (seconds < 10) {
                sec = "0" + seconds;
            }
            sb.append(min, ":", sec, "");
            s = sb.toString();
        } else {
            s = "已过期";
        }

        return s;
    }

    /**
     * When saved members exist for the current POI, opens MemberListActivity with the order
     * number. Otherwise it opens a binding screen for a result: MemberSfcActivity for platformtype
     * "2", else MemberBoundActivity. onActivityResult then opens MemberPaymentActivity with the
     * returned member_num.
     */
    private void memberPay(String orderno, double price) {
        XLog.d("memberpay...");
        // 登录
        List<MemberInfo> members = MemberPersist.getMembers(LocationHelper.getPOI(this));
        if (members != null && members.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(TicketPaymentActivity.this,MemberListActivity.class);
            intent.putExtra("orderno", orderno);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            Cinema cinema = CinemaManager.getInstance().getCinema(LocationHelper.getPOI(this));

            // A null cinema falls through to MemberBoundActivity.
            if(cinema != null && cinema.platformtype.equals("2")) {
                intent.setClass(TicketPaymentActivity.this, MemberSfcActivity.class);
            } else {
                intent.setClass(TicketPaymentActivity.this, MemberBoundActivity.class);
            }
            startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
        }
    }

    /**
     * Follows the same flow as memberPay, except that the MemberListActivity intent also carries a
     * "cardType" extra. When no members are saved, MemberBoundActivity opens only for a null
     * cinema or a platformtype other than "1" and "2"; for those two types nothing is started.
     */
    private void qykPay(String orderno, double price,String cardType) {
        XLog.d("memberpay...");
        // 登录
        List<MemberInfo> members = MemberPersist.getMembers(LocationHelper.getPOI(this));
        if (members != null && members.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(TicketPaymentActivity.this, MemberListActivity.class);
            intent.putExtra("orderno", orderno);
            // The assignment overwrites the parameter, so the extra is always "1", whatever
            // cardType was passed.
            intent.putExtra("cardType",cardType = "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            Cinema cinema = CinemaManager.getInstance().getCinema(LocationHelper.getPOI(this));

            if(cinema == null || (!cinema.platformtype.equals("1") && !cinema.platformtype.equals("2"))) {
                intent.setClass(TicketPaymentActivity.this, MemberBoundActivity.class);
                startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
            }
        }
    }

    /**
     * Pays with the order's prepared alipayParams instead of building an OrderInfo, and sends the
     * result to mHandler the same way the other overload does.
     */
    private void aliPay() {
        AlipayHelper pay = new AlipayHelper(this);

        pay.pay(mOrderInfo.alipayParams, new Result4Pay() {
            @Override
            public void onResultPay(String result) {
                XLog.d("alipay finish: ", result);

                Message msg = new Message();
                msg.what = ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds an Alipay order from the cinema's account fields on mOrderInfo and sends the result
     * string to mHandler. A missing seller or private key stops here with a toast before any
     * payment starts.
     */
    private void aliPay(String orderno, double price) {
        XLog.d("alipay...");
        //缺少商户号也不能支付
        if(TextUtils.isEmpty(mOrderInfo.alipaySeller)||TextUtils.isEmpty(mOrderInfo.alipayPrivateKey)){
            Toast.makeText(this, "缺少影院支付宝帐号，暂不可使用支付宝进行支付", Toast.LENGTH_SHORT).show();
            return;
        }
        AlipayHelper pay = new AlipayHelper(this);

        OrderInfo order = new OrderInfo();
        // The order number passed in is used as the Alipay order id, so a retry sends the same id.
        order.id = orderno;

        if(TextUtils.isEmpty(mOrderInfo.alipayParter)) {
            order.partnerId = "YOUR_ALIPAY_PARTNER_ID";
        } else {
            order.partnerId = mOrderInfo.alipayParter;
        }
        order.sellId = mOrderInfo.alipaySeller;
        order.privatekey = mOrderInfo.alipayPrivateKey;
        order.publickey = mOrderInfo.alipayPublicKey;
        LocalData.put("alipayprivatekey", mOrderInfo.alipayPublicKey);

        //前缀+影片名称+放映日期+放映时间+影厅+购票数量
        order.subject = getString(R.string.alipay_order_subject_prefix)
                +"+"+(mOrderInfo.name == null ? "" : mOrderInfo.name)
                +"+"+(mOrderInfo.playDate == null ? "" : mOrderInfo.playDate)
                +"+"+(mOrderInfo.playTime == null ? "" : mOrderInfo.playTime)
                +"+"+(mOrderInfo.showRoom == null ? "" : mOrderInfo.showRoom)
                +"+"+getString(R.string.alipay_order_subject_ticket_count, mOrderInfo.count == null ? "" : mOrderInfo.count);

        order.content = mOrderInfo.name;

        // Two decimals, for example a price of 35.0 becomes "35.00".
        order.price = String.format("%.2f", price);
        // Remaining order time in whole minutes plus "m", for example 540000 ms gives "9m", so the
        // payment window follows the order countdown.
        order.time = mOrderInfo.getActiveTime() / 60000 + "m";

        pay.pay(order, new Result4Pay() {
            @Override
            public void onResultPay(String result) {
                XLog.d("alipay finish: ", result);

                Message msg = new Message();
                msg.what = ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Each call creates a new dialog; cancelProgressDlg only closes the one held in dlg.
     */
    private void showProgressDlg() {
        dlg = new ProgressDialog(this);
        dlg.setCancelable(false);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlg.setMessage("正在进行付款确认");
        dlg.show();
    }

    /**
     * Safe to call when no dialog is showing; clearing dlg allows a later showProgressDlg.
     */
    private void cancelProgressDlg() {
        if (dlg != null) {
            dlg.cancel();
            dlg = null;
        }
    }

    /**
     * Requests a UnionPay transaction number with request 606, saves the returned order time onto
     * the order, then launches the UnionPay flow, whose result arrives in onActivityResult's
     * non-member branch. An empty desc falls back to the order total followed by "元电影票".
     */
    private void unionPay(String orderno, String count, String desc) {
        String info = null;

        if (TextUtils.isEmpty(desc)) {
            info = RequestHelper.request606String(orderno, count, mOrderInfo.totalPrice + "元电影票");
        } else {
            info = RequestHelper.request606String(orderno, count, desc);
        }

        SyncRequest r = new SyncRequest(this);

        // The response is awaited here before continuing, and the caller is the click handler on
        // the UI thread.
        String tnJson = r.request(606, info);

        // An empty response ends the method silently; only a response that can't be parsed shows
        // the server-error toast.
        if (!TextUtils.isEmpty(tnJson)) {
            Result606 r606 = RequestHelper.getTnResult(tnJson);
            if (r606 != null) {
                mOrderInfo.orderTime606 = r606.ordertime;
                // The order is saved before UnionPay starts, so orderTime606 is persisted even if
                // the payment is abandoned.
                OrderPersist.saveOrder(mOrderInfo);

                WinUnionPayHelper.startPayByJAR(this, WinUnionPayHelper.getPayActivity(), null, null, r606.tn, UNION_PAY_MODEL);
            } else {
                WinToast.show(mContext, "银联服务器异常，请改用其它支付方式!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch needs a loaded order; Alipay, member card and cinephile card parse
        // totalPrice as a double, so it must be numeric text.
        switch (v.getId()) {
            case R.id.buy_alipay: {
                if (mOrderInfo != null) {
                    double totalPrice = Double.parseDouble(mOrderInfo.totalPrice);
                    aliPay(mOrderInfo.orderno603, totalPrice);

                    StatAgent.addClickEventWithPOI(this, "1608");
                }
            }
            break;
            case R.id.buy_union: {
                if (mOrderInfo != null) {
                    unionPay(mOrderInfo.orderno603, mOrderInfo.totalPrice, null);
                    StatAgent.addClickEventWithPOI(this, "1609");
                }
            }
            break;

            case R.id.buy_member: {
                if (mOrderInfo != null) {
                    double totalPrice = Double.parseDouble(mOrderInfo.totalPrice);
                    memberPay(mOrderInfo.orderno603, totalPrice);

                    StatAgent.addClickEventWithPOI(this, "1607");
                }
            }
            break;

            //权益卡
            case R.id.buy_qyk: {
                if (mOrderInfo != null) {
                    if(mOrderInfo.listGoods.size()==0){
                        double totalPrice = Double.parseDouble(mOrderInfo.totalPrice);
                        qykPay(mOrderInfo.orderno603, totalPrice,"qyk");
                    }
                    else{
                            WinToast.show(mContext, "权益卡暂不支持卖品功能,请选择其他方式支付或去掉卖品！");
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For member binding, only RESULT_OK continues; it needs data to carry "member_num", and
        // opens MemberPaymentActivity for the same order.
        if(requestCode == REQ_AUTH_MEMBERCARD_REQCODE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setClass(TicketPaymentActivity.this, MemberPaymentActivity.class);
                intent.putExtra("orderno", mOrderInfo.orderno603);
                intent.putExtra("member_num", data.getStringExtra("member_num"));
                startActivity(intent);
            }
        } else {
            // Any other request code is read as a payment result from the "pay_result" extra; a
            // null intent is ignored.
            if (data != null) {
                String msg = "";
                String str = data.getExtras().getString("pay_result");
                // "success" follows the Alipay success path without the delay: set "2", save, put
                // in LocalData, open the order view and finish.
                if (str.equalsIgnoreCase("success")) {
                    mOrderInfo.updateOrderStatus("2");
                    OrderPersist.saveOrder(mOrderInfo);

                    msg = "支付成功！";

                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }

                if (str.equalsIgnoreCase("success")) {
                    LocalData.put("ticket.buy.item", mOrderInfo);

                    Toast.makeText(TicketPaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(TicketPaymentActivity.this, TicketOrderViewActivity.class);
                    intent.putExtra("back_main", true);
                    startActivity(intent);

                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TicketPaymentActivity.this);
                    builder.setTitle("支付结果通知");
                    builder.setMessage(msg);
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    builder.create()
                            .show();
                }
            }
        }
    }
}
