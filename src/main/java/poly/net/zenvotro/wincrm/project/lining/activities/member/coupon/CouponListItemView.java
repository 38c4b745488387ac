/*
 * One row of the coupon list: it inflates its layout into itself, and setCouponInfo fills the
 * partner name, a labelled end date, the brief title and the condition from a CouponInfo. The
 * partner icon is set separately through updatePartnerIcon, which the list adapter calls once a
 * bitmap for the row's icon URL is cached.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

@SuppressLint("NewApi")
public class CouponListItemView extends LinearLayout {

    public static final String TAG = CouponListItemView.class.getSimpleName();

    private ImageView mPartnerIcon;

    private TextView mPartnerName;

    private TextView mInterval;

    private TextView mBriefTitle;

    private TextView mCondition;

    public CouponListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInternalView();
    }

    public CouponListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalView();
    }

    public CouponListItemView(Context context) {
        super(context);
        initInternalView();
    }
    /**
     * All three constructors run this, so the child views exist however the row is created.
     */
    private void initInternalView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.coupon_list_item_layout, this);
        mPartnerIcon = (ImageView) view.findViewById(R.id.coupon_partner_icon);
        mPartnerName = (TextView) view.findViewById(R.id.coupon_partner_name);
        mInterval = (TextView) view.findViewById(R.id.coupon_interval);
        mBriefTitle = (TextView) view.findViewById(R.id.coupon_brief_title);
        mCondition = (TextView) view.findViewById(R.id.coupon_condition);
    }
    public void updatePartnerIcon(Bitmap image) {
        mPartnerIcon.setImageBitmap(image);
    }

    public void setCouponInfo(CouponInfo info) {
        mPartnerName.setText(info.getPartnerName());
        // The end date is shown after a fixed label.
        mInterval.setText("兑换截止日期:" + info.getValidEndDate());
        mBriefTitle.setText(info.getBriefTitle());
        mCondition.setText(info.getCondition());
        // Only the icon URL is recorded here, as the image view's tag; the bitmap itself is set by
        // updatePartnerIcon.
        mPartnerIcon.setTag(info.getPartnerIconUrl());
    }

}
