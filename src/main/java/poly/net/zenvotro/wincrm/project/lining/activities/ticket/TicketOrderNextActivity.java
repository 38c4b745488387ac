/*
 * Second step of a film ticket order: it shows the summary of the order passed in through
 * LocalData, lists the available goods and lets the user add goods before submitting. initView
 * fills the summary, wires the goods adapter to mAllGoods and starts request640; its callback
 * moves to the UI thread and fills mAllGoods from every category. Count changes in the adapter
 * flow through mGoodsListener into mOrderInfo, which is saved by OrderPersist after each change.
 * The add button opens a category dialog that launches TicketGoodsActivity, and onActivityResult
 * redraws the chosen goods. Submit sends request603, copies the reply into the order, saves it and
 * opens TicketPaymentActivity.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsCategory;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result603;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result640;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.ThreadUtil;
import poly.net.zenvotro.wincrm.project.lining.util.TicketUIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/***
 * 选择套餐
 * 
 */
public class TicketOrderNextActivity
        extends WinStatBaseActivity
        implements View.OnClickListener {
    
    // Member Vars
    private Activity mContext;
    private ProgressDialog mOrderDlg;
    /**
     * The order being built; every goods change and the submit reply are written into it and then
     * saved.
     */
    private FilmOrderInfo mOrderInfo;
    private TitleBarView mTitleBar;
    private LinearLayout mLayoutGoods;
    private ListView mListVGoods;
    private TicketGoodsAdapter mListVAdapter;
    private ProgressDialog mCategoryLoadingDlg;
    /**
     * The latest goods catalogue; replaced by each request640 reply and used to find a goods
     * item's category.
     */
    private Result640 mResult640;
    /**
     * Index of the category last picked in the dialog; it is kept so the dialog reopens with the
     * same choice checked.
     */
    private int mSelectedItemIndex = 0;
    /**
     * The same list object is handed to the adapter in initView, so goods added here are what the
     * list shows.
     */
    private List<Goods> mAllGoods = new ArrayList<Goods>();
    private TicketGoodsAdapter.GoodsListener mGoodsListener = new TicketGoodsAdapter.GoodsListener() {
		
		@Override
		public void addGoodsOrderInfo(Goods goods, int num) {
			// Goods are stored under their category id; if the catalogue has no category for this
			// goods id, the order is left unchanged.
			GoodsCategory category = mResult640.getCategoryByGoodsId(goods.id);
			if(category != null) {
				mOrderInfo.addGoods(category.id, goods, num);
				OrderPersist.saveOrder(mOrderInfo);
			}
		}
		
		@Override
		public void removeGoodsOrderInfo(Goods goods, int num) {
			GoodsCategory category = mResult640.getCategoryByGoodsId(goods.id);
			if(category != null) {
				mOrderInfo.removeGoods(category.id, goods, num);
				OrderPersist.saveOrder(mOrderInfo);
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_order_next_layout);

        mContext = this;
        //get data
        mOrderInfo = (FilmOrderInfo) LocalData.getAndRemove("ticket.orderinfo");
        // With no order there is nothing to show; the return stops initView, which reads
        // mOrderInfo.
        if(mOrderInfo == null) {
            Toast.makeText(this, "订单无效，请重试！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
        // Runs after initView has already started request640; whichever assignment of mResult640
        // happens last is kept.
        mResult640 = TicketData.getResult640();
    }

    private void initView() {
        //init title bar
        initTitleBar(mOrderInfo.name);
        //get film cinema obj
        UIUtil.fillTextView(this, R.id.tv_cinema, CinemaManager.getInstance().getCinema(mOrderInfo.poi).name);
        UIUtil.fillTextView(this, R.id.tv_room, mOrderInfo.showRoom);
        UIUtil.fillTextView(this, R.id.tv_film, mOrderInfo.name);
        TicketUIUtil.fillSeatTV(this, R.id.tv_seat, mOrderInfo);
        TicketUIUtil.fillTimeTV(this, R.id.tv_time, mOrderInfo);
        //add goods button
        findViewById(R.id.btn_goods_add).setOnClickListener(this);
        //submit button
        findViewById(R.id.btn_submit).setOnClickListener(this);
        //order goods
        mLayoutGoods = (LinearLayout) findViewById(R.id.llyt_goods);
        mListVGoods = (ListView) findViewById(R.id.lv_goods);
        // The adapter searches mListVGoods for rows by position, so it needs the same ListView it
        // is set on.
        mListVAdapter = new TicketGoodsAdapter(this, mListVGoods);
        mListVAdapter.setGoodsListener(mGoodsListener);
        mListVAdapter.setGoods(mAllGoods);
        mListVGoods.setAdapter(mListVAdapter);
        //request 640
        getGoods();
    }
    
    public void getGoods() {
        
        RequestHelper.OnResult callback = new RequestHelper.OnResult() {
            @Override
            public void onResult(int type, final Object result) {
                mResult640 = (Result640)result;
                
                // The result callback may run off the UI thread, so list and view updates are
                // posted to the UI handler.
                ThreadUtil.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mResult640.success) {
                            // Every category's goods go into one flat list; the adapter refresh
                            // happens after each category that leaves the list non-empty.
                            for (GoodsCategory category : mResult640.categories) {
                                mAllGoods.addAll(category.goods);
                                //load goods
                                if(mAllGoods.size() > 0) {
                                    mListVAdapter.setGoods(mAllGoods);
                                    //layout
                                    UIUtil.setListViewHeightBasedOnChildren(mListVGoods);
                                }
                            }

                        } else {
                            Toast.makeText(TicketOrderNextActivity.this,
                                    "加载套餐失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };

        RequestHelper.request640(callback);
    }

    private void initTitleBar(String name) {
        
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setViceTitleVisible();
        mTitleBar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        mTitleBar.SetBackBtnVisiable(View.VISIBLE);
        mTitleBar.setBackRes(R.drawable.arrow_left_white);
        mTitleBar.setRightBtnVisiable(View.INVISIBLE);
        // A null film name gives an empty title instead of passing null to the title bar.
        mTitleBar.setTitle(name == null ? "" : name);
        mTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    protected void back() {

        finish();
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.btn_goods_add:
            //goods categories
        	if(mResult640.success && !mResult640.needUpdate()) {
        		showGoodsSelectDialog();
        	} else {
        		showLoadingGoodsCategoryDlg();
        		RequestHelper.request640(new RequestHelper.OnResult() {
                   
                    @Override
                    public void onResult(int type, Object result) {
                    
                        // The loading dialog is closed first so it is gone whether the request
                        // succeeded or failed.
                        cancelLoadingGoodsCategoryDlg();
                        mResult640 = (Result640)result;
                        if (mResult640.success) {
                            // Select food and goods
                        	showGoodsSelectDialog();
                        } else {
                            Toast.makeText(TicketOrderNextActivity.this,
                                    "加载套餐失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        	}
            break;
        case R.id.btn_submit:
            //submit 603
            RequestHelper.OnResult callback = new RequestHelper.OnResult() {
                @Override
                public void onResult(int type, Object resultObj) {
                    
                    Result603 result = (Result603)resultObj;
                    if (result.success) {

                        mOrderInfo.orderno603 = result.orderno;
                        mOrderInfo.seats = result.seats;
                        mOrderInfo.orderStatus = "0";
                        mOrderInfo.payMethod = result.payMethod;
                        mOrderInfo.orderTime603 = System.currentTimeMillis();
                        mOrderInfo.bargainPrice = result.bargainPrice;
                        // winningNum arrives as text and is parsed here; a positive value with an
                        // empty bargainPrice gets "0", so later code sees a number.
                        mOrderInfo.winningNum = Integer.valueOf(result.winningNum);
                        //check
                        if(mOrderInfo.winningNum > 0 && Util.isEmpty(mOrderInfo.bargainPrice)) {
                        	mOrderInfo.bargainPrice = "0";
                        }
                        //total pay
                        mOrderInfo.totalPrice = result.totalPrice;
                        // Alipay params
                        mOrderInfo.alipayParter = result.alipayParter;
                        mOrderInfo.alipaySeller = result.alipaySeller;
                        mOrderInfo.alipayPrivateKey = result.alipayPrivateKey;
                        mOrderInfo.alipayPublicKey = result.alipayPublicKey;
                        // Persist
                        OrderPersist.saveOrder(mOrderInfo);
                        Intent intent = new Intent();
                        cancelOrderProgressDlg();
                        intent.putExtra("orderno", mOrderInfo.orderno603);
                        intent.setClass(TicketOrderNextActivity.this, TicketPaymentActivity.class);
                        startActivity(intent);
                        // This screen closes once payment opens, so going back does not return to
                        // a submitted order.
                        finish();
                        
                    } else { //error
                    	
                        cancelOrderProgressDlg();
                    	// A server message wins and is shown with its code; otherwise 60305 gets
                    	// the seat-lock message and any other code a generic failure with the
                    	// code.
                    	if(!Util.isEmpty(result.errMsg)) {
                            WinToast.show(mContext, "(" + result.errCode + ")" + result.errMsg);
                    	} else if(result.errCode == 60305) {
                            WinToast.show(mContext, "座位锁定失败！");
                    	} else {
                            WinToast.show(mContext, "提交失败:(" + result.errCode + ")");
                    	}
                    }
                }
            };
            
            // The dialog cannot be cancelled, so it stays until a 603 reply calls
            // cancelOrderProgressDlg.
            showOrderProgressDlg();
            // Request 603
            RequestHelper.request603(callback,
                    mOrderInfo.id,
                    mOrderInfo.showTimeId,
                    mOrderInfo.cinemaId,
                    mOrderInfo.hallId,
                    mOrderInfo.seats,
                    mOrderInfo.listGoods,
                    mOrderInfo.mobile);
            StatAgent.addClickEventWithPOI(this, "1602", mOrderInfo.name != null ? mOrderInfo.name : "");
            break;
            
        default:
            break;
        }
    }
    
	private void showGoodsSelectDialog() {
		
		final List<GoodsCategory> categories = mResult640.categories;
		// An empty category list shows a short notice instead of the dialog.
		if (categories.size() > 0) {
		    // Select food and goods
		    String[] items = new String[categories.size()];

		    for (int i = 0 ; i < categories.size() ; i++) {
		        items[i] =  categories.get(i).catename;
		    }

		    AlertDialog.Builder builder = new AlertDialog.Builder(TicketOrderNextActivity.this);
		    builder.setTitle("请选择套餐");
		    // Clicking an item only records the index; the goods screen opens only after the
		    // positive button.
		    builder.setSingleChoiceItems(items, mSelectedItemIndex, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		            mSelectedItemIndex = which;

		        }
		    });
		    builder.setPositiveButton("确定",
		            new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int which) {
		                    // 用户点击“确定”按钮
		                    System.out.println(categories.get(mSelectedItemIndex).catename+" 被点击了");
		                    // onCreate took the order out of LocalData, so it is stored again
		                    // under the same key before the goods screen starts.
		                    LocalData.put("ticket.orderinfo", mOrderInfo);
		                    Intent intent = new Intent(TicketOrderNextActivity.this, TicketGoodsActivity.class);
		                    intent.putExtra("categoryId", categories.get(mSelectedItemIndex).id);
		                    // The request code is not checked in onActivityResult; any RESULT_OK
		                    // reply leads to a redraw.
		                    startActivityForResult(intent, 1);
		
		                    dialog.dismiss();
		                }
		            });
		
		    builder.setNegativeButton("取消",
		            new DialogInterface.OnClickListener() {
		
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		
		                    dialog.dismiss();
		                }
		            });
		
		    builder.show();
		
		} else {
		    Toast.makeText(TicketOrderNextActivity.this, "没有可选套餐!", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            try {
                //check goods
                mLayoutGoods.removeAllViews();
                if(mOrderInfo.listGoods.size() > 0) {
                    for(GoodsOrderInfo info : mOrderInfo.listGoods) {
                        final LinearLayout itemlayout = TicketUIUtil.createGoodsItemLayout(this);
                        Button btn = TicketUIUtil.createGoodsItemBtn(this, info);
                        ImageButton delBtn = TicketUIUtil.createGoodsItemDeleteBtn(this);
                        // A final copy captures this loop's item, so each delete button removes
                        // its own entry from the order.
                        final GoodsOrderInfo item = info;
                        delBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLayoutGoods.removeView(itemlayout);
                                mOrderInfo.listGoods.remove(item);
                            }
                        });
                        itemlayout.addView(btn);
                        itemlayout.addView(delBtn);
                        mLayoutGoods.addView(itemlayout);
                    }
                }
                //check size
                if(mLayoutGoods.getChildCount() > 0) {
                    mLayoutGoods.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the empty goods area while keeping its space in the layout.
                    mLayoutGoods.setVisibility(View.INVISIBLE);
                }
            } catch(Exception err) {
                err.printStackTrace();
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
    
    private void cancelOrderProgressDlg() {
        
        if(mOrderDlg != null) {
            mOrderDlg.cancel();
            // Clearing the field makes a second cancel a no-op and lets the next show create a new
            // dialog.
            mOrderDlg = null;
        }
    }
    
    private void showLoadingGoodsCategoryDlg() {
        
        mCategoryLoadingDlg = new ProgressDialog(this);
        mCategoryLoadingDlg.setCancelable(false);
        mCategoryLoadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCategoryLoadingDlg.setMessage("正在加载套餐...，请稍候");
        mCategoryLoadingDlg.show();
    }
    
    private void cancelLoadingGoodsCategoryDlg() {
        
        if(mCategoryLoadingDlg != null) {
            mCategoryLoadingDlg.cancel();
            // Cleared after cancel, so repeated calls from several replies do nothing.
            mCategoryLoadingDlg = null;
        }
    }
}
