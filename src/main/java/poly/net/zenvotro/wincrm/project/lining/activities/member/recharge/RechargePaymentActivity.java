/*
 * Lets a member pay for a recharge order, passed in through the launching intent, by either Alipay
 * or UnionPay. onCreate reads the order, filterPayMethod shows the allowed payment rows, and
 * onClick hands off to aliPay or unionPay. The Alipay result is posted to mHandler. On success it
 * waits five seconds behind a spinner, sets the order status to "2", saves the order through
 * RechargeOrdersDBOperator and opens RechargeOrderInfoViewActivity. UnionPay first requests a
 * transaction number, then launches the payment activity, and its outcome arrives in
 * onActivityResult, which on success follows the same save-and-open path. mOrderItem is shared by
 * every path and is changed in place before being passed on.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.libadapter.winunionpay.WinUnionPayHelper;
import net.zenvotro.winbase.pay.alipay.Result4Pay;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.alihelper.AlipayHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db.RechargeOrdersDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result606;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SyncRequest;
import poly.net.zenvotro.wincrm.project.lining.util.MemberUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * 充值支付界面
 */

public class RechargePaymentActivity extends WinStatBaseActivity
        implements View.OnClickListener {
    public static final String TAG = RechargePaymentActivity.class.getSimpleName();

    /**
     * The what value that aliPay's callback puts on its Message; mHandler acts only on this value
     * and ignores any other.
     */
    private static final int ALIPAY_FLAG = 1;
    /**
     * 银联支付模式
     */
    private static final String UNION_PAY_MODEL = "00";
    private RelativeLayout mAliBuyLayout;
    private RelativeLayout mUnionBuyLayout;
    /**
     * The order read from the "recharge_order_info" extra; onCreate finishes the activity when it
     * is null, and both success paths change its status before saving and forwarding it.
     */
    private RechargeOrderInfo mOrderItem;
    private Activity mContext;
    private TitleBarView mTitleBar;
    /**
     * Holds at most one spinner: showProgressDlg overwrites the reference and cancelProgressDlg
     * clears it, so a second cancel does nothing.
     */
    private ProgressDialog dlg;

    /**
     * Created without a Looper while the activity is being constructed, so it is bound to the
     * thread that builds the activity, and the Alipay result is handled there, where toasts and
     * dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_FLAG: {
                    // 判断resultStatus 为“9000”则代表支付成功
                    String rs = (String) msg.obj;
                    // TextUtils.equals accepts null, so a null result matches neither "9000" nor
                    // "8000" and gets the failure toast.
                    boolean isOK = TextUtils.equals(rs, "9000");
                    if (isOK) {
                        // The spinner is not cancelable, so the user cannot back out during the
                        // delayed confirmation below.
                        showProgressDlg();
                        // 延迟5秒后显示支付结果
                        ThreadUtil.getUIHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDlg();

                                // The status is set before saving so that the stored row and the
                                // order handed to the next screen carry the same value.
                                mOrderItem.setStatus("2");
                                // 更新本地数据库
                                RechargeOrdersDBOperator.getInstance(getApplicationContext()).update(mOrderItem);

                                // 支付成功了直接显示支付成功
                                Intent intent = new Intent(RechargePaymentActivity.this, RechargeOrderInfoViewActivity.class);
                                intent.putExtra("back_main", true);
                                intent.putExtra("recharge_order_info", mOrderItem);
                                startActivity(intent);
                                // Finishing here removes the payment screen from the back stack,
                                // so going back from the order view does not return to it.
                                finish();
                            }
                        }, 5 * 1000);
                    } else {
                        // For "8000" only a toast is shown; the order is neither saved nor
                        // changed, and the user stays on this screen.
                        if (TextUtils.equals(rs, "8000")) {
                            Toast.makeText(RechargePaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(RechargePaymentActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.actv_recharge_payment_layout);
        mContext = this;
        mAliBuyLayout = (RelativeLayout) findViewById(R.id.buy_alipay);
        mAliBuyLayout.setOnClickListener(this);

        mUnionBuyLayout = (RelativeLayout) findViewById(R.id.buy_union);
        mUnionBuyLayout.setOnClickListener(this);

        Intent intent;
        intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Read with the same key that both success paths use when passing the order on to
        // RechargeOrderInfoViewActivity.
        mOrderItem = (RechargeOrderInfo) intent.getSerializableExtra("recharge_order_info");

        // 订单有效性检查
        if (mOrderItem == null) {
            Toast.makeText(this, "订单无效.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (mOrderItem != null) {
                initView();
            }

            initTitleBar("充值支付");
        }
    }

    private void initView() {

        // The description row is hidden when getRechargeSuiteDesc is null or empty.
        if (TextUtils.isEmpty(mOrderItem.getRechargeSuiteDesc())) {
            findViewById(R.id.tv_desc).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
        }

        // 显示充值信息
        MemberUIUtil.fillOrderInfoView(this, mOrderItem, true);

        // 根据支付工具选择是否显示相应的支付布局
        filterPayMethod();
    }

    /**
     * 根据支付方式分支是否显示相应的支付布局
     */
    private void filterPayMethod() {
        // Only ever makes rows visible and never hides them, so a method missing from the list
        // keeps the visibility set in the layout. For example, {"ALIPAY"} matches
        // case-insensitively and shows only the Alipay row, its divider and its price, while
        // unknown names are skipped. When the array is null both rows are shown, but neither price
        // text is filled.
        String[] payMethod = mOrderItem.getArrayPayMethod();
        ImageView lineAliLayout = ((ImageView) findViewById(R.id.iv_line_alipaylayout));
        ImageView lineUnionLayout = ((ImageView) findViewById(R.id.iv_line_unionlayout));
        if (payMethod != null) {
            for (String pay : payMethod) {
                if (pay.equalsIgnoreCase("alipay")) {
                    mAliBuyLayout.setVisibility(View.VISIBLE);
                    lineAliLayout.setVisibility(View.VISIBLE);

                    // The float price becomes text by string concatenation, so 100f is shown as
                    // "100.0".
                    UIUtil.fillTextView(this, R.id.tv_recharge_total_price_alipay, mOrderItem.getPayMoney()
                            + "");
                } else if (pay.equalsIgnoreCase("unionpay")) {
                    lineUnionLayout.setVisibility(View.VISIBLE);
                    mUnionBuyLayout.setVisibility(View.VISIBLE);

                    UIUtil.fillTextView(this, R.id.tv_recharge_total_price_union, mOrderItem.getPayMoney()
                            + "");
                }
            }
        } else {
            // 如果payMethod为空, 则默认显示所有的支付工具.

            lineAliLayout.setVisibility(View.VISIBLE);
            mAliBuyLayout.setVisibility(View.VISIBLE);

            lineUnionLayout.setVisibility(View.VISIBLE);
            mUnionBuyLayout.setVisibility(View.VISIBLE);
        }
    }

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
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed to super, whose return value is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void showProgressDlg() {
        // Each call builds a new dialog and replaces the earlier reference.
        dlg = new ProgressDialog(this);
        dlg.setCancelable(false);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlg.setMessage("正在进行付款确认");
        dlg.show();
    }

    private void cancelProgressDlg() {
        if (dlg != null) {
            dlg.cancel();
            dlg = null;
        }
    }

    private void aliPay(float price) {
        XLog.d("alipay...");
        AlipayHelper pay = new AlipayHelper(this);
        // The payment string comes ready-made from the order; the result string reaches
        // onResultPay through Result4Pay.
        String info = mOrderItem.getAlipayParams();
        pay.pay(info, new Result4Pay() {
            @Override
            public void onResultPay(String result) {
                XLog.d("alipay finish: ", result);
                // Wrapped in a Message with ALIPAY_FLAG so that mHandler does the UI work instead
                // of this callback.
                Message msg = new Message();
                msg.what = ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void unionPay(String orderno, float count, String desc) {
        String info;
        // onClick always passes a null desc, so the default description is built from the amount,
        // for example 50f gives "50.0元充值金额".
        if (TextUtils.isEmpty(desc)) {
            info = RequestHelper.request606String(orderno, String.valueOf(count),
                    String.valueOf(count) + "元充值金额");
        } else {
            info = RequestHelper.request606String(orderno, String.valueOf(count), desc);
        }

        SyncRequest syncRequest = new SyncRequest(this);
        // The 606 request's return value is used directly as the JSON from which
        // RequestHelper.getTnResult extracts the transaction number r.tn.
        String tnJson = syncRequest.request(606, info);
        // A null or empty response ends the method with no message; only a response that cannot be
        // parsed shows the toast.
        if (!TextUtils.isEmpty(tnJson)) {
            Result606 r = RequestHelper.getTnResult(tnJson);
            if (r != null) {
                // r.tn and UNION_PAY_MODEL are handed to the UnionPay helper, which starts the
                // payment activity; its result comes back in onActivityResult.
                WinUnionPayHelper.startPayByJAR(this,
                        WinUnionPayHelper.getPayActivity(), null, null, r.tn, UNION_PAY_MODEL);
            } else {
                WinToast.show(mContext, "银联服务器异常，请改用其它支付方式!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each branch starts the payment only when an order exists, then records its click
            // statistic.
            case R.id.buy_alipay: {
                if (mOrderItem != null) {
                    float totalPrice = mOrderItem.getPayMoney();
                    aliPay(totalPrice);

                    // 充值支付，支付宝支付次数
                    StatAgent.addClickEventWithPOI(this, "1608");
                }
                break;
            }

            case R.id.buy_union: {
                if (mOrderItem != null) {
                    unionPay(mOrderItem.getOrderno(), mOrderItem.getPayMoney(), null);

                    // 充值支付，银联支付次数
                    StatAgent.addClickEventWithPOI(this, "1609");
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request and result code is handled here; only data carrying a "pay_result" extra
        // is read. "success" (in any case) sets status "2", saves the order, shows a toast and
        // opens the order view. "fail" and "cancel" show an alert instead.
        if (data != null) {
            final String default_tip = "支付结果通知";
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";

                mOrderItem.setStatus("2");
                // 更新本地数据库
                RechargeOrdersDBOperator.getInstance(this.getApplicationContext()).update(mOrderItem);
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";

            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }

            // Any value other than success, including one not matched above whose message stays
            // "", shows a dialog with one button and leaves the user on this screen to try again.
            if (!str.equalsIgnoreCase("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(default_tip);
                builder.setMessage(msg);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(this, RechargeOrderInfoViewActivity.class);
                intent.putExtra("recharge_order_info", mOrderItem);
                intent.putExtra("back_main", true);
                startActivity(intent);
                finish();
            }
        }
    }

}
