/*
 * Runs the checkout screen that pays a ticket order with a member card, with Alipay and UnionPay
 * offered beside it. onCreate loads the stored order and member record from the intent's order
 * number and card number. Each onResume asks the ticket platform for the member price: request 656
 * when the cinema's platformtype is "2", request 635 otherwise. The reply callbacks fill the price
 * views and pick the pay or refresh button by comparing the card balance with the total. The pay
 * button then sends 636 or 657, depending on which reply is held, while a one-second timer counts
 * down the order's remaining time.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.libadapter.winunionpay.WinUnionPayHelper;
import net.zenvotro.winbase.pay.alipay.Result4Pay;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.alihelper.AlipayHelper;
import poly.net.zenvotro.wincrm.component.alihelper.OrderInfo;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderViewActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketPaymentActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result606;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result634;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result635;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result636;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result656;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result657;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.SyncRequest;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.TicketUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;

public class MemberPaymentActivity extends WinStatBaseActivity implements
		View.OnClickListener {
	View mainView;

	private TextView mTvBalanceNotEnoughTip;
	private TextView mTvBalanceRefreshTip;
	private RelativeLayout mAlipay;
	private RelativeLayout mUnion;
	private LinearLayout memberPay;
	private Button mBtnPay;
	private Button mBtnRefresh;
	private FilmOrderInfo mOrderInfo;
	private ProgressDialog mDlg635 = null;
	private ProgressDialog mDlg634 = null;
	private TextView mAliPrice;
	private TextView mAliNofeePrice;
	private TextView mAliSeverfeePrice;
	private TextView mUnionPrice;
	private LinearLayout mLymk;
	private TextView mTymk;
	/**
	 * Provisional total set by initView: the order total plus a single service fee. For example,
	 * "70" plus "3" gives 73.0, shown as "¥73.0".
	 */
	private Double price;
	private TextView tv_qyk;
	private LinearLayout ll_yue;
	private static final int ALIPAY_FLAG = 1;
	private MemberInfo mMemberInfo;
	private String orderno;
	/**
	 * Platform total plus the service fee for every seat, written by refreshMemberInfo or
	 * refreshsfcMemberInfo. It is 0 until a reply arrives. Alipay charges this amount, and it
	 * becomes the order total after a successful 636 or 657.
	 */
	private double memberTotalPrice;
	/**
	 * Intent extra checked in onStart; only "qyk2mem" and "mem2qyk" change anything.
	 */
	private String type;

	/**
	 * Receives the Alipay result sent from the payment callback, so the toasts, dialogs and
	 * activity switch run on this handler's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_FLAG: {
				String resultStatus = (String) msg.obj;
				// "9000" is the only status that marks the order paid. "8000" only shows a pending
				// message, and every other value, null included, shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					show635ProgressDlg();

					// After 5000 ms the spinner closes and the order is marked status "2",
					// ticketType "3". It is saved and stored under "ticket.buy.item" for the order
					// view, and this screen finishes.
					ThreadUtil.getUIHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							cancel635ProgressDlg();

							mOrderInfo.updateOrderStatus("2");
							mOrderInfo.ticketType = "3";
							OrderPersist.saveOrder(mOrderInfo);
							LocalData.put("ticket.buy.item", mOrderInfo);
							Intent intent = new Intent(
									MemberPaymentActivity.this,
									TicketOrderViewActivity.class);
							intent.putExtra("back_main", true);
							startActivity(intent);
							finish();
						}
					}, 5000);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MemberPaymentActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MemberPaymentActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// 会员卡和票务平台交互
	RequestHelper.OnResult callback656 = new RequestHelper.OnResult() {
		// Handles the 656 reply. The UI work is posted with runOnUiThread, so it runs on the main
		// thread whatever thread delivers the reply.
		@Override
		public void onResult(int type, Object data) {
			// The spinner is closed before the reply is examined, so both branches start with no
			// dialog, and a retry shows a fresh one.
			cancel635ProgressDlg();

			mResult656 = (Result656) data;
			// On success the 656 prices fill the views and decide between the pay and refresh
			// buttons. The failure branch reads errCode and errMsg from this same held reply.
			if (mResult656 != null && mResult656.success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						refreshsfcMemberInfo();// 刷新界面

						showPaybtOrRefreshBt();

					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 311700: 需要重新绑定会员卡
						if (mResult656.errCode == 311700) {
							showObtainAcessTokenDialog();
						} else {

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MemberPaymentActivity.this);
							dialog.setMessage("票务平台出错，无法获取会员卡信息:"
									+ mResult656.errMsg);
							dialog.setCancelable(false);
							dialog.setPositiveButton("再试一次",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dlg, int which) {
											show635ProgressDlg();
											// Retries with the same arguments onResume uses and
											// with callback656 itself, so each failure returns to
											// this dialog until a success or a cancel.
											RequestHelper
													.request656(
															callback656,
															mCardNo,
															MemberPersist.getSfcMemPwd(mCardNo),
															orderno,
															WinBase.getGroupString(),
															poi); // 再试一次656操作
										}
									});
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dlg, int which) {
											// Cancelling gives up on payment and closes the
											// screen.
											finish();
										}
									});
							dialog.create().show();
						}
					}
				});
			}
		}
	};

	/**
	 * Last 656 reply. onResume sends the request again only while this is null or unsuccessful.
	 */
	private Result656 mResult656;

	private Result635 mResult635;

	/**
	 * Handles the 635 reply the same way as callback656. On success it also copies goodsDiscount
	 * into the order.
	 */
	RequestHelper.OnResult callback635 = new RequestHelper.OnResult() {
		@Override
		public void onResult(int type, Object data) {
			cancel635ProgressDlg();

			mResult635 = (Result635) data;
			if (mResult635 != null && mResult635.success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						refreshMemberInfo();// 刷新界面
						mOrderInfo.goodsDiscount = mResult635.goodsDiscount;

						// For cards without online pay ("1"), the balance decides which button
						// shows. Otherwise those buttons are hidden by initQyk, and the order
						// total is replaced instead.
						if (!("1".equals(mMemberInfo.canbuywithonlinepay))) {
							showPaybtOrRefreshBt();
						} else {
							if (mResult635 != null) {
								// unionPay is given mOrderInfo.totalPrice as its amount, so this
								// overwrite makes UnionPay charge the member total. For example,
								// 76.0 becomes "76.0".
								mOrderInfo.totalPrice = memberTotalPrice + "";
							}

						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 311700: 需要重新绑定会员卡
						if (mResult635.errCode == 311700) {
							showObtainAcessTokenDialog();
						} else {

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MemberPaymentActivity.this);
							dialog.setMessage("票务平台出错，无法获取会员卡信息:"
									+ mResult635.errMsg);
							dialog.setCancelable(false);
							dialog.setPositiveButton("再试一次",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dlg, int which) {
											show635ProgressDlg();
											RequestHelper.request635(
													callback635, orderno,
													mCardNo); // 再试一次635操作
										}
									});
							dialog.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dlg, int which) {
											finish();
										}
									});
							dialog.create().show();
						}
					}
				});
			}
		}
	};

	/**
	 * Milliseconds the last timer tick spent working. It is subtracted from the next delay so
	 * ticks stay about a second apart: a 20 ms tick is followed after 980 ms.
	 */
	long delta = 0;
	private TitleBarView mTitleBar;
	private Activity mContext;
	private String mCardNo;
	private Cinema cinema;
	private String poi;

	/**
	 * Timer tick. It posts itself again only while time remains and the title bar exists. Once the
	 * time runs out it stops, and it shows the expiry dialog only for an order still in status
	 * "0".
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			long bt = System.currentTimeMillis();

			if (mOrderInfo == null)
				return;
			// getActiveTime is in milliseconds; 125000 becomes 125 seconds for the countdown text.
			long leftTime = mOrderInfo.getActiveTime() / 1000;
			if (leftTime > 0) {
				if (mTitleBar != null) {
					mTitleBar.setRightBtnVisiable(View.VISIBLE);
					mTitleBar
							.setRightBtnTitle(TicketPaymentActivity
									.formatLeftTime(mOrderInfo.getActiveTime() / 1000));

					startTimerRefresh();
				}
			} else {
				// The isFinishing check keeps the dialog from opening over an activity that is
				// already closing.
				if (mOrderInfo.orderStatus.equals("0") && !isFinishing()) {
					new AlertDialog.Builder(MemberPaymentActivity.this)
							.setMessage("订单已失效, 请重新下单进行购买！")
							.setCancelable(false)
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent tv = new Intent(
													MemberPaymentActivity.this,
													MainActivity.class);
											// CLEAR_TOP brings an existing MainActivity forward
											// and removes the activities above it; goBack then
											// finishes this one as well.
											tv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(tv);
											goBack();
										}
									}).create().show();
				}
			}

			long et = System.currentTimeMillis();
			delta = et - bt;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_payment_layout);
		mContext = this;

		// This POI selects the cinema and the stored member record, and it is sent with requests
		// 656 and 657.
		poi = LocationHelper
				.getPOI(mContext);
		cinema = CinemaManager.getInstance().getCinema(poi);

		Intent intent = getIntent();
		if (null != intent) {
			orderno = intent.getStringExtra("orderno");
			type = intent.getStringExtra("type");

		}

		mainView = findViewById(R.id.view_ticket_order_detail);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
		mTvBalanceNotEnoughTip = (TextView) findViewById(R.id.balance_notenough);
		mTvBalanceRefreshTip = (TextView) findViewById(R.id.balance_refresh);

		mUnion = (RelativeLayout) findViewById(R.id.buy_union);
		memberPay = (LinearLayout) findViewById(R.id.member_pay);

		mAlipay = (RelativeLayout) findViewById(R.id.buy_alipay);

		tv_qyk = (TextView) findViewById(R.id.tv_totalprice_label);
		ll_yue = (LinearLayout) findViewById(R.id.huiyuan_yue);
		mAliPrice = (TextView) findViewById(R.id.tv_ticket_total_price_alipay);
		mAliNofeePrice = (TextView) findViewById(R.id.tv_ticket_price_alipay);
		mAliSeverfeePrice = (TextView) findViewById(R.id.servefee_alipay);
		mUnionPrice = (TextView) findViewById(R.id.tv_ticket_total_price_union);
		mTymk = (TextView) findViewById(R.id.tv_ymk_num);
		mLymk = (LinearLayout) findViewById(R.id.ll_ymk_num);

		// Pay stays disabled until showBalanceEnough enables it after a price reply.
		mBtnPay.setEnabled(false);
		mBtnPay.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);

		// Without an order number mOrderInfo stays null. initView then uses the fallback title,
		// and the payment clicks do nothing.
		if(!Util.isEmpty(orderno))
			mOrderInfo = OrderPersist.getOrder(orderno);

		mCardNo = getIntent().getStringExtra("member_num");

		if (!Util.isEmpty(mCardNo))
			mMemberInfo = MemberPersist.getMemberInfo(LocationHelper.getPOI(this),mCardNo);

		// Cards that can buy with online pay ("1") get the Alipay-oriented layout instead of the
		// balance layout.
		if (mMemberInfo != null && "1".equals(mMemberInfo.canbuywithonlinepay)) {
			initQyk();
		} // 根据是否支持影迷卡支付，对界面进行调整
		mUnion.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
		// initView needs the order and card number set above, and it creates the title bar that
		// the timer started next writes to.
		initView();
		setPageId("1006");
		startTimerRefresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so this toast repeats after returning
		// from a payment app.
		if ("qyk2mem".equals(type)) {
			WinToast.show(mContext, "您绑定的是会员卡，请用会员卡进行支付！");
		} else if ("mem2qyk".equals(type)) {
			WinToast.show(mContext, "您绑定的是影迷卡，请用影迷卡进行支付！");
			tv_qyk.setText("(影迷卡)订单总价");
		}
	}

	/**
	 * Hides the balance row, both tips, the pay and refresh buttons and the member-pay section. It
	 * shows the card-number row and the Alipay row, so the card is used through Alipay or
	 * UnionPay.
	 */
	private void initQyk() {
		mLymk.setVisibility(LinearLayout.VISIBLE);
		ll_yue.setVisibility(LinearLayout.GONE);
		mTvBalanceNotEnoughTip.setVisibility(View.GONE);
		mTvBalanceRefreshTip.setVisibility(View.GONE);
		mBtnPay.setVisibility(View.GONE);
		mBtnRefresh.setVisibility(View.GONE);
		memberPay.setVisibility(View.GONE);
		View view = findViewById(R.id.iv_line_alipaylayout);
		mAlipay.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		mTymk.setText(mCardNo);
	}

	/**
	 * Any earlier spinner is cancelled first, so repeated retries never leave an unreferenced
	 * dialog on screen.
	 */
	private void show635ProgressDlg() {
		cancel635ProgressDlg();
		mDlg635 = new ProgressDialog(this);
		mDlg635.setCancelable(false);
		// 0 is ProgressDialog.STYLE_SPINNER.
		mDlg635.setProgressStyle(0);
		mDlg635.setMessage("正在加载支付总额...，请稍候");
		mDlg635.show();
	}

	private void cancel635ProgressDlg() {
		if (mDlg635 != null) {
			mDlg635.cancel();
			mDlg635 = null;
		}
	}

	private void showBalanceNotEnough() {
		mBtnRefresh.setEnabled(true);
		mBtnPay.setVisibility(View.GONE);
		mBtnRefresh.setVisibility(View.VISIBLE);
		mTvBalanceNotEnoughTip.setVisibility(View.VISIBLE);
		mTvBalanceRefreshTip.setVisibility(View.GONE);
	}

	private void showBalanceEnough() {
		mBtnPay.setEnabled(true);
		mBtnPay.setVisibility(View.VISIBLE);
		mBtnRefresh.setVisibility(View.GONE);
		mTvBalanceNotEnoughTip.setVisibility(View.GONE);
		mTvBalanceRefreshTip.setVisibility(View.GONE);
	}

	/**
	 * Hides both buttons while request 634 is pending; callback634 restores one of them.
	 */
	private void showRefreshing() {
		mBtnPay.setVisibility(View.GONE);
		mBtnRefresh.setVisibility(View.GONE);
		mTvBalanceNotEnoughTip.setVisibility(View.VISIBLE);
		mTvBalanceRefreshTip.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the total from the 635 reply first, then the 656 reply, else 0. A missing member or an
	 * empty balance counts as not enough. For example, a balance of "50.00" against 76.0 shows the
	 * refresh button.
	 */
	private void showPaybtOrRefreshBt() {
		double totalPrice = 0;
		if (mResult635 != null) {
			totalPrice = Double.valueOf(mResult635.totalPrice);
		} else if (mResult656 != null) {
			totalPrice = Double.valueOf(mResult656.totalPrice);
		}
		if (mMemberInfo != null && !Util.isEmpty(mMemberInfo.balance)
				&& Double.valueOf(mMemberInfo.balance) >= totalPrice)
			showBalanceEnough();
		else
			showBalanceNotEnough();
	}

	@Override
	protected void onResume() {

		if (cinema.platformtype.equals("2")) {
			// A held successful reply is kept, so returning from Alipay, UnionPay or rebinding
			// does not refetch. After a failure, every resume asks again.
			if (mResult656 == null || !mResult656.success) {
				show635ProgressDlg();
				RequestHelper.request656(callback656, mCardNo,
						MemberPersist.getSfcMemPwd(mCardNo), orderno,
						WinBase.getGroupString(), poi); // 首次进入，下656操作
			}
		} else {
			if (mResult635 == null || !mResult635.success) {
				show635ProgressDlg();
				RequestHelper.request635(callback635, orderno, mCardNo); // 首次进入，下635操作
			}
		}

		super.onResume();
	}

	/**
	 * A null title shows as empty. The right button stays invisible until the timer's first tick
	 * puts the countdown in it.
	 */
	private void initTitleBar(String title) {
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setViceTitleVisible();
		mTitleBar.setViceTitle(CinemaManager.getInstance()
				.getCinemaName(this));
		mTitleBar.SetBackBtnVisiable(View.VISIBLE);
		mTitleBar.setBackRes(R.drawable.arrow_left_white);
		mTitleBar.setRightBtnVisiable(View.INVISIBLE);

		if (title == null) {
			title = "";
		}
		mTitleBar.setTitle(title);
		mTitleBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});
	}

	private void goBack() {
		finish();
	}

	/**
	 * Total = platform total + service fee × seat count. For example, "70.00", fee "3" and 2 seats
	 * give a fee of 6 and a total of 76.0. The payment fields show "76.00" because a "0" is
	 * appended to the double.
	 */
	private void refreshMemberInfo() {
		if (mResult635 != null) {
			DecimalFormat df = new DecimalFormat("0.00");

			double totalPrice = Double.valueOf(mResult635.totalPrice.trim());// 总价

			double totalFee = Double.valueOf(mOrderInfo.memberserveFee.trim())
					* mOrderInfo.seats.size();// 计算总的服务费（计算公式：服务费单价*购买数量）

			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.tv_ticket_price,
					"¥" + Double.valueOf(mResult635.ticketPrice));

			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.tv_ticket_total_price, "¥" + (totalPrice + totalFee));

			// A marketprice of "0" hides the original price. Otherwise marketprice × count is
			// shown to two decimals: "45" × "2" gives "(原价90.00元)".
			if (!mOrderInfo.marketprice.equals("0"))
				UIUtil.fillTextView(MemberPaymentActivity.this,
						R.id.tv_ticket_costprice,
						"(原价"
								+ new DecimalFormat("0.00").format(Double
										.valueOf(mOrderInfo.marketprice)
										* Double.valueOf(mOrderInfo.count))
								+ "元)");
			memberTotalPrice = totalPrice + totalFee;
			df.format(memberTotalPrice);
			df.format(totalFee);
			df.format(totalPrice);

			// goodsDiscount is divided by 100 before it reaches the order view: "85" becomes 0.85.
			// When it is absent, 0 is passed.
			Double fd = 0D;
			if (mResult635.goodsDiscount != null) {
				fd = Double.valueOf(mResult635.goodsDiscount) / 100;
			}

			TicketUIUtil.fillOrderInfoView(this, mOrderInfo, false, true,
					mMemberInfo.canbuywithonlinepay, ""+memberTotalPrice,mResult635.ticketPrice,fd);
			mUnionPrice.setText(memberTotalPrice + "0");
			mAliPrice.setText(memberTotalPrice + "0");// 支付宝区域
			mAliNofeePrice.setText("票价" + totalPrice + "0/张，");

			// The int cast drops decimals, so 6.0 shows as 6.
			mAliSeverfeePrice.setText("服务费" + (int) (totalFee) + "/张");
		}
	}

	/**
	 * Same arithmetic as refreshMemberInfo, using the 656 reply. It passes no discount, and the
	 * payment fields show the plain double without an appended "0".
	 */
	private void refreshsfcMemberInfo() {
		if (mResult656 != null) {
			double totalPrice = Double.valueOf(mResult656.totalPrice.trim());// 总价

			double totalFee = Double.valueOf(mOrderInfo.memberserveFee.trim())
					* mOrderInfo.seats.size();// 计算总的服务费（计算公式：服务费单价*购买数量）

			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.tv_ticket_price,
					"¥" + Double.valueOf(mResult656.ticketPrice));

			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.tv_ticket_total_price, "¥" + (totalPrice + totalFee));

			if (!mOrderInfo.marketprice.equals("0"))
				UIUtil.fillTextView(MemberPaymentActivity.this,
						R.id.tv_ticket_costprice,
						"(原价"
								+ new DecimalFormat("0.00").format(Double
										.valueOf(mOrderInfo.marketprice)
										* Double.valueOf(mOrderInfo.count))
								+ "元)");
			memberTotalPrice = totalPrice + totalFee;
			TicketUIUtil.fillOrderInfoView(this, mOrderInfo, false, true,
					mMemberInfo.canbuywithonlinepay, ""+memberTotalPrice,mResult656.ticketPrice,null);
			mUnionPrice.setText(memberTotalPrice + "");
			mAliPrice.setText(memberTotalPrice + "");// 支付宝区域

		}
	}

	private void initView() {
		if (mOrderInfo != null) {
			initTitleBar(mOrderInfo.name);

			String promotedes = getResources()
					.getString(R.string.timeoutpromotone);
			// Integer division into whole minutes: 899000 ms gives 14.
			String promot = "请在 " + mOrderInfo.getActiveTime() / 60000
					+ "分钟内完成支付，超时系统将释放您选择的座位";
			UIUtil.fillTextView(MemberPaymentActivity.this, R.id.timepromot,
					promot);

			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.memberservefee,
					"服务费单价¥" + (Double.valueOf(mOrderInfo.memberserveFee))
							.intValue());
			// Only one service fee is added here. The platform reply later replaces this figure
			// with the per-seat total.
			price = Double.parseDouble(mOrderInfo.totalPrice)
					+ Double.parseDouble(mOrderInfo.memberserveFee);
			UIUtil.fillTextView(MemberPaymentActivity.this,
					R.id.tv_ticket_total_price, "¥" + price);
			refreshbalance();
		} else {
			initTitleBar("支付");
		}
	}

	/**
	 * The delay is one second minus the last tick's work time.
	 */
	private void startTimerRefresh() {
		ThreadUtil.getUIHandler().postDelayed(mRefreshRunnable,
				DateUtils.SECOND_IN_MILLIS - delta);
	}

	/**
	 * Removing the pending tick in onDestroy stops the runnable from touching a destroyed
	 * activity.
	 */
	private void stopTimerRefresh() {
		ThreadUtil.getUIHandler().removeCallbacks(mRefreshRunnable);
	}

	private void showCouponDialog() {
		final WinCrmDialog dialog = new WinCrmDialog(mContext, 2);
		dialog.setTitle("提示");
		dialog.setMessage("恭喜您获得礼品兑换劵一张,请到我的优惠卷中查看！");
		dialog.setOkBtnTitle("立即查看");
		dialog.setCancelBtnTitle("取消");
		// The single listener given to WinCrmDialog opens the coupon list.
		dialog.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MemberPaymentActivity.this,
						CouponListActivity.class);
				startActivity(intent);
			}
		});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buy_alipay) {

			if (mOrderInfo != null) {
				// Alipay is charged memberTotalPrice, which is 0 until a price reply has arrived.
				aliPay(mOrderInfo.orderno603, memberTotalPrice);
				StatAgent.addClickEventWithPOI(this, "1608");
			}

		}
		if (v.getId() == R.id.buy_union) {

			if (mOrderInfo != null) {
				// UnionPay uses the order's totalPrice string, which callback635 has replaced with
				// the member total for online-pay cards.
				unionPay(mOrderInfo.orderno603, mOrderInfo.totalPrice, null);
				StatAgent.addClickEventWithPOI(this, "1609");
			}

		}

		if (v.getId() == R.id.btn_pay) {
			// The button is disabled and a spinner shown before the request. Both failure paths
			// re-enable it through enableButtons.
			mBtnPay.setEnabled(false);
			showPayProgressDlg();

			RequestHelper.OnResult callback = new RequestHelper.OnResult() {
				@Override
				public void onResult(int type, Object data) {
					cancelPayProgressDlg();
					Result636 result = (Result636) data;
					if (result.success) {
						mOrderInfo.orderStatus = "2";
						mOrderInfo.ticketType = "3";
						mOrderInfo.updateTotalPrice(memberTotalPrice + "");
						OrderPersist.saveOrder(mOrderInfo);
						// A null callback refreshes the stored member record without waiting. The
						// next refreshbalance then reads the new balance.
						RequestHelper.request634(null, mCardNo);
						LocalData.put("ticket.buy.item", mOrderInfo);
						Intent intent = new Intent(MemberPaymentActivity.this,
								TicketOrderViewActivity.class);
						intent.putExtra("back_main", true);
						startActivity(intent);
						finish();
					} else {
						enableButtons();
						if (result.errCode == 311700) {
							showObtainAcessTokenDialog();
						} else {
							WinToast.show(mContext, "支付失败:("
									+ result.errCode + ")" + result.errMsg);
						}
					}

				}
			};
			RequestHelper.OnResult callback657 = new RequestHelper.OnResult() {
				@Override
				public void onResult(int type, Object data) {
					cancelPayProgressDlg();
					Result657 result = (Result657) data;
					if (result.success) {
						mOrderInfo.orderStatus = "2";
						mOrderInfo.ticketType = "3";
						mOrderInfo.updateTotalPrice(memberTotalPrice + "");
						OrderPersist.saveOrder(mOrderInfo);
						RequestHelper.request634(null, mCardNo);
						LocalData.put("ticket.buy.item", mOrderInfo);
						Intent intent = new Intent(MemberPaymentActivity.this,
								TicketOrderViewActivity.class);
						intent.putExtra("back_main", true);
						startActivity(intent);
						finish();
					} else {
						enableButtons();
						if (result.errCode == 311700) {
							showObtainAcessTokenDialog();
						} else {
							WinToast.show(mContext, "支付失败:("
									+ result.errCode + ")" + result.errMsg);
						}
					}

				}
			};
			// Only request 636 sends this token.
			String token = MemberPersist.getAccessTokenByCardNO(mCardNo);

			// The two guards are independent, so whichever reply is held picks the request. The
			// amount is ticket price × count: "35" × "2" gives "70.0".
			if (mResult635 != null && mOrderInfo != null) {
				RequestHelper.request636(
						callback,
						"" + Double.valueOf(mResult635.ticketPrice)
								* Double.valueOf(mOrderInfo.count),
						mResult635.totalFee, mResult635.totalServiceCharge,
						mOrderInfo.orderno603, token, mCardNo);
			}
			if (mResult656 != null && mOrderInfo != null) {
				RequestHelper.request657(callback657, orderno,
						mResult656.membercardNo, mResult656.membercardPWD,
						mResult656.totalPrice, WinBase.getGroupString(), poi);
			}
		}

		if (v.getId() == R.id.btn_refresh) {
			showRefreshing();
			RequestHelper.request634(callback634, mCardNo);
		}
	}

	/**
	 * Handles the refresh reply. On success the balance is reloaded from the stored record before
	 * the button choice is made again; on failure the refresh button comes back.
	 */
	RequestHelper.OnResult callback634 = new RequestHelper.OnResult() {
		@Override
		public void onResult(int type, Object data) {
			Result634 result = (Result634) data;
			if (result.success) {
				refreshbalance();
				showPaybtOrRefreshBt();
			} else {
				WinToast.show(MemberPaymentActivity.this, "获取会员卡信息失败");
				showBalanceNotEnough();
			}
		}
	};

	/**
	 * Mode string passed through unchanged to WinUnionPayHelper.startPayByJAR.
	 */
	private static final String UNION_PAY_MODEL = "00";

	/**
	 * Without a description, the order total plus "元电影票" is used. SyncRequest returns the reply
	 * string directly, so the click waits for it. An empty reply ends the method with no message.
	 */
	private void unionPay(String orderno, String count, String desc) {
		String info = null;
		if (TextUtils.isEmpty(desc)) {
			info = RequestHelper.request606String(orderno, count,
					mOrderInfo.totalPrice + "元电影票");
		} else {
			info = RequestHelper.request606String(orderno, count, desc);
		}
		String tnJson = new SyncRequest(this).request(606, info);
		if (!TextUtils.isEmpty(tnJson)) {
			Result606 r = RequestHelper.getTnResult(tnJson);

			if (r != null) {
				// The 606 order time is saved before the UnionPay screen opens.
				mOrderInfo.orderTime606 = r.ordertime;
				OrderPersist.saveOrder(mOrderInfo);

				WinUnionPayHelper.startPayByJAR(this,
						WinUnionPayHelper.getPayActivity(), null, null, r.tn,
						UNION_PAY_MODEL);
			} else {
				WinToast.show(mContext, "银联服务器异常，请改用其它支付方式!");
			}
		}

	}

	private void aliPay(String orderno, double price) {
		XLog.d("alipay...");

		// Alipay is offered only when the order carries both a seller and a private key; otherwise
		// a toast explains it is unavailable.
		if (!(TextUtils.isEmpty(mOrderInfo.alipaySeller) || TextUtils
				.isEmpty(mOrderInfo.alipayPrivateKey))) {
			AlipayHelper pay = new AlipayHelper(this);
			OrderInfo order = new OrderInfo();
			order.id = orderno;
			if (TextUtils.isEmpty(mOrderInfo.alipayParter)) {
				order.partnerId = "ALIPAY_PARTNER_ID";// 设置默认值

			} else {
				order.partnerId = mOrderInfo.alipayParter;
			}

			order.sellId = mOrderInfo.alipaySeller;
			order.privatekey = mOrderInfo.alipayPrivateKey;
			order.publickey = mOrderInfo.alipayPublicKey;
			LocalData.put("alipayprivatekey", mOrderInfo.alipayPublicKey);

			// The subject joins the fields with "+", and any null field becomes an empty string
			// between the separators.
			order.subject = getString(R.string.alipay_order_subject_prefix)
					+ "+"
					+ (mOrderInfo.name == null ? "" : mOrderInfo.name)
					+ "+"
					+ (mOrderInfo.playDate == null ? ""
							: mOrderInfo.playDate)
					+ "+"
					+ (mOrderInfo.playTime == null ? ""
							: mOrderInfo.playTime)
					+ "+"
					+ (mOrderInfo.showRoom == null ? ""
							: mOrderInfo.showRoom)
					+ "+"
					+ getString(R.string.alipay_order_subject_ticket_count,
							(mOrderInfo.count == null ? "" : mOrderInfo.count));

			order.content = mOrderInfo.name;
			// Two decimals: 76.0 becomes "76.00". The time limit is whole minutes with "m", so
			// 899000 ms gives "14m".
			order.price = String.format("%.2f", price);
			order.time = (mOrderInfo.getActiveTime() / 60000) + "m";
			// The card number goes as accesstoken only on the 635 path. paytype is set only for
			// cards that can buy with online pay.
			if (mResult635 != null) {
				order.accesstoken = mCardNo;
			}
			if ("1".equals(mMemberInfo.canbuywithonlinepay)) {
				order.paytype = "cinephilecard";
			}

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
		} else {
			Toast.makeText(this, "缺少影院支付宝帐号，暂不可使用支付宝进行支付",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reloads the member record from storage on every call and replaces mMemberInfo, so a balance
	 * updated by 634 shows up here and in later checks.
	 */
	private void refreshbalance() {
		if (!Util.isEmpty(mCardNo)) {
			// 根据会员卡卡号拿到会员卡号对象
			mMemberInfo = MemberPersist.getMemberInfo(LocationHelper.getPOI(this),mCardNo);
			if (mMemberInfo != null) {
				UIUtil.fillTextView(MemberPaymentActivity.this,
						R.id.tv_member_cardno, mMemberInfo.cardno);
				UIUtil.fillTextView(MemberPaymentActivity.this,
						R.id.tv_member_balance, "¥" + mMemberInfo.balance);
			}
		}
	}

	/**
	 * OK opens MemberOAuth2Activity for a result, passing the card number and stored password when
	 * a member record exists. Cancel only dismisses, leaving the screen unchanged.
	 */
	private void showObtainAcessTokenDialog() {
		final WinCrmDialog dlg = new WinCrmDialog(this, 2);
		dlg.setMessage("您需要重新绑定会员卡");
		dlg.setOkBtnTitle("确定");
		dlg.setCancelBtnTitle("取消");

		dlg.setButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent();
				intent.setClass(MemberPaymentActivity.this,
						MemberOAuth2Activity.class);
				if (mMemberInfo != null) {
					intent.putExtra("member_num", mMemberInfo.cardno);
					intent.putExtra("member_pwd",
							MemberPersist.getAccessPwdByCardNO(mMemberInfo.cardno));
				}
				startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dlg.dismiss();
			}
		});
		dlg.show();
	}

	public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
	public static final String Data635Suc = "data.receiver.success";
	public static final String Data635Fail = "data.receiver.fail";

	private void enableButtons() {
		mBtnPay.setEnabled(true);
	}

	/**
	 * Spinner for the pay request, kept apart from mDlg635 so each one is cancelled by its own
	 * callback.
	 */
	private ProgressDialog dlg = null;

	private void showPayProgressDlg() {
		dlg = new ProgressDialog(MemberPaymentActivity.this);
		dlg.setCancelable(false);
		dlg.setProgressStyle(0);
		dlg.setMessage("正在支付...，请稍候");
		dlg.show();
	}

	private void cancelPayProgressDlg() {
		if (dlg != null) {
			dlg.cancel();
			dlg = null;
		}
	}

	/**
	 * Stops the countdown so no tick is posted after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimerRefresh();
	}
}
