/*
 * Static helpers for member screens: one fills a recharge order's details into fixed view ids of
 * an activity, one loads an image view from a URL through TicketData, and one shows a long toast.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;

public class MemberUIUtil {
    /** Set the general info of a order */
    public static void fillOrderInfoView(Activity thisActivity, RechargeOrderInfo orderInfo, boolean isShowOrderNo) {
        // Card level comes from the stored member record for this cinema and card number; when
        // none is stored, the generic member-card label is shown instead.
        MemberInfo mif = MemberPersist.getMemberInfo(orderInfo.getCinemaPOI(), orderInfo.getMemberCardNo());
        UIUtil.fillTextView(thisActivity, R.id.tv_cardlevel, mif != null ? mif.cardlevel : "会员卡");
        // A null suite name yields the prefix alone rather than the text null.
        UIUtil.fillTextView(thisActivity, R.id.tv_name, "充值方式:" + (orderInfo.getRechargeSuiteName() != null ? orderInfo.getRechargeSuiteName() : ""));
        UIUtil.fillTextView(thisActivity, R.id.tv_desc, orderInfo.getRechargeSuiteDesc());
        UIUtil.fillTextView(thisActivity, R.id.tv_cardno, "卡号:" + orderInfo.getMemberCardNo());
        UIUtil.fillTextView(thisActivity, R.id.tv_price, "充值金额:" + orderInfo.getPayMoney());

        UIUtil.fillTextView(thisActivity, R.id.tv_status, orderInfo.getStatusName());

        // The order-number view is always filled, and only its visibility follows isShowOrderNo;
        // GONE also removes the view's space from the layout.
        TextView tvNo = (TextView)thisActivity.findViewById(R.id.tv_orderno);
        tvNo.setText("订单号:" + orderInfo.getOrderno());
        if (isShowOrderNo) {
            tvNo.setVisibility(View.VISIBLE);
        } else {
            tvNo.setVisibility(View.GONE);
        }
    }

    public static void fillImage(final ImageView imgView, String url) {

        Bitmap bmp = TicketData.getImage(url, new TicketData.ImageDownloadCallback() {

            @Override
            public void onFinish(boolean success, String url, File file, Bitmap bmp) {
                if (success) {
                    imgView.setImageBitmap(bmp);
                }
            }
        }, 200, 300);

        // Shows the bitmap that getImage returned directly.
        imgView.setImageBitmap(bmp);
    }

    public static void toastLong(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_LONG).show();
    }
}
