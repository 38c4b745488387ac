/*
 * Shows a card-binding screen. It sends the typed card number and password, together with the
 * current cinema id, poi and group string, through RequestHelper.request655. A click first calls
 * getData, then shows a spinner that only the callback closes. On success the card number and
 * password are stored through MemberPersist. The screen then either opens MemberInfoActivity or
 * returns RESULT_OK, depending on the show_memberinfo extra. On failure it shows a toast and
 * closes.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result655;

public class MemberSfcActivity extends WinStatBaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it. Each onCreate that has an intent overwrites it from the
     * show_memberinfo extra, which defaults to false.
     */
    private static boolean sShowMemberInfo = false; // 增加一个判断，用来区分是否 绑定成功后需要跳转到"捆绑信息界面"
    private EditText mEtCardNum;
    private EditText mEtPassWord;
    private View mTvShouQuan;
    private View mCancel;
    private String poi;
    private String cinemaId = "";
    private String platformType;
    private String mCardNum;
    private String mPassWord;
    private ProgressDialog dlgMemberInfo;
    private String grp;
    private Activity mContext;
    private TitleBarView mTitleBarView;
    private Intent memberIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.memeber_sfc_bund_layout);
        memberIntent = getIntent();
        if (memberIntent != null) {
            sShowMemberInfo = memberIntent.getBooleanExtra("show_memberinfo", false);
        }
        mContext = this;
        initView();
    }

    /**
     * Must run before the request because it fills the values passed to request655. The typed
     * values are trimmed, and the cinema is looked up by the current poi to get its cinemaId.
     */
    private void getData() {
        mCardNum = mEtCardNum.getText().toString().trim();
        mPassWord = mEtPassWord.getText().toString().trim();
        poi = LocationHelper.getPOI(this);
        grp = WinBase.getGroupString();
        Cinema cinema = CinemaManager.getInstance().getCinema(poi);
        cinemaId = cinema.cinemaId;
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
        mTitleBarView.setTitle("绑定会员卡");
        mTitleBarView.SetBackBtnVisiable(View.VISIBLE);
        // The back button finishes without setting a result, so a caller waiting for one receives
        // RESULT_CANCELED.
        mTitleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_shouquan:
                getData();
                showProgressDlg();
                RequestHelper.request655(new RequestHelper.OnResult() {
                                             @Override
                                             public void onResult(int resultCode, Object extraData) {
                                                 // The cast expects request655 to deliver a
                                                 // Result655. resultCode is ignored; only
                                                 // result.success decides the branch.
                                                 Result655 result = (Result655) extraData;
                                                 cancelProgressDlg();
                                                 if (result.success) {
                                                     // Stores the literal "sfc" as the token under the
                                                     // returned card number. This also records the save
                                                     // time that the half-hour expiry check uses.
                                                     MemberPersist.saveAccessTokenWithCardNO("sfc", result.cardNo);
                                                     // Saves the trimmed password typed here, keyed by
                                                     // the card number the server returned rather than
                                                     // the one entered.
                                                     MemberPersist.saveSfcMemPwd(result.cardNo, mPassWord);
                                                     Intent intent = new Intent();
                                                     intent.putExtra("member_num", result.cardNo);
                                                     if (sShowMemberInfo) {
                                                         intent.setClass(mContext, MemberInfoActivity.class);
                                                         startActivity(intent);
                                                         finish();
                                                     } else {
                                                         // Without the flag, the caller receives the card
                                                         // number as member_num through onActivityResult.
                                                         setResult(RESULT_OK, intent);
                                                         finish();
                                                     }
                                                 } else {
                                                     // Failure also closes the screen, so the user must
                                                     // open it again to retry.
                                                     Toast.makeText(mContext, "获取会员卡信息失败！", Toast.LENGTH_SHORT).show();
                                                     finish();
                                                 }
                                             }
                                         },
                        cinemaId,
                        mCardNum,
                        mPassWord,
                        poi,
                        grp);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void showProgressDlg() {
        dlgMemberInfo = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is pending.
        dlgMemberInfo.setCancelable(false);
        dlgMemberInfo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgMemberInfo.setMessage("正在获取会员卡信息...，请稍候");
        dlgMemberInfo.show();
    }

    private void cancelProgressDlg() {
        // The null check and reset make a second call do nothing.
        if (dlgMemberInfo != null) {
            dlgMemberInfo.cancel();
            dlgMemberInfo = null;
        }
    }
}
