/*
 * Lets the user bind a membership or fan card to a cinema. Tapping the authorize view copies the
 * typed card number and password, the location POI and the group string into fields, and login
 * sends them in a 658 request. A 658 reply that succeeds with status "1" chains a 634 request for
 * the same card number. The spinner opened before 658 stays up until a 658 failure or the 634
 * callback closes it. The 634 callback checks the card against the requested cardType, saves the
 * card number under the mToken key, and then either returns it to the caller or opens
 * MemberInfoActivity, depending on the static sShowMemberInfo flag.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result634;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result658;

public class MemberBoundActivity extends WinStatBaseActivity implements OnClickListener {

    /**
     * Null when the launching intent has no "cardtype" extra, which lets any card pass the type
     * check in callback634.
     */
    private String cardType;// 要求绑定的卡类型，与返回的 canbuywithonlinepay 比较
    private TitleBarView mTitleBarView;
    private EditText mEtCardNum;
    private EditText mEtPassWord;
    private View mTvShouQuan;
    private View mCancel;
    private String cinemaId = "";
    /**
     * Fixed key passed to MemberPersist.saveAccessTokenWithCardNO along with the card number
     * returned by the 634 request.
     */
    private String mToken = "mCardNo";
    private String mCardNum;
    private String mPassWord;
    private String poi;
    private String grp;
    private Intent memberIntent;
    public static final String SHOW_MEMBERINFO = "show_memberinfo";
    /**
     * Static, so it holds the value set by the most recently created instance; onCreate resets it
     * from each launching intent and defaults to false.
     */
    private static boolean sShowMemberInfo = false;
    private String platformType;
    private ProgressDialog dlgMemberInfo;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.memeber_bund_layout);

        cardType = getIntent().getStringExtra("cardtype");

        mContext = MemberBoundActivity.this;

        memberIntent = getIntent();
        if (memberIntent != null) {
            sShowMemberInfo = memberIntent.getBooleanExtra(SHOW_MEMBERINFO, false);
            // Prefill value only; getData overwrites it from the text field before any request is
            // sent.
            mCardNum = memberIntent.getStringExtra("member_num");
        }

        initView();

    }

    private void initView() {
        platformType = CinemaManager.getInstance().getCinemaPlatFormType(mContext);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mEtCardNum = (EditText) findViewById(R.id.et_card_num);
        mEtPassWord = (EditText) findViewById(R.id.et_password);
        mTvShouQuan = findViewById(R.id.tv_shouquan);
        mCancel = findViewById(R.id.tv_cancel);
        mTvShouQuan.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mTitleBarView.setTitle("绑定会员卡/影迷卡");

        mTitleBarView.SetBackBtnVisiable(View.VISIBLE);
        mTitleBarView.setViceTitleVisible();
        CinemaManager mCManager = CinemaManager.getInstance();
        mTitleBarView.setViceTitle(mCManager.getCinemaName(this));
        mTitleBarView.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_shouquan:
                // getData must run first, because login reads cinemaId, mCardNum, mPassWord, poi
                // and grp from the fields that getData fills.
                getData();
                login();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * 先校验卡号和密码，成功后再请求会员卡信息
     */
    private void login() {
        showProgressDlg();
        RequestHelper.request658(new RequestHelper.OnResult() {

            @Override
            public void onResult(int type, Object object) {
                Result658 result = (Result658) object;
                String errMsg = result.errMsg;
                // Both the success flag and status "1" are required; otherwise the server's errMsg
                // is shown and the spinner is closed. On success the spinner stays open while the
                // 634 request runs.
                if (result.success && result.status.equals("1")) {
                    RequestHelper.request634(callback634, mCardNum);
                } else {
                    cancelProgressDlg();
                    final WinCrmDialog dialog = new WinCrmDialog(mContext);
                    dialog.setMessage(errMsg);
                    dialog.setButtonOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }

            }
        }, cinemaId, mCardNum, mPassWord, poi, grp);

    }

    private void getData() {
        mCardNum = mEtCardNum.getText().toString().trim();
        mPassWord = mEtPassWord.getText().toString().trim();
        poi = LocationHelper.getPOI(this);
        grp = WinBase.getGroupString();
        // The cinema is looked up from the current location POI, not taken from the intent, so the
        // current location decides which cinemaId is sent with the card.
        Cinema cinema = CinemaManager.getInstance().getCinema(poi);
        cinemaId = cinema.cinemaId;
    }

    private void showProgressDlg() {
        dlgMemberInfo = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the spinner while the chained requests run;
        // only cancelProgressDlg closes it.
        dlgMemberInfo.setCancelable(false);
        dlgMemberInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgMemberInfo.setMessage("正在获取会员卡信息...，请稍候");
        dlgMemberInfo.show();
    }

    private void cancelProgressDlg() {
        // Nulling the reference makes a repeated call do nothing.
        if (dlgMemberInfo != null) {
            dlgMemberInfo.cancel();
            dlgMemberInfo = null;
        }
    }

    /**
     * Runs only after a successful 658 check, and closes the spinner before any branch.
     */
    RequestHelper.OnResult callback634 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int type, Object object) {

            Result634 result = (Result634) object;
            cancelProgressDlg();
            if (result.success) {
                // 绑定的卡类型与要求的不一致时提示
                if (cardType != null && !cardType.equals(result.canbuywithonlinepay)) {
                    // Reached only on a type mismatch: nothing is saved, and the activity stays
                    // open so another card can be entered.
                    if (result.canbuywithonlinepay.equals("1")) {
                        WinToast.show(mContext, "您绑定的是影迷卡，请绑定会员卡！");
                    } else {
                        WinToast.show(mContext, "您绑定的是会员卡，请绑定影迷卡！");
                    }
                } else {
                    MemberPersist.saveAccessTokenWithCardNO(mToken, result.cardNo);
                    Intent intent = new Intent();
                    intent.putExtra("member_num", result.cardNo);
                    intent.putExtra("is_card", result.canbuywithonlinepay);
                    intent.putExtra("cinema_id", result.callerid);
                    if (sShowMemberInfo) {
                        intent.setClass(MemberBoundActivity.this, MemberInfoActivity.class);
                        // A negative request code means no result comes back, so this acts like
                        // startActivity; the finish below closes this screen in both branches.
                        startActivityForResult(intent, -1);
                    } else {
                        // The caller reads member_num, is_card and cinema_id from this intent in
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            } else {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                Toast.makeText(MemberBoundActivity.this, "获取会员卡信息失败！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

}
