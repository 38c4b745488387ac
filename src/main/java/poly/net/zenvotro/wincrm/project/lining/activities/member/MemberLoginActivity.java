/*
 * Binds a member card by sending its number and password through RequestHelper.request102 after
 * local input checks, then finishes with RESULT_OK. onCreate wires the title bar and input fields
 * and sets a default result of 0, so leaving early does not report success. A tap on the login
 * button runs onBeginLogin, which shows a blocking spinner before sending the request. The 102
 * callback closes the spinner. If order numbers are stored, it chains request641 for the current
 * user and lets that callback finish the screen; otherwise it finishes at once.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result102_103;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result11x;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 登录
 */
public class MemberLoginActivity extends WinStatBaseActivity {
    public final static String TAG = MemberLoginActivity.class.getSimpleName();

    /** 密码最低长度 */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * 获取上下文
     */
    private Context mContext;

    protected static final int REGISTEROK = 0;

    private Button mBtnLogin;
    private EditText mEtCardNum;
    private EditText mEtPassword;

    // 进度框
    private ProgressDialog mLoginprogressDialog;

    /**
     * Accepts a password only when it has at least PASSWORD_MIN_LENGTH characters: "12345" fails
     * and "123456" passes.
     */
    public static class UserAccountMatcher {
        public static boolean isPassword(String pwd) {
            if (pwd.equals("") || (pwd.length() < PASSWORD_MIN_LENGTH)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * When a child screen started with request code REGISTEROK returns RESULT_OK, this screen also
     * finishes with RESULT_OK, passing success up to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REGISTEROK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_login_layout);
        mContext = this;
        initTitleView();
        onViewCreated();

        // REGISTEROK is 0, the value of Activity.RESULT_CANCELED, so closing with back before a
        // successful bind reports cancellation.
        setResult(REGISTEROK);
    }

    /**
     * Disables the login button and shows a spinner that cannot be dismissed, so the user cannot
     * submit again until the callback runs cancelLoginProgressDlg.
     */
    private void showLoginProgressDlg() {
        mBtnLogin.setEnabled(false);
        mLoginprogressDialog = new ProgressDialog(this);
        mLoginprogressDialog.setCancelable(false);
        mLoginprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoginprogressDialog.setMessage("正在绑定会员卡...，请稍候");
        mLoginprogressDialog.show();
    }

    /**
     * The dialog reference is set to null after cancelling, so a second call only re-enables the
     * button.
     */
    private void cancelLoginProgressDlg() {
        mBtnLogin.setEnabled(true);
        if (mLoginprogressDialog != null) {
            mLoginprogressDialog.cancel();
            mLoginprogressDialog = null;
        }
    }

    private void onViewCreated() {
        mBtnLogin = (Button)findViewById(R.id.login_btv);
        mBtnLogin.setOnClickListener(mClickListener);

        mEtCardNum = (EditText)findViewById(R.id.usernameeditext);
        
        mEtPassword = (EditText)findViewById(R.id.passwordeditext);
    }

    private void initTitleView() {
        TitleBarView titlebarview = (TitleBarView)findViewById(R.id.title_bar);
        titlebarview.setTitle("登录");
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        };
        titlebarview.SetBackBtnVisiable(0);

        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
    }

    /**
     * The checks run in order and only the first failure shows a toast: empty card number, then
     * empty password, then a password shorter than six characters. The request is sent only when
     * all three pass.
     */
    private void onBeginLogin() {
        String phone = mEtCardNum.getText().toString();
        String pwd = mEtPassword.getText().toString();
        String emptyCheckLabel;
        if (Util.isEmpty(phone)) {
            emptyCheckLabel = "卡号" + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show();
        } else if (Util.isEmpty(pwd)) {
            emptyCheckLabel = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show();
        } else if (!UserAccountMatcher.isPassword(pwd)) {
            emptyCheckLabel = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_input_check);
            Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show();
        } else {
            showLoginProgressDlg();
            RequestHelper.request102(callback, phone, pwd);
        }
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.login_btv:
                	
                     onBeginLogin();
                	
                    break;
                default:
                    break;
            }
        }
    };

    RequestHelper.OnResult callback = new RequestHelper.OnResult() {

        @Override
        public void onResult(int requesttype, Object result) {
            // The spinner closes before the outcome is checked, so after a failed bind the button
            // is enabled again for another try.
            cancelLoginProgressDlg();
            Result102_103 r = (Result102_103)result;
            if (r.success) {
            	
            	// Stored order numbers decide whether a second request runs before the screen
            	// returns.
            	JSONArray ordernos = OrderPersist.getOrderNos();
                if (ordernos!=null && ordernos.length() > 0) {
                    RequestHelper.request641(callback641, UserPersist.getUser().getId());
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            	
            } else {
                Toast.makeText(MemberLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Finishes with RESULT_OK whatever the 641 response reports.
     */
    RequestHelper.OnResult callback641 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int requesttype, Object result) {
            Result11x r = (Result11x)result;
            if (r.success) {
            }

            setResult(RESULT_OK);
            finish();
        }
    };
}
