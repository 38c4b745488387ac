/*
 * Shows one recharge order passed in the launching Intent under "recharge_order_info". A status of
 * "1" gets the success layout with a share button, and any other status gets the failure layout
 * with a refresh button. reqCode queries the server through RequestHelper.request644 on each
 * resume while the status is "2", or when refresh is tapped and the order's cinema POI matches the
 * current one. It shows a spinner until the callback, then writes the new status into mOrderInfo,
 * the local orders database and the view, and returns the order to the caller as RESULT_OK.
 * mOrderInfo, mUser and recharge_resultlayout are set in onCreate and read by these later
 * callbacks.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberOAuth2Activity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db.RechargeOrdersDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.more.Share;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result644;
import poly.net.zenvotro.wincrm.project.lining.util.MemberUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 订单详情界面
 */
public class RechargeOrderInfoViewActivity extends WinStatBaseActivity implements OnClickListener {
    
    public static final String TAG = RechargeOrderInfoViewActivity.class.getSimpleName();
    
    /**
     * Intent extra key; when true, confirming a deletion starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP before this screen finishes.
     */
    public static final String BACK_MAIN = "back_main";
    
    private boolean mBackMain;
    
    private UserInfo mUser;
    
    /**
     * Updated in place by the query callback and then put whole into the result Intent, so the
     * caller receives the same object with only its status changed.
     */
    public RechargeOrderInfo mOrderInfo; /**订单信息**/
    
    /**
     * Overwritten in onCreate from the order status before initTitleBar reads it, so the default
     * only matters if onCreate never reaches that branch.
     */
    private boolean orderSuccessful = true;
    
    /**
     * Assigned only in initFailureView, so it refers to a view only when the failure layout was
     * inflated; a successful query hides it.
     */
    private LinearLayout recharge_resultlayout;
    
    /**
     * Holds the spinner only while a query is in flight; cancelGetCodeProgressDlg resets it to
     * null.
     */
    private ProgressDialog getCodeDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, which is why it comes before either layout is inflated
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mBackMain = getIntent().getBooleanExtra(BACK_MAIN, false);
        
        // Without the extra, the screen toasts and finishes, and none of the setup below runs.
        mOrderInfo = (RechargeOrderInfo) getIntent().getSerializableExtra("recharge_order_info");
        if (null == mOrderInfo) {
            Toast.makeText(getApplicationContext(), "订单无效", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Compared as a string ignoring case, e.g. "1" picks the success layout while "2" or
            // any other value picks the failure layout.
            if (mOrderInfo.getStatus().equalsIgnoreCase("1")) {
                orderSuccessful = true;
                setContentView(R.layout.recharge_order_success);
                initSuccessView();
            } else {
                orderSuccessful = false;
                setContentView(R.layout.recharge_order_failure);
                initFailureView();
            }
            
            // Runs after a layout is set because initTitleBar and fillOrderInfoView look up views
            // by id in whichever layout was inflated.
            mUser = UserPersist.getUser();
            initTitleBar();
            MemberUIUtil.fillOrderInfoView(this, mOrderInfo, true);
            setPageId("1010");
            
            // Default result, so leaving without a successful query reports cancel; only the query
            // callback replaces it with RESULT_OK and the updated order.
            setResult(RESULT_CANCELED);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one right after onCreate, so a status "2"
        // order is queried again each time the screen returns to the front.
        if (mOrderInfo.getStatus().equalsIgnoreCase("2"))
        {
            reqCode(); //查询接口
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * 获取失败页面
     * */
    private void initFailureView() {
        // The action block found here is the one the query callback hides once the server answers
        // successfully.
        recharge_resultlayout = (LinearLayout) findViewById(R.id.ll_order_action);
        Button orderRefreshBtn = (Button) findViewById(R.id.btn_order_refresh);
        orderRefreshBtn.setOnClickListener(this);
    }
    
    private void initSuccessView() {
        
    }
    
    private void initTitleBar() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("充值订单详情");
        titleBar.SetBackBtnVisiable(View.VISIBLE);
        titleBar.setBackTitle("返回");
        titleBar.setBackRes(R.drawable.arrow_left_white);
        titleBar.setBackListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();
            }
        });
        
        // The share button is added only for the success layout; its URL and text come from string
        // resources when tapped.
        if (orderSuccessful) {
            titleBar.setRightBtnVisiable(View.VISIBLE);
            titleBar.setRightBtnTitle("分享");
            
            getResources().getString(R.string.more_share);
            titleBar.setRightBtnListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Share.ShareParam param = new Share.ShareParam();
                    param.setUrl(getResources().getString(R.string.share_url));
                    param.setShareText(getResources().getString(R.string.more_share));
                    Share.startShare(RechargeOrderInfoViewActivity.this, param, null);
                }
            });
        }
    }
    
    private void delete() {
        // Removes the stored row keyed by order number; mOrderInfo itself is left unchanged.
        RechargeOrdersDBOperator.getInstance(getApplicationContext()).delete(mOrderInfo.getOrderno());
        UIUtil.toastLong(this, "删除成功");
    }
    
    /**
     * Because the dialog is not cancelable, only its two buttons close it: confirm deletes,
     * optionally returns to MainActivity, then finishes; cancel just dismisses.
     */
    void deleteConfirm() {
        Builder b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle("删除确认");
        b.setMessage("要删除这条订单信息吗?");
        b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                delete();
                if (mBackMain) {
                    Intent intent = new Intent(RechargeOrderInfoViewActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
        
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        b.setCancelable(false);
        b.show();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_refresh: {
                if (null != mOrderInfo) {
                    String poi = LocationHelper.getPOI(RechargeOrderInfoViewActivity.this);
                    // Refresh is allowed only when the order's cinema POI equals the current POI
                    // ignoring case; otherwise a dialog is shown whose OK button finishes this
                    // screen.
                    if (mOrderInfo.getCinemaPOI().equalsIgnoreCase(poi)) {
                        reqCode();
                    } else {
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Builder dialog = new AlertDialog.Builder(RechargeOrderInfoViewActivity.this);
                                dialog.setMessage("该订单所属影院与当前影院不符，请切换影院继续支付！");
                                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                dialog.create().show();
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * 查询充值订单状态
     */
    private void reqCode() {
        
        // An empty order number per Util.notEmpty skips the query entirely, so no spinner appears.
        if (Util.notEmpty(mOrderInfo.getOrderno())) {
            // The spinner is not cancelable, so it stays up until the callback calls
            // cancelGetCodeProgressDlg.
            showGetCodeProgressDlg();
            RequestHelper.request644(
                new RequestHelper.OnResult() {
                    
                    @Override
                    public void onResult(int type, Object r) {
                        try {
                            // Dismissed first, before the cast and result handling, so the spinner
                            // is gone even if a later step throws into the catch below.
                            cancelGetCodeProgressDlg();
                            Result644 result = (Result644) r;
                            if (result.success) {
                                recharge_resultlayout.setVisibility(View.GONE);
                                // Takes the first order of the returned list and copies only its
                                // status into the current order, keeping the other fields already
                                // shown.
                                RechargeOrderInfo newOrderInfo = result.orders.get(0);
                                mOrderInfo.setStatus(newOrderInfo.getStatus());
                                Intent data = new Intent();
                                data.putExtra("recharge_order_info", mOrderInfo);
                                setResult(RESULT_OK, data);
                                
                                RechargeOrdersDBOperator.getInstance(getApplicationContext()).update(mOrderInfo);
                                
                                MemberUIUtil.fillOrderInfoView(RechargeOrderInfoViewActivity.this,
                                        mOrderInfo,
                                        true);
                                
                                // The rebind prompt appears only when member info is returned and
                                // its balance is empty; a null memberInfo gives no prompt.
                                if (result.memberInfo != null) {
                                    if (TextUtils.isEmpty(result.memberInfo.balance)) {
                                        showRefresh634FailedDialog();
                                    }
                                }
                            }
                            
                        } catch (Exception e) {
                            // Any failure, such as a bad cast or an empty order list, is only
                            // printed, leaving the view and the activity result as they were.
                            e.printStackTrace();
                        }
                        
                    }
                },
                mUser.getId(),
                mOrderInfo.getMemberCardNo(),
                MemberPersist.getAccessTokenByCardNO(mOrderInfo.getMemberCardNo(), false),
                mOrderInfo.getOrderno(), StatusjsonArray());
            
        }
    }
    
    /**
     * Returns a new empty JSONArray on each call; it is passed as the last argument of request644.
     */
    private JSONArray StatusjsonArray() {
        JSONArray orderstatus = new JSONArray();
        return orderstatus;
    }
    
    private void showRefresh634FailedDialog() {
        // The OK button opens MemberOAuth2Activity with the card number and the password stored
        // for that card, under REQ_AUTH_MEMBERCARD_REQCODE; the cancel button only dismisses.
        final WinCrmDialog dlg = new WinCrmDialog(RechargeOrderInfoViewActivity.this, 2);
        dlg.setMessage("您需要重新绑定会员卡后重试");
        dlg.setOkBtnTitle("确定");
        dlg.setCancelBtnTitle("取消");
        dlg.setButtonOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent();
                intent.setClass(RechargeOrderInfoViewActivity.this, MemberOAuth2Activity.class);
                intent.putExtra("member_num", mOrderInfo.getMemberCardNo());
                intent.putExtra("member_pwd", MemberPersist.getAccessPwdByCardNO(mOrderInfo.getMemberCardNo()));
                startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
            }
        }, new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
        
    }
    
    private void showGetCodeProgressDlg() {
        getCodeDialog = new ProgressDialog(this);
        getCodeDialog.setCancelable(false);
        getCodeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getCodeDialog.setMessage("正在获取充值状态...，请稍候");
        getCodeDialog.show();
    }
    
    private void cancelGetCodeProgressDlg() {
        // The null check makes a second call do nothing once the dialog has been cancelled and
        // cleared.
        if (getCodeDialog != null) {
            getCodeDialog.cancel();
            getCodeDialog = null;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() first, and then the default key handling still
        // runs by falling through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 点击回退按钮
     */
    private void back() {
        if (mBackMain) {
        }
        finish();
    }
    
    /**
     * Request code used when the rebind dialog starts MemberOAuth2Activity for a result.
     */
    public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
}
