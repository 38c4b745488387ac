/*
 * Shows one coupon handed over as a serializable intent extra under COUPON_INFO_EXTRA, with its
 * exchange code, an underlined copy link, a share button in the title bar and a jump button.
 * onCreate reads the extra; if it is absent, it shows an error toast and finishes, and otherwise
 * it binds the views and the title bar. Each onResume writes the exchange code and arms the jump
 * button. The jump button shows a blocking spinner and sends request659, and on success it opens
 * CouponJumpActivity on the partner's web URL extended with the returned code. The spinner field
 * is shared by showLoadingCoupons and cancelLoadingCouponsDlg.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.coupon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.more.Share;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result659;

public class CouponDetailActivity extends WinStatBaseActivity {

    public static final String COUPON_INFO_EXTRA = "coupon_info";

    private Activity mContext;

    private CouponInfo mCouponInfo;

    private ProgressDialog mCouponsLoadingDlg;

    private TitleBarView mTitleBar;

    private TextView mCouponExCodeTv;

    private TextView mBtnCopy;

    private Button mCouponJumpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_coupon_detail_layout);

        mContext = this;
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);

        mCouponInfo = (CouponInfo) getIntent().getSerializableExtra(COUPON_INFO_EXTRA);
        // Calling finish() inside onCreate makes the system skip onResume, so updateDetail never
        // runs with a null coupon.
        if (mCouponInfo == null) {
            Toast.makeText(getApplicationContext(), "优惠券错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mCouponExCodeTv = (TextView) findViewById(R.id.coupon_excode);
            mBtnCopy = (TextView) findViewById(R.id.tv_copy);
            // ORing in the underline flag keeps the view's existing paint flags and adds
            // underlining, so the copy text looks like a link.
            mBtnCopy.setPaintFlags(mBtnCopy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mCouponJumpBtn = (Button) findViewById(R.id.coupon_jump);
            initTitleBar("优惠券详情");

            mBtnCopy.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The exchange code is read back from the text view and trimmed of surrounding
                    // whitespace; the "simple text" label is only the clip's description.
                    ClipData clip = ClipData.newPlainText("simple text", mCouponExCodeTv.getText().toString().trim());
                    clipboard.setPrimaryClip(clip);
                    WinToast.show(mContext, "复制成功");
                }
            });
        }
    }

    /**
     * Share text is built by plain concatenation: for title T, code 123 and partner P it gives T,
     * a fixed label, 123, then [P].
     */
    private void initTitleBar(String title) {
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);

        mTitleBar.SetBackBtnVisiable(View.VISIBLE);
        mTitleBar.setBackRes(R.drawable.arrow_left_white);

        mTitleBar.setTitle((title == null) ? "" : title);

        mTitleBar.setBackListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBar.setRightBtnVisiable(View.VISIBLE);
        mTitleBar.setRightBtnTitle("分享");
        mTitleBar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.ShareParam param = new Share.ShareParam();
                param.setShareText(mCouponInfo.getTitle()+",兑换码为:"+mCouponInfo.getExCode()
                        +"["+mCouponInfo.getPartnerName()+"]");
                Share.startShare(CouponDetailActivity.this, param, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the shown code and the jump listener are rebuilt each time;
        // setting the listener replaces the earlier one rather than adding another.
        updateDetail(mCouponInfo);
    }

    private void updateDetail(final CouponInfo info) {
        mCouponExCodeTv.setText(info.getExCode());

        mCouponJumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The non-cancelable spinner blocks further taps until the request answers, and
                // the callback closes it first whatever the outcome.
                showLoadingCoupons();
                // The request carries the fixed string encrypt, the phone number from
                // OrderPersist, the current POI from LocationHelper and the group string from
                // WinBase, all passed after the callback.
                RequestHelper.request659(new RequestHelper.OnResult() {

                    @Override
                    public void onResult(int requestId, Object object) {
                        cancelLoadingCouponsDlg();
                        Result659 res = (Result659) object;
                        // When success is false the spinner is closed and nothing else happens,
                        // with no message to the user.
                        if (res.success) {
                            // The code is joined with '&', not '?', so it extends the query string
                            // of the stored partner URL: a URL ending in ?id=7 with code abc gives
                            // ?id=7&mobile=abc.
                            String newUrl = mCouponInfo.getPartnerWebUrl() + "&mobile=" + res.code;
                            Intent intent = new Intent(CouponDetailActivity.this, CouponJumpActivity.class);
                            intent.putExtra("title_extra", mCouponInfo.getPartnerName());
                            intent.putExtra("web_url_extra", newUrl);

                            startActivity(intent);
                        }
                    }

                }, "encrypt", OrderPersist.getPhoneNumber(),
                        LocationHelper.getPOI(mContext),
                        WinBase.getGroupString());
            }
        });
    }

    /**
     * A new dialog is created on every call; cancelLoadingCouponsDlg nulls the field, so a second
     * cancel does nothing.
     */
    private void showLoadingCoupons() {
        mCouponsLoadingDlg = new ProgressDialog(this);
        mCouponsLoadingDlg.setCancelable(false);
        mCouponsLoadingDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCouponsLoadingDlg.setMessage("正在跳转示例专享页面...，请稍候");
        mCouponsLoadingDlg.show();
    }

    private void cancelLoadingCouponsDlg() {
        if (mCouponsLoadingDlg != null) {
            mCouponsLoadingDlg.cancel();
            mCouponsLoadingDlg = null;
        }
    }
}
