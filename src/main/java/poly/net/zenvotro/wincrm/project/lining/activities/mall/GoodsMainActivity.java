/*
 * Runs a goods shop screen for the current cinema: it lists goods by category in collapsible
 * sections with per-item counters, keeps a running price total, and hands the chosen goods to the
 * payment screen. onResume resolves the cinema from the location POI. It then renders the goods
 * result cached in TicketData, or requests it and renders inside the callback. Each goods row and
 * its plus and minus buttons carry the tag "categoryId;goodsId". onClick uses that tag to find the
 * row, update mMapGoodsCount and adjust mTotalPrice through refreshTotalPrice. On submit,
 * setGoodsToOrderInfo copies the nonzero counts into mOrderInfo, which is saved before
 * TicketPaymentActivity starts with its order number.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.mall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketPaymentActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsCategory;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result603;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result640;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.image.ImageCache;
import poly.net.zenvotro.wincrm.project.lining.util.image.ImageFetcher;

public class GoodsMainActivity extends Activity implements View.OnClickListener {

	private LinearLayout mLayoutGoodsItems;
	private ViewGroup mLayoutGoods;
	private RelativeLayout mLayoutSubmit;
	private ImageFetcher mImageFetcher;
	/**
	 * Heights recorded just before a section collapses, so a later expand can restore it;
	 * mGoodsViewHeight is one value shared by every category section, so an expand uses the height
	 * of whichever category collapsed last.
	 */
	private int mGoodsItemsViewHeight = 0;
	private int mGoodsViewHeight = 0;
	/**
	 * Running total in whole units, changed only by refreshTotalPrice; it is not reset in
	 * onResume, so it stays in step with mMapGoodsCount, which also survives resumes.
	 */
	private int mTotalPrice = 0;
	private TextView mTVTotalPrice;
	/**
	 * One order object reused for the activity's life: onResume clears it and refills the cinema
	 * fields, and submit fills the rest.
	 */
	private FilmOrderInfo mOrderInfo = new FilmOrderInfo();
	private ProgressDialog mCategoryLoadingDlg;
	private ProgressDialog mOrderDlg;
	/**
	 * Goods categories and items; every tag lookup in onClick and the price and order code read
	 * it, so it must be set before any goods view exists.
	 */
	private Result640 mResult640;

	// 商品分类与商品ID之间的分隔符，将商品的分类ID与商品ID作为一个字符串作为控件的TAG便于事件响应
	private static final String SEPERATOR = ";";

	// 增加及减少商品数量的操作类型
	private static final String INCREASE = "increase";
	private static final String DECREASE = "decrease";

	// 记录每一种商品的数量，key为categoryId;goodsId字符串
	private HashMap<String, String> mMapGoodsCount = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The goods section stays hidden until goods data is rendered; refreshTotalPrice(null,
		// null) changes no total and only draws the initial zero.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_goods_main_layout);

		mLayoutGoods = (LinearLayout) findViewById(R.id.llyt_goods);
		mLayoutGoods.setVisibility(View.GONE);
		findViewById(R.id.iv_goods_item).setOnClickListener(this);
		mLayoutGoodsItems = (LinearLayout) findViewById(R.id.llyt_goods_terms);
		mLayoutSubmit = (RelativeLayout) findViewById(R.id.rlyt_submit);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		mTVTotalPrice = (TextView) findViewById(R.id.tv_totalprice);
		refreshTotalPrice(null, null);

		// Loader for goods icons, showing a placeholder image while each icon loads and backed by
		// an image cache.
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.defaultshowtime);
		mImageFetcher.setImageCache(new ImageCache(this, "https"));
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Goods data already held by TicketData is reused, so the request below is made only when
		// that result did not succeed.
		mResult640 = TicketData.getResult640();
		mOrderInfo.clear();
		String poi = LocationHelper.getPOI(this);
		Cinema cinema = CinemaManager.getInstance().getCinema(poi);
		String cinemaid = cinema.cinemaId;
		// 边界检查
		if (Util.isEmpty(cinemaid)) {
			Toast.makeText(this, "无法认别该影院ID，请切换影院重试！", Toast.LENGTH_SHORT).show();
		} else {
			// 设置此次购买的票类型
			TicketData.setTicketType("1");
			// 后面需要获取影院信息，因此每次进来都要设置
			mOrderInfo.poi = poi;
			mOrderInfo.cinemaId = cinemaid;
			mOrderInfo.showCinema = cinema.name;

			// Rendering rebuilds the whole goods section, and counts are restored from
			// mMapGoodsCount, so returning to this screen keeps earlier selections.
			if (mResult640.success) {
				showGoodsLayout();
				mLayoutGoods.setVisibility(View.VISIBLE);
			} else { // 若仍然无结果则需请求后台同步数据并重新转换到UI
				showLoadingGoodsCategoryDlg();
				// The callback replaces mResult640 with the fresh result before rendering, so
				// later clicks look up goods in the new data.
				RequestHelper.request640(new RequestHelper.OnResult() {
					@Override
					public void onResult(int process, Object data) {
						cancelLoadingGoodsCategoryDlg();
						mResult640 = (Result640) data;
						if (mResult640.success) {
							showGoodsLayout();
							mLayoutGoods.setVisibility(View.VISIBLE);
						} else
							Toast.makeText(GoodsMainActivity.this, "加载套餐失败",
									Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Looks up the minus button inside the given goods row; a null row is ignored.
	 */
	private void disableDecreaseBtn(View v) {
		if (v != null) {
			ImageButton btn = (ImageButton) v
					.findViewById(R.id.ibtn_decrease);
			btn.setEnabled(false);
		}
	}

	private void enableDecreaseBtn(View v) {
		if (v != null) {
			ImageButton btn = (ImageButton) v
					.findViewById(R.id.ibtn_decrease);
			btn.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is "categoryId;goodsId" for counter buttons and rows, and the category id for
		// category headers; the toggle and submit views may have no tag.
		String id = (String) v.getTag();
		View view;
		LinearLayout layout;
		TextView tv_count;
		switch (v.getId()) {
		case R.id.iv_goods_item:
			// The height is read while the list is still shown so the next expand can animate back
			// to it.
			if (mLayoutGoodsItems.isShown()) {
				mGoodsItemsViewHeight = mLayoutGoodsItems.getHeight();
				UIUtil.viewCollapse(mLayoutGoodsItems);
				findViewById(R.id.tv_goods_terms_ellipsis).setVisibility(
						View.VISIBLE);
			} else {
				UIUtil.viewExpand(mLayoutGoodsItems, mGoodsItemsViewHeight);
				findViewById(R.id.tv_goods_terms_ellipsis).setVisibility(
						View.INVISIBLE);
			}
			break;
		case R.id.btn_submit:
			// 设置此次订单的商品信息到订单
			setGoodsToOrderInfo();
			mOrderInfo.name = "卖品";
			mOrderInfo.ticketType = TicketData.getTicketType();
			mOrderInfo.mobile = "13900000000";
			mOrderInfo.orderno603 = "12345678"; // mock orderno603
			mOrderInfo.totalPrice = String.valueOf(mTotalPrice);
			OrderPersist.saveOrder(mOrderInfo);
			Intent intent = new Intent();
			cancelOrderProgressDlg();
			intent.putExtra("orderno", mOrderInfo.orderno603);
			intent.setClass(GoodsMainActivity.this, TicketPaymentActivity.class);
			startActivity(intent);
			break;
		case R.id.ibtn_decrease:
			// The row and its buttons share a tag, and the row is searched before its children, so
			// this returns the whole row, whose tv_count is then read.
			view = mLayoutGoods.findViewWithTag(id);
			// 获取该商品项上的数量TextView
			System.out.println("button " + id + "被点击了");
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			int a = Integer.valueOf(tv_count.getText().toString()) - 1;
			// Example: count 1 gives a = 0, so the minus button is disabled, the count becomes 0
			// and the price is subtracted once; count 0 gives a = -1, so nothing changes.
			if (a <= 0) {
				disableDecreaseBtn(mLayoutGoods.findViewWithTag(id));
			}
			// 数量不能小于0
			if (a < 0) {
				break;
			}
			tv_count.setText("" + a);
			mMapGoodsCount.put(id, tv_count.getText().toString());

			// 当减少商品个数时候，总价也随之更新
			refreshTotalPrice(id, DECREASE);
			break;
		case R.id.ibtn_increase:
			view = mLayoutGoods.findViewWithTag(id);
			// 获取该商品项上的数量TextView
			System.out.println("button " + id + "被点击了");
			tv_count = (TextView) view.findViewById(R.id.tv_count);

			// After an increase the count is at least 1, so decreasing is allowed again.
			enableDecreaseBtn(mLayoutGoods.findViewWithTag(id));
			tv_count.setText(""
					+ (Integer.valueOf(tv_count.getText().toString()) + 1));
			mMapGoodsCount.put(id, tv_count.getText().toString());

			// 当增加商品个数时候，这个价格也一直更新
			refreshTotalPrice(id, INCREASE);

			break;
		// 商品分类按钮点击展开事件
		default:
			// A category header was tapped: its goods container is found through the category
			// name, the tag given to that container in showGoodsLayout.
			GoodsCategory category = mResult640.getCategoryById(id);
			if (category != null) {
				layout = (LinearLayout) mLayoutGoods.findViewWithTag(category.catename);
				if (layout.isShown()) {
					mGoodsViewHeight = layout.getHeight();
					UIUtil.viewCollapse(layout);
				} else {
					UIUtil.viewExpand(layout, mGoodsViewHeight);
				}
			}
			break;
		}
	}

	/*
	 * 设置此次订单的商品信息到订单
	 */
	private void setGoodsToOrderInfo() {
		String strGoodsCount;
		// Example: key "3;17" with value "2" adds two of goods 17 from category 3. Keys without
		// exactly two parts, empty or unparsable counts, and counts brought back to 0 are skipped.
		for (String key : mMapGoodsCount.keySet()) {
			strGoodsCount = mMapGoodsCount.get(key);
			if (Util.notEmpty(strGoodsCount) && key.contains(SEPERATOR)) {
				String[] arrayId = key.split(SEPERATOR);
				if (arrayId.length == 2) {
					String categoryId = arrayId[0];
					String goodsId = arrayId[1];
					int num = 0;
					try {
						num = Integer.valueOf(strGoodsCount);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (num > 0) {
						mOrderInfo.addGoods(categoryId, mResult640.getGoodsById(categoryId, goodsId), num);
					}
				}
			}
		}
	}

	// 重新计算总购买价格
	private void refreshTotalPrice(String id, String type) {
		try {
			// A null id or type leaves the total unchanged and only redraws the text, which is how
			// onCreate shows the starting value.
			if (id != null && id.contains(SEPERATOR)) {
				String[] idArray = id.split(SEPERATOR);
				if (idArray.length == 2) {
					String categoryId = idArray[0];
					String goodsId = idArray[1];
					Goods goods = mResult640.getGoodsById(categoryId, goodsId);
					if (type != null && type.equals(INCREASE))
						mTotalPrice = mTotalPrice + Double.valueOf(goods.noTicketPrice).intValue();
					else if (type != null && type.equals(DECREASE))
						mTotalPrice = mTotalPrice - Double.valueOf(goods.noTicketPrice).intValue();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The amount is rendered through Html.fromHtml, so the number appears in red inside the
		// sentence.
		mTVTotalPrice.setText(Html.fromHtml("总共需支付"
				+ "<font color='red'><font size='5'>" + mTotalPrice
				+ "</font>元(优惠0元)</front>"));
	}

	private void showGoodsLayout() {
		// Clearing first keeps repeated calls from each resume or reload from stacking duplicate
		// sections.
		mLayoutGoods.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 5;
		params.leftMargin = 5;
		params.rightMargin = 5;

		List<GoodsCategory> categories = mResult640.categories;
		if (categories.size() > 0){
			// A category with no goods gets no header or container, and its slot in items stays
			// null.
			String[] items = new String[categories.size()];
			for (int i = 0; i < categories.size(); i++) {
				GoodsCategory category = categories.get(i);
				if (category.goods.size() == 0) {
					continue;
				}
				items[i] = category.catename;
				// The category header's tag is the category id, which onClick's default branch
				// resolves back to the category.
				TextView catTv = new TextView(this);
				catTv.setTag(category.id);
				catTv.setPadding(15, 15, 0, 15);
				catTv.setText(" " + items[i]);
				catTv.setTextSize(16);
				catTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bg_mmbr_radiobutton_nor, 0, 0, 0);
				catTv.setOnClickListener(this);
				mLayoutGoods.addView(catTv);

				List<Goods> goodsList = categories.get(i).goods;
				// Goods container tagged with the category name, so the header click can find and
				// toggle it.
				LinearLayout goodsItemLayout = new LinearLayout(this);
				goodsItemLayout.setTag(category.catename);
				goodsItemLayout.setOrientation(LinearLayout.VERTICAL);
				for (int j = 0; j < goodsList.size(); j++) {
					Goods goods = goodsList.get(j);
					View view = LayoutInflater.from(this).inflate(
							R.layout.ticket_goods_item, null);
					view.setLayoutParams(params);
					// The row tag matches its buttons' tags, so a button click can find the row
					// holding its count.
					view.setTag(category.id + SEPERATOR + goods.id);
					final ImageView ivIcon = (ImageView) view
							.findViewById(R.id.iv_icon);
					final TextView tvGoodsName = (TextView) view
							.findViewById(R.id.tv_name);
					final TextView tvPrice = (TextView) view
							.findViewById(R.id.tv_price);
					final TextView tvCounterPrice = (TextView) view
							.findViewById(R.id.tv_counterprice);
					final TextView tvCount = (TextView) view
							.findViewById(R.id.tv_count);

					final ImageButton ibtnDecrease = (ImageButton) view
					.findViewById(R.id.ibtn_decrease);
					ibtnDecrease.setOnClickListener(this);
					final ImageButton ibtnIncrease = (ImageButton) view
					.findViewById(R.id.ibtn_increase);
					ibtnIncrease.setOnClickListener(this);

					tvGoodsName.setText(goods.name);
					tvPrice.setText("¥" + goods.noTicketPrice);
					tvCounterPrice.setText("原价 " + goods.counterPrice);
					// The counter price is shown struck through beside the actual price.
					tvCounterPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);

					// A missing count means the item was never changed and shows 0.
					String count = mMapGoodsCount.get(category.id + SEPERATOR
							+ goods.id);
					if (count == null)
						count = "0";
					tvCount.setText(count);
					ibtnDecrease.setTag(category.id + SEPERATOR + goods.id);
					ibtnIncrease.setTag(category.id + SEPERATOR + goods.id);
					mImageFetcher.loadImage(goods.img, ivIcon);
					goodsItemLayout.addView(view);
				}
				mLayoutGoods.addView(goodsItemLayout);

			}
		}
	}

	private void showOrderProgressDlg() {
		mOrderDlg = new ProgressDialog(this);
		mOrderDlg.setCancelable(false);
		mOrderDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mOrderDlg.setMessage("正在提交订单...，请稍候");
		mOrderDlg.show();
	}

	/**
	 * The field is nulled after cancelling, so a second call, or a call when no dialog was shown,
	 * does nothing.
	 */
	private void cancelOrderProgressDlg() {
		if (mOrderDlg != null) {
			mOrderDlg.cancel();
			mOrderDlg = null;
		}
	}

	/**
	 * Non-cancelable spinner shown while goods categories load; the request callback removes it.
	 */
	private void showLoadingGoodsCategoryDlg() {
		mCategoryLoadingDlg = new ProgressDialog(this);
		mCategoryLoadingDlg.setCancelable(false);
		mCategoryLoadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mCategoryLoadingDlg.setMessage("正在更新卖品信息...，请稍候");
		mCategoryLoadingDlg.show();
	}

	private void cancelLoadingGoodsCategoryDlg() {
		if (mCategoryLoadingDlg != null) {
			mCategoryLoadingDlg.cancel();
			mCategoryLoadingDlg = null;
		}
	}

	@SuppressWarnings("unused")
	private void submitOrder() {
		// 提交订单
		RequestHelper.OnResult callback = new RequestHelper.OnResult() {
			@Override
			public void onResult(int status, Object object) {
				Result603 result603 = (Result603) object;
				if (result603.success) {
					// 保存订单
					mOrderInfo.orderno603 = result603.orderno;
					mOrderInfo.seats = result603.seats;
					mOrderInfo.orderStatus = "0";
					mOrderInfo.payMethod = result603.payMethod;
					mOrderInfo.orderTime603 = System.currentTimeMillis();
					mOrderInfo.bargainPrice = result603.bargainPrice;
					mOrderInfo.winningNum = Integer
					.valueOf(result603.winningNum);
					// When the result reports a winning count above zero but no bargain price, the
					// bargain price is stored as "0".
					if (mOrderInfo.winningNum > 0
							&& Util.isEmpty(mOrderInfo.bargainPrice)) {
						mOrderInfo.bargainPrice = "0";
					}
					mOrderInfo.totalPrice = result603.totalPrice;
					// 支付宝信息
					mOrderInfo.alipayParter = result603.alipayParter;
					mOrderInfo.alipaySeller = result603.alipaySeller;
					mOrderInfo.alipayPrivateKey = result603.alipayPrivateKey;
					mOrderInfo.alipayPublicKey = result603.alipayPublicKey;
					OrderPersist.saveOrder(mOrderInfo);
					Intent intent = new Intent();
					cancelOrderProgressDlg();
					intent.putExtra("orderno", mOrderInfo.orderno603);
					intent.setClass(GoodsMainActivity.this,
							TicketPaymentActivity.class);
					startActivity(intent);
					finish(); // 关闭当前页面
				} else {
					// On failure the dialog is closed and the error code is shown, with the server
					// message when there is one.
					cancelOrderProgressDlg();
					if (!Util.isEmpty(result603.errMsg))
						Toast.makeText(GoodsMainActivity.this,
								"(" + result603.errCode + ")"
								+ result603.errMsg, Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(GoodsMainActivity.this,
								"提交失败:(" + result603.errCode + ")",
								Toast.LENGTH_SHORT).show();
				}
			}
		};

		// The dialog is shown before the request, and each branch of the callback closes it.
		showOrderProgressDlg();
		RequestHelper.request603(callback, mOrderInfo.id,
				mOrderInfo.showTimeId, mOrderInfo.cinemaId,
				mOrderInfo.hallId, mOrderInfo.seats, mOrderInfo.listGoods, mOrderInfo.mobile);
	}
}
