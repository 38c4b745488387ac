/*
 * Lets the user add goods from one category to an in-progress film order, or remove them, saving
 * the order after each change. The order is taken from LocalData under "ticket.orderinfo" and the
 * category id from the "categoryId" intent extra. The goods come from the stored 640 result
 * through TicketData. With no order, or with an empty goods list, the screen shows a toast and
 * finishes; submit returns RESULT_OK.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.Goods;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsCategory;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result640;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class TicketGoodsActivity extends WinStatBaseActivity implements View.OnClickListener {
    private List<Goods> mGoods = new ArrayList<Goods>();
    private ListView mListVGoods;
    private FilmOrderInfo mOrderInfo;
    private String mCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ticket_goods_layout);
        // getAndRemove means a second launch without a freshly stored order lands in the failure
        // branch.
        mOrderInfo = (FilmOrderInfo) LocalData.getAndRemove("ticket.orderinfo");

        if (mOrderInfo == null) {
            Toast.makeText(this, "选座失败，请重试！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mCategoryId = getIntent().getStringExtra("categoryId");
            Result640 result640 = TicketData.getResult640();
            List<GoodsCategory> categories = result640.categories;
            // With no categories, neither initView nor finish runs, so only the bare layout is
            // shown.
            if (categories.size() > 0) {
                // An empty id selects the first category. An id with no match keeps the initial
                // empty list, which leads to the "no goods" toast.
                if(!Util.isEmpty(mCategoryId)){
                    for(int i = 0; i < categories.size(); i++){
                        if(mCategoryId.equals(categories.get(i).id)){
                            mGoods = categories.get(i).goods;
                            break;
                        }
                    }
                }else{
                    mGoods = categories.get(0).goods;
                }
                if (mGoods.size() == 0) {
                    Toast.makeText(this, "没有可选择的卖品", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    initView();
                }
            }
        }
    }

    private void initView() {
        initTitleBar("选择卖品");
        mListVGoods = (ListView) findViewById(R.id.lv_goods);
        TicketGoodsAdapter adapter = new TicketGoodsAdapter(this, mListVGoods);
        adapter.setGoods(mGoods);
        adapter.setGoodsListener(mGoodsListener);
        mListVGoods.setAdapter(adapter);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void initTitleBar(String title) {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setRightBtnVisiable(View.INVISIBLE);
        titleBar.SetBackBtnVisiable(View.VISIBLE);
        titleBar.setBackRes(R.drawable.arrow_left_white);
        titleBar.setTitle(title == null ? "" : title);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    protected void back() {
        finish();
    }

    /**
     * Each add or remove is saved at once, so the order is already up to date when the screen
     * closes. mCategoryId is passed as received, which may be empty or null when the first
     * category was used.
     */
    private TicketGoodsAdapter.GoodsListener mGoodsListener = new TicketGoodsAdapter.GoodsListener() {
        @Override
        public void addGoodsOrderInfo(Goods goods, int num) {
            mOrderInfo.addGoods(mCategoryId, goods, num);
            OrderPersist.saveOrder(mOrderInfo);
        }

        @Override
        public void removeGoodsOrderInfo(Goods goods, int num) {
            mOrderInfo.removeGoods(mCategoryId, goods, num);
            OrderPersist.saveOrder(mOrderInfo);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Back only calls finish, leaving the default RESULT_CANCELED; this is the only
                // path that reports RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
