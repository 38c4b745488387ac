/*
 * Shows one ticket order taken from LocalData under "ticket.buy.item". An order with status "2"
 * gets a success layout and every other status gets a failure layout. On the success path it shows
 * goods and ticket codes and draws a QR bitmap from the ticket code parts. Whenever the order
 * still lacks a ticket code, it calls request604 on each resume and then saves and redraws the
 * order. On the failure path it offers pay, cancel (request637) and delete. The back_main extra
 * decides whether leaving returns to MainActivity with CLEAR_TOP, and whether order details are
 * filled in onCreate or only after a successful code request.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.EncodeHintType;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winscanner.utils.QRCodeHelper;

import org.json.JSONException;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponDetailActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponInTicketView;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db.CouponDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.more.Share;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result604;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result637;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.TicketUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

/**
 * The activity is its own click listener, so pay, cancel and get-code buttons from both layouts
 * all arrive at the single onClick switch.
 */
public class TicketOrderViewActivity extends WinStatBaseActivity implements View.OnClickListener {
    /**
     * Boolean intent extra key. When true, leaving this screen restarts MainActivity with
     * CLEAR_TOP, and order details are filled only in the request604 callback instead of in
     * onCreate.
     */
    public static final String BACK_MAIN = "back_main";
    public final static String TAG = TicketOrderViewActivity.class.getSimpleName();
    public Activity mContext;

    private boolean mBackMain;

    /**
     * Static nested holder of order display values as public fields, all Strings except two flags,
     * with no logic of its own.
     */
    static class Item {
        public String image;
        public String name;
        public boolean isBargain;
        public boolean isTicket;
        public String date;
        public String time;
        public String seat;
        public String price;
        public String nomemberfee;
        public String memberfee;
        public String num;
        public String totalPrice;
        public String id;
        public String ticketType;
        public String orderStatus;
        public String bargainPrice;
        public String showRoom;
        public String showLan;
        public String showType;
        public String orderCode;
    }

    /**
     * View-timing stat event built in onCreate with object id "1603". Its start time is set in
     * onResume; its end time is set and the event recorded in onPause.
     */
    private WinStatEvent mEvent;
    View mainView;
    /**
     * Order read from LocalData. The request604 callback changes it in place (status and codes)
     * and saves it through OrderPersist.
     */
    public FilmOrderInfo mOrderInfo;

    /**
     * True only when the status was "2" at creation. It picks the layout and the title bar's right
     * button, and decides whether onResume asks for codes.
     */
    private boolean orderSuccessful = true;

    private Button mGetCodeBTN;
    private TextView mFilmCode1TV;
    private TextView mFilmCode2TV;
    private TextView mGoodsCode1TV;
    private TextView mGoodsCode2TV;

    /**
     * These code views exist only in the success layout and are assigned in initSuccessView, so
     * refreshCode must not run before that.
     */
    private RelativeLayout mQRCodeLayout;
    private ImageView mQRCodeIV;

    private LinearLayout mCodeTicketsLayout;
    private LinearLayout mCodeGoodsLayout;
    private LinearLayout mGetCodeLayout;


    /**
     * Copy of the order status taken at creation. It is not updated when the request604 callback
     * sets the order to "2".
     */
    private String orderStatus;
    private ProgressDialog orderCancelDialog = null;
    /**
     * Besides showing progress, a non-null getCodeDialog marks a request604 call as pending;
     * cancelGetCodeProgressDlg sets it back to null in the callback.
     */
    private ProgressDialog getCodeDialog = null;
    private CouponInTicketView mCouponView;
    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects feature requests once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        mBackMain = getIntent().getBooleanExtra(BACK_MAIN, false);
        // The order travels through LocalData rather than the intent; a missing entry closes the
        // activity at once.
        mOrderInfo = (FilmOrderInfo) LocalData.get("ticket.buy.item");
        user = UserPersist.getUser();
        LocalData.remove("order.info.deletable");

        if (mOrderInfo == null) {
            XLog.e("TicketOrderResultActivity", "orderInfo is null!");
            finish();
        } else {

            try {
                // A JSONException here only prints a stack trace; the screen still builds.
                XLog.d("订单信息:", mOrderInfo.toJSONObject().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            orderStatus = mOrderInfo.orderStatus;

            // "2".equals also copes with a null status, which falls through to the failure layout.
            if ("2".equals(orderStatus)) {
                orderSuccessful = true;
                setContentView(R.layout.ticket_order_success);
                initSuccessView();
                refreshCode();
            } else {
                orderSuccessful = false;
                setContentView(R.layout.ticket_order_failure);
                initFailureView();
            }

            // Runs after setContentView because it looks up title_bar in whichever layout was
            // chosen and reads orderSuccessful.
            initTitleBar();

            // Without BACK_MAIN the details are filled now; with it they wait for a successful
            // request604 result.
            if (!mBackMain) {

                // Ticket type "3" passes true as the fourth argument of fillOrderInfoView; every
                // other type passes false.
                if (mOrderInfo.ticketType.equals("3")) {
                    TicketUIUtil.fillOrderInfoView(this, mOrderInfo, true, true, "");
                } else {
                    TicketUIUtil.fillOrderInfoView(this, mOrderInfo, true, false, "");
                }

                // The original price is marketprice times count, formatted to two decimals. For
                // example, "35" and "2" give "70.00". Only the exact string "0" suppresses the
                // line.
                if (!mOrderInfo.marketprice.equals("0")){
                    UIUtil.fillTextView(this, R.id.tv_ticket_costprice, "(原价"+ new DecimalFormat("0.00").format(Double.valueOf(mOrderInfo.marketprice) * Double.valueOf(mOrderInfo.count))+"元)");
                }
            }

            // The view event and the click event share id "1603", and both use an empty
            // description when the name is null.
            mEvent = new WinStatEvent(1);
            mEvent.setObjId("1603");
            mEvent.setDescription((mOrderInfo.name != null) ? mOrderInfo.name : "");
            mEvent.setExtras(StatAgent.getPOIObject(this).toString());
            StatAgent.addClickEventWithPOI(this, "1603", (mOrderInfo.name != null) ? mOrderInfo.name : "");
            setPageId("1009");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onViewShow();

        // Because this runs on every resume, returning from another screen retries fetching codes,
        // subject to the guards inside reqCode.
        if (orderSuccessful)
            reqCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onViewHide();
    }

    /**
     * Paired with onViewHide, so each visible spell between resume and pause yields one timed view
     * event.
     */
    private void onViewShow() {
        mEvent.setEventStartTime(System.currentTimeMillis());
    }

    private void onViewHide() {
        mEvent.setEventEndTime(System.currentTimeMillis());
        WinStatUtils.AddViewEvent(this, mEvent);
    }

    /**
     * Fills the failure layout and wires the pay and cancel buttons to onClick.
     */
    private void initFailureView() {

        LinearLayout ordernoLayout = (LinearLayout) findViewById(R.id.ll_ticket_orderno);
        LinearLayout ticketTipsLayout = (LinearLayout) findViewById(R.id.ll_ticket_tips);
        LinearLayout orderActionLayout = (LinearLayout) findViewById(R.id.ll_order_action);

        String promot= getResources().getString(R.string.timeoutpromotone);

        UIUtil.fillTextView(this,R.id.timepromot, promot);

        TextView orderNoTV = (TextView) findViewById(R.id.ticket_order_no);
        orderNoTV.setText(mOrderInfo.orderno603);

        Button orderPayBtn = (Button) findViewById(R.id.btn_order_pay);
        orderPayBtn.setOnClickListener(this);

        Button orderCancelBtn = (Button) findViewById(R.id.btn_order_cancel);
        orderCancelBtn.setOnClickListener(this);

        TextView orderStatusTV = (TextView) findViewById(R.id.ticket_order_status);

        // Status "0" hides the order number and shows the pay/cancel actions and tips. Status "4"
        // shows only the order number. Any other status keeps the visibilities from the layout
        // XML.
        if (!Util.isEmpty(orderStatus)) {
            if (orderStatus.equals("0")) {
                orderStatusTV.setText("未付款");
                ordernoLayout.setVisibility(View.GONE);
                orderActionLayout.setVisibility(View.VISIBLE);
                ticketTipsLayout.setVisibility(View.VISIBLE);
            }else if(orderStatus.equals("4")) {
                orderStatusTV.setText("无效订单");
                ordernoLayout.setVisibility(View.VISIBLE);
                orderActionLayout.setVisibility(View.GONE);
                ticketTipsLayout.setVisibility(View.GONE);
                
            }
        }
    }

    private void initSuccessView() {

        mFilmCode1TV = (TextView) findViewById(R.id.tv_film_code1);
        mFilmCode2TV = (TextView) findViewById(R.id.tv_film_code2);

        mGoodsCode1TV = (TextView) findViewById(R.id.tv_goods_code1);
        mGoodsCode2TV = (TextView) findViewById(R.id.tv_goods_code2);

        mCodeTicketsLayout = (LinearLayout) findViewById(R.id.llyt_code_tickets);
        mCodeGoodsLayout = (LinearLayout) findViewById(R.id.llyt_code_goods);
        mGetCodeLayout = (LinearLayout) findViewById(R.id.llyt_getcode);

        mGetCodeBTN = (Button) findViewById(R.id.btn_getcode);
        mGetCodeBTN.setOnClickListener(this);

        mQRCodeLayout = (RelativeLayout) findViewById(R.id.rlyt_qrcode);
        mQRCodeIV = (ImageView) findViewById(R.id.iv_qrcode);
    	mCouponView = (CouponInTicketView) findViewById(R.id.coupon_in_ticket);
    }

    /**
     * The local refreshCode flag stays true only while both goodsCode and orderCode are empty. In
     * that case both code sections are hidden and the get-code button layout is shown instead.
     */
    private void refreshCode() {
        boolean refreshCode = true;
        String goodsCode = mOrderInfo.goodsCode;
        if (Util.isEmpty(goodsCode)) {
            mCodeGoodsLayout.setVisibility(View.GONE);

        } else {
            mCodeGoodsLayout.setVisibility(View.VISIBLE);
            mGetCodeLayout.setVisibility(View.GONE);
            refreshCode = false;

            // Codes are comma separated: the first part is shown as the serial number and the
            // second as the verification code. The second view is hidden when that part is missing
            // or empty.
            String[] goodscodes = goodsCode.split(",");
            if (!Util.isEmpty(goodscodes[0]))
                mGoodsCode1TV.setText("序列号：" + goodscodes[0]);

            if ((goodscodes.length > 1) && !Util.isEmpty(goodscodes[1]))
                mGoodsCode2TV.setText("验证码：" + goodscodes[1]);
            else
                mGoodsCode2TV.setVisibility(View.GONE);
        }

        String orderCode = mOrderInfo.orderCode;
        if (Util.isEmpty(orderCode)) {
            mCodeTicketsLayout.setVisibility(View.GONE);

        } else {
            mCodeTicketsLayout.setVisibility(View.VISIBLE);
            mQRCodeLayout.setVisibility(View.VISIBLE);
            mGetCodeLayout.setVisibility(View.GONE);
            refreshCode = false;

            // The QR content is the parts joined without the comma. For example, "12345,678" shows
            // both lines and encodes "12345678", while "12345" alone hides the second line and
            // encodes "12345".
            String[] ordercodes = orderCode.split(",");
            String qrcode = "";

            if (!Util.isEmpty(ordercodes[0])) {
                mFilmCode1TV.setText("序列号：" + ordercodes[0]);
                qrcode += ordercodes[0];
            }

            if ((ordercodes.length > 1) && !Util.isEmpty(ordercodes[1])) {
                mFilmCode2TV.setText("验证码：" + ordercodes[1]);
                qrcode += ordercodes[1];
            }else
                mFilmCode2TV.setVisibility(View.GONE);

            // The ZXing MARGIN hint of 0 drops the quiet-zone border, so the code fills the 200 by
            // 200 bitmap.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.MARGIN, 0);
            Bitmap bitmap = QRCodeHelper.createQRBitmap(qrcode, 200, 200, 0, 0, hints);
            mQRCodeIV.setImageBitmap(bitmap);
        }

        if (refreshCode) {
            mCodeGoodsLayout.setVisibility(View.GONE);
            mCodeTicketsLayout.setVisibility(View.GONE);
            mGetCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back button goes through back(), like the hardware back key. The right button is Share
     * on the success layout and Delete on the failure layout.
     */
    private void initTitleBar() {
        TitleBarView bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle("订单详情");
        bar.SetBackBtnVisiable(View.VISIBLE);
        bar.setBackTitle("返回");
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        if (orderSuccessful) {
            bar.setRightBtnVisiable(View.VISIBLE);
            bar.setRightBtnTitle("分享");
            bar.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share content comes from the share_url and more_share string resources.
                    Share.ShareParam param = new Share.ShareParam();
                    param.setUrl(TicketOrderViewActivity.this.getResources().getString(R.string.share_url));
                    param.setShareText(TicketOrderViewActivity.this.getResources().getString(R.string.more_share));
                    Share.startShare(TicketOrderViewActivity.this, param, null);
                }
            });
        } else {
            bar.setRightBtnVisiable(View.VISIBLE);
            bar.setRightBtnTitle("删除");
            bar.setRightBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteConfirm();
                }
            });
        }
    }

    /**
     * Removes the saved order by orderno603 and shows a toast; closing the screen is left to the
     * caller.
     */
    private void delete() {
        OrderPersist.delete(mOrderInfo.orderno603);
        UIUtil.toastLong(this, "删除成功");
    }

    /**
     * Not cancelable, so only the two buttons close the dialog. Confirm deletes the order and,
     * like back(), reopens MainActivity when BACK_MAIN is set, then finishes.
     */
    private void deleteConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("删除确认");
        builder.setMessage("要删除这条订单信息吗?");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                TicketOrderViewActivity.this.delete();
                if (mBackMain) {
                    Intent intent = new Intent(TicketOrderViewActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Payment continues only when the order's POI equals the current POI from
            // LocationHelper. It then opens TicketPaymentActivity with the order number and closes
            // this screen.
            case R.id.btn_order_pay:
                if(mOrderInfo !=null){
                    if (mOrderInfo.poi.equals(LocationHelper.getPOI(this))) {
                        Intent intent = new Intent();
                        intent.putExtra("orderno", mOrderInfo.orderno603);
                        intent.setClass(this, TicketPaymentActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // On a mismatch the dialog's only button closes this screen without
                        // paying.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                //显示切换影院支付
                                AlertDialog.Builder dialog = new AlertDialog.Builder(TicketOrderViewActivity.this);
                                dialog.setMessage("该订单所属影院与当前影院不符，请切换影院继续支付！");
                                dialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                TicketOrderViewActivity.this.finish();
                                            }
                                        });
                                dialog.create().show();
                            }
                        });
                    }
                }
                break;
            // The spinner blocks input until request637 answers. On success, the local order is
            // deleted and the screen closed only when the returned status is "1". A success with
            // any other status leaves the screen as it is with no message, and a failure shows a
            // short retry toast.
            case R.id.btn_order_cancel:
                showOrderCancelProgressDlg();
                RequestHelper.request637(new RequestHelper.OnResult() {

                    @Override
                    public void onResult(int statusCode, Object result) {
                        cancelOrderCancelProgressDlg();

                        Result637 r = (Result637) result;

                        if (r.success) {
                            if (!Util.isEmpty(r.orderStatus) && r.orderStatus.equals("1")) {
                                OrderPersist.delete(mOrderInfo.orderno603);
                                finish();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "订单取消失败, 请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, mOrderInfo.orderno603);
                break;
            // Uses the same guarded path as onResume, so a tap during a pending request does
            // nothing.
            case R.id.btn_getcode:
                reqCode();

                break;
        }
    }

    /**
     * The callback clears the progress dialog first, which also re-enables later calls.
     */
    private void reqCode() {

        // Requests codes only for an order that has a number but no ticket code yet, and only when
        // no code request is already pending. goodsCode is not checked, so an order with goods
        // codes but no ticket code still asks.
        if (getCodeDialog == null && Util.notEmpty(mOrderInfo.orderno603) && Util.isEmpty(mOrderInfo.orderCode)) {
            showGetCodeProgressDlg();
            // An empty user id is sent when no user is stored; the order number and mobile come
            // from the order.
            String userId = (user == null) ? "" : user.getId();
            RequestHelper.request604(new RequestHelper.OnResult() {

                @Override
                public void onResult(int statusCode, Object result) {
                    cancelGetCodeProgressDlg();

                    Result604 r = (Result604) result;
                    if (r.success) {
                        // On success the status is forced to "2", the order is updated from the
                        // result and saved, then refreshCode redraws the code sections. Once the
                        // update fills orderCode, the guard above stops further requests.
                        mOrderInfo.orderStatus = "2";
                        mOrderInfo.updateByResult604(r);
                        OrderPersist.saveOrder(mOrderInfo);
                        refreshCode();
                        // Promotion JSON is passed to CouponDBOperator with the user id (empty
                        // when no user) and the server time.
                        if (!TextUtils.isEmpty(r.promoteinfoJSON)) {
                            CouponDBOperator.getInstance(getApplicationContext())
                                    .processOrderPromoteInfos(user == null ? "" : user.getId(), r.servertime,
                                            r.promoteinfoJSON);
                        }

                        // The BACK_MAIN path fills order details here, after the status update,
                        // because onCreate skipped them.
                        if (mBackMain) {


                            if (mOrderInfo.ticketType.equals("3")) {
                                TicketUIUtil.fillOrderInfoView(TicketOrderViewActivity.this, mOrderInfo, true, true, "");
                            }else{
                                TicketUIUtil.fillOrderInfoView(TicketOrderViewActivity.this, mOrderInfo, true, false, "");
                            }

                            if (!mOrderInfo.marketprice.equals("0")){
                                UIUtil.fillTextView(TicketOrderViewActivity.this, R.id.tv_ticket_costprice, "(原价"+ new DecimalFormat("0.00").format(Double.valueOf(mOrderInfo.marketprice) * Double.valueOf(mOrderInfo.count))+"元)");
                            }
                        }
                    } else {
                        // A failure shows "(errCode)errMsg" only when errMsg is non-empty; for
                        // example, code 5 with message "x" shows "(5)x". Otherwise it stays
                        // silent.
                        if (!Util.isEmpty(r.errMsg))
                            WinToast.show(mContext, "(" + r.errCode + ")" + r.errMsg);
                    }


                }
            }, userId, mOrderInfo.orderno603, mOrderInfo.mobile);
        }
    }

    /**
     * Only the first coupon is used, so the list must hold at least one entry or get(0) throws.
     * The OK button opens CouponDetailActivity with that coupon.
     */
    private void showCouponDialog(List<CouponInfo> couponInfoList) {
        final CouponInfo info = couponInfoList.get(0);
    	WinCrmDialog couponDlg = new WinCrmDialog(mContext, 2);
    	couponDlg.setTitle("提示");
        couponDlg.setMessage("恭喜您获得礼品兑换劵一张,请到我的优惠卷中查看！");
        couponDlg.setOkBtnTitle("立即查看");
        couponDlg.setCancelBtnTitle("取消");
        couponDlg.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketOrderViewActivity.this, CouponDetailActivity.class);
                intent.putExtra("coupon_info", info);
                startActivity(intent);
            }
        });
        couponDlg.show();
    }

    /**
     * A new dialog is built on every call; cancelOrderCancelProgressDlg closes it and clears the
     * field.
     */
    private void showOrderCancelProgressDlg() {
        orderCancelDialog = new ProgressDialog(this);
        orderCancelDialog.setCancelable(false);
        orderCancelDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        orderCancelDialog.setMessage("正在取消订单...，请稍候");

        orderCancelDialog.show();
    }

    /**
     * The null check and reset make repeated calls harmless.
     */
    private void cancelOrderCancelProgressDlg() {
        if (orderCancelDialog != null) {
            orderCancelDialog.cancel();
            orderCancelDialog = null;
        }
    }

    private void showGetCodeProgressDlg() {
        getCodeDialog = new ProgressDialog(this);
        getCodeDialog.setCancelable(false);
        getCodeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getCodeDialog.setMessage("正在获取取票码...，请稍候");

        getCodeDialog.show();
    }

    private void cancelGetCodeProgressDlg() {
        if (getCodeDialog != null) {
            getCodeDialog.cancel();
            getCodeDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs back() and is then still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * With BACK_MAIN, CLEAR_TOP removes activities stacked above an existing MainActivity. This
     * screen finishes in both cases.
     */
    private void back() {
        if (mBackMain) {
            Intent intent = new Intent(TicketOrderViewActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
    
    /**
     * Does nothing for a null or empty list. Otherwise it shows the first coupon in mCouponView,
     * which exists only in the success layout.
     */
    private void refreshPromoteInfos(List<CouponInfo> couponInfos) {
    	if (couponInfos == null || couponInfos.isEmpty()) {
    		return;
    	}
		final CouponInfo info = couponInfos.get(0);
		mCouponView.setCouponInfo(info);
		mCouponView.setJumpOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Tapping hides the coupon view before opening CouponDetailActivity with the
			    // partner name, partner URL and coupon.
			    mCouponView.setVisibility(View.GONE);
				Intent intent = new Intent(TicketOrderViewActivity.this, CouponDetailActivity.class);
				intent.putExtra("title_extra", info.getPartnerName());
				intent.putExtra("web_url_extra", info.getPartnerWebUrl());  
				intent.putExtra("coupon_info", info);
				startActivity(intent);
				
			}
		});
		mCouponView.setVisibility(View.VISIBLE);
	}
}
