/*
 * Lists the logged-in user's coupons from a local database and refreshes them from the server.
 * onCreate queries CouponDBOperator for the user's stored coupons and binds them through
 * CouponsListAdapter. onResume fetches from the server with request608 only when that list is
 * empty, and the title bar's refresh button fetches on demand. A successful non-empty reply is
 * handed to the database operator and the list is queried again, so the adapter always shows what
 * the database holds. Partner icons load asynchronously and are cached by URL, and tapping a row
 * opens CouponDetailActivity with that row's coupon.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.db.CouponDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result608;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class CouponListActivity extends WinStatBaseActivity{
    public static final String TAG = CouponJumpActivity.class.getSimpleName();

    /**
     * Replaced wholesale after a refresh; the adapter reads this field on every call, so
     * notifyDataSetChanged is enough to show the new list.
     */
    private List<CouponInfo> mCoupons;

    private ListView mCouponsList;

    private ProgressDialog mCouponsLoadingDlg;

    private BaseAdapter mAdapter;

    private TitleBarView mTitleBar;

    private ImageLoader mImageLoader;

    /**
     * Decoded icons keyed by image URL; entries are added as loads complete and kept for the
     * activity's lifetime, so later rows with the same URL reuse the bitmap instead of loading
     * again.
     */
    private Map<String, Bitmap> mPartnerIconBitmaps = new HashMap<String, Bitmap>();

    /**
     * Target size passed to the loader, 72 by 72 pixels.
     */
    private ImageSize mPartnerIconSize = new ImageSize(72, 72);

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
                // Storing the bitmap and then notifying makes the list rebind, and getView then
                // finds the icon in the map; any exception here is printed and dropped.
                mPartnerIconBitmaps.put(imageUri, loadedImage);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private TextView mEmptyTV;

    private UserInfo mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_coupon_list_layout);

        mImageLoader = ImageLoader.getInstance();

        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mCouponsList = (ListView) findViewById(R.id.coupons_lv);

        mEmptyTV = (TextView) findViewById(R.id.tv_emptyinfo);
        mCouponsList.setEmptyView(mEmptyTV);

        mUser = UserPersist.getUser();
        // With no logged-in user the query uses an empty id.
        mCoupons = CouponDBOperator.getInstance(getApplicationContext()).
                query(mUser == null ? "" : mUser.getId());

        mAdapter = new CouponsListAdapter();

        mCouponsList.setAdapter(mAdapter);
        mCouponsList.setOnItemClickListener(new MyOnItemClickListener());

        initTitleBar("我的优惠券");
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Fetching only when the list is empty means returning from the detail screen does not hit
        // the server again when coupons are already stored.
        if (mCoupons == null || mCoupons.isEmpty()) {
            reFreshConpoun();
        }
    }

    private void reFreshConpoun() {
        // The spinner is shown before the login check and closed again on the no-user path, so
        // that path does not leave it up.
        showLoadingCoupons();
        if (mUser == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            cancelLoadingCouponsDlg();
            return;
        }
        RequestHelper.request608(new RequestHelper.OnResult() {
            @Override
            public void onResult(int requestId, Object object) {
                cancelLoadingCouponsDlg();
                Result608 res = (Result608) object;

                // A failed reply changes nothing but still notifies the adapter; a successful
                // reply with empty JSON keeps the old list and only shows the empty toast.
                if (res.success) {
                    if (!Util.isEmpty(res.promoteinfoJSON)) {
                        // The server time and raw JSON go to the database operator with the user
                        // id, and the list is then read back from the database rather than parsed
                        // here.
                        CouponDBOperator.getInstance(getApplicationContext()).processOrderPromoteInfos(mUser.getId(), res.servertime, res.promoteinfoJSON);
                        mCoupons = CouponDBOperator.getInstance(
                                getApplicationContext()).query(mUser.getId());
                    } else {
                        showEmptyInfo();
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }, mUser.getId());
    }

    private void showEmptyInfo() {
        Toast t = Toast.makeText(getApplicationContext(), "暂无优惠券", Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    private void showLoadingCoupons() {
        // Closing any earlier dialog first keeps repeated refreshes from stacking spinners.
        cancelLoadingCouponsDlg();
        mCouponsLoadingDlg = new ProgressDialog(this);
        mCouponsLoadingDlg.setCancelable(false);
        mCouponsLoadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCouponsLoadingDlg.setMessage("正在加载优惠卷...，请稍候");
        mCouponsLoadingDlg.show();
    }

    private void cancelLoadingCouponsDlg() {
        if (mCouponsLoadingDlg != null) {
            mCouponsLoadingDlg.cancel();
            mCouponsLoadingDlg = null;
        }
    }

    private class CouponsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCoupons.size();
        }

        @Override
        public Object getItem(int position) {
            return mCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast because this adapter creates no other row type.
            CouponListItemView ret = (CouponListItemView) convertView;

            if (ret == null) {
                ret = new CouponListItemView(CouponListActivity.this);
            }

            CouponInfo info = mCoupons.get(position);
            // The coupon stored as the row's tag is what MyOnItemClickListener later sends to the
            // detail screen.
            ret.setTag(info);

            ret.setCouponInfo(info);

            // Rows without an icon URL skip loading; a cached bitmap is applied at once, while a
            // missing one starts a load whose completion triggers another bind.
            if (!TextUtils.isEmpty(info.getPartnerIconUrl())) {
                Bitmap icon = mPartnerIconBitmaps.get(info.getPartnerIconUrl());
                if (icon == null) {
                    mImageLoader.loadImage(info.getPartnerIconUrl(), mPartnerIconSize, mImageLoadingListener);
                } else {
                    ret.updatePartnerIcon(icon);
                }
            }

            return ret;
        }
    }

    private void initTitleBar(String title) {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);

        mTitleBar.SetBackBtnVisiable(View.VISIBLE);
        mTitleBar.setBackRes(R.drawable.arrow_left_white);
        mTitleBar.setRightBtnVisiable(View.VISIBLE);

        mTitleBar.setTitle((title == null) ? "" : title);

        mTitleBar
        .setRightRes(R.drawable.refresh_btn_selector);
        mTitleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFreshConpoun();
            }
        });
        mTitleBar.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                CouponListActivity.this.finish();
            }
        });
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
            // The coupon comes from the clicked row's tag, set in getView, and is passed as a
            // serializable extra under the key the detail activity reads.
            intent.putExtra(CouponDetailActivity.COUPON_INFO_EXTRA, (CouponInfo) view.getTag());
            CouponListActivity.this.startActivity(intent);
        }

    }
}
