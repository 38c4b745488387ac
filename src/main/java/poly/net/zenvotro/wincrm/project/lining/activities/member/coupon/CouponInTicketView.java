/*
 * A compact coupon banner for embedding in another screen: it inflates its own layout into itself
 * and exposes a text line and a jump button. Every constructor runs the same inflation, so the
 * banner works from XML or from code; callers then supply the coupon and a click listener.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

@SuppressLint("NewApi")
public class CouponInTicketView extends LinearLayout {
    private TextView mParterNameAndTitle;
    private Button mJumpButton;

    public CouponInTicketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInternalView();
    }

    public CouponInTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternalView();
    }

    public CouponInTicketView(Context context) {
        super(context);
        initInternalView();
    }

    private void initInternalView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.coupon_in_ticket_layout, this);
        mParterNameAndTitle = (TextView) view.findViewById(R.id.coupon_partner_name_and_title);
        mJumpButton = (Button) view.findViewById(R.id.coupon_jump);
    }

    /**
     * The listener is attached only if the layout supplied the button; otherwise the call is
     * ignored.
     */
    public void setJumpOnClickListener(OnClickListener listener) {
        if (mJumpButton != null) {
            mJumpButton.setOnClickListener(listener);
        }
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        if (mParterNameAndTitle != null) {
            // Partner name and title are joined with no separator and an exclamation mark is
            // added, so partner P and title T show as PT!.
            mParterNameAndTitle.setText(couponInfo.getPartnerName() + couponInfo.getTitle() + "!");
        }
    }
}
