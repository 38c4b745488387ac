/*
 * Runs the registration screen with two asynchronous flows: requesting an SMS code for a phone
 * number (request110) and registering with phone, password and code (request103). Each flow checks
 * its inputs in order and toasts at the first failure. When the checks pass, it disables its own
 * button and shows its own non-cancelable spinner, and its callback closes that spinner. After a
 * successful registration, stored order numbers trigger request641 first. Either way,
 * UpadteUserInfoActivity is then opened for a result, and its return sets RESULT_OK and finishes
 * this screen. Otherwise the result stays RESULT_CANCELED, as set in onCreate.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper.OnResult;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result102_103;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result11x;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class RegisterActivity extends WinStatBaseActivity {

    /**
     * This activity itself, kept so the inner listeners and callbacks can use it as a Context or
     * cast it back to Activity.
     */
    private Context mContext;

    private EditText mEdtPhone;
    private EditText mEdtVerifyCode;
    private EditText mEdtPwd;
    private EditText mEdtPwd2;
    /**
     * Each flow has its own dialog and button, so a code request and a registration request do not
     * close each other's spinner.
     */
    private ProgressDialog mRegisterprogressDialog;
    private ProgressDialog mVerifyCodeProgressDlg;
    private Button mBtnRequestRegister;
    private Button mBtnRequestVerifyCode;

    /**
     * Marks the UpadteUserInfoActivity launch, so onActivityResult can tell its return apart.
     */
    private static final int UPDATE_USER_INFO_REQCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_layout);
        mContext = this;
        initTitleBar();
        onViewCreated();
        // The result defaults to cancelled, so backing out of this screen reports no registration;
        // only onActivityResult changes it to RESULT_OK.
        this.setResult(RESULT_CANCELED);
    }

    private void onViewCreated() {

        mEdtPhone = (EditText)findViewById(R.id.pwd_edv_phone);
        mEdtVerifyCode = (EditText)findViewById(R.id.pwd_edv_vcode);
        mEdtPwd = (EditText)findViewById(R.id.pwd_edv_pwd);
        mEdtPwd2 = (EditText)findViewById(R.id.pwd_edv_pwd_again);

        // 请求验证码
        mBtnRequestVerifyCode = (Button)findViewById(R.id.pwd_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBeginRequestVerifyCode();

            }
        });
        // 注册
        mBtnRequestRegister = (Button)findViewById(R.id.register_btn_confirm);
        mBtnRequestRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBeginRegister();
            }
        });
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView)findViewById(R.id.title_bar);
        titlebarview.setTitle("注册");
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showRegisterProgressDlg() {
        // The register button stays disabled until cancelRegisterProgressDlg runs in
        // registerCallback.
        mBtnRequestRegister.setEnabled(false);
        mRegisterprogressDialog = new ProgressDialog(this);
        mRegisterprogressDialog.setCancelable(false);
        mRegisterprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mRegisterprogressDialog.setMessage("正在注册...，请稍候");
        mRegisterprogressDialog.show();
    }

    private void cancelRegisterProgressDlg() {
        mBtnRequestRegister.setEnabled(true);
        // The null check and reset make a second cancel do nothing.
        if (mRegisterprogressDialog != null) {
            mRegisterprogressDialog.cancel();
            mRegisterprogressDialog = null;
        }
    }

    private void showRequestVerifyCodeProgressDlg() {
        // Disabling the code button until the callback runs stops repeated SMS requests while one
        // is pending.
        mBtnRequestVerifyCode.setEnabled(false);
        mVerifyCodeProgressDlg = new ProgressDialog(this);
        mVerifyCodeProgressDlg.setCancelable(false);
        mVerifyCodeProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mVerifyCodeProgressDlg.setMessage("正在获取验证码...，请稍候");
        mVerifyCodeProgressDlg.show();
    }

    private void cancelRequestVerifyCodeProgressDlg() {
        mBtnRequestVerifyCode.setEnabled(true);
        if (mVerifyCodeProgressDlg != null) {
            mVerifyCodeProgressDlg.cancel();
            mVerifyCodeProgressDlg = null;
        }
    }

    /**
     * 根据手机号获取验证码
     */
    private void onBeginRequestVerifyCode() {
        String cmcc;
        // The phone number is trimmed, so spaces alone count as empty.
        String phone = mEdtPhone.getText().toString().trim();
        if (Util.isEmpty(phone)) {
            cmcc = getString(R.string.member_info_mobile_num) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        } else if (!Util.isMobileNO(phone)) {
            WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_mobile));
        } else {
            showRequestVerifyCodeProgressDlg();
            // The outcome comes back asynchronously in requestVerifyCodeCallback.
            RequestHelper.request110(requestVerifyCodeCallback, phone);
        }
    }

    /**
     * 点击注册，校验用户注册信息(手机号，验证码，密码)等
     */
    private void onBeginRegister() {
        String cmcc;
        String phone = mEdtPhone.getText().toString().trim();
        String vcode = mEdtVerifyCode.getText().toString().trim();
        String pwd = mEdtPwd.getText().toString().trim();
        String pwd2 = mEdtPwd2.getText().toString().trim();

        // The checks run in order (phone, code, password, confirmation, then equality), and only
        // the first failure is shown.
        if (Util.isEmpty(phone)) {
            cmcc = getString(R.string.member_info_mobile_num) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (!LoginActivity.UserAccountMatcher.isPhoneNum(phone)) {
            WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_mobile));
        }
        else if (Util.isEmpty(vcode)) {
            cmcc = getString(R.string.activate_tv_input_vcode) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (!LoginActivity.UserAccountMatcher.isVerifyCode(vcode)) {
            WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_vertifyCode));
        }
        else if (Util.isEmpty(pwd)) {
            cmcc = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (!LoginActivity.UserAccountMatcher.isPassword(pwd)) {
            cmcc = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_input_check);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (Util.isEmpty(pwd2)) {
            cmcc = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_check_empty);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (!LoginActivity.UserAccountMatcher.isPassword(pwd2)) {
            cmcc = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_input_check);
            Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
        }
        else if (!pwd.equals(pwd2)) {
            Toast t = Toast.makeText(this, R.string.active_password_not_consistent, Toast.LENGTH_SHORT);
            t.show();
            mEdtPwd2.setText("");
        } else {
            showRegisterProgressDlg();
            // The arguments go in the order phone, password, code.
            RequestHelper.request103(registerCallback, phone, pwd, vcode);
        }
    }

    OnResult requestVerifyCodeCallback = new OnResult() {
        @Override
        public void onResult(int type, Object result) {
            // The spinner closes and the code button turns back on before the result is read.
            cancelRequestVerifyCodeProgressDlg();
            Result11x res = (Result11x)result;
            if (res.success) {
                Toast.makeText(mContext, "获取短信验证码成功，请查看短信", Toast.LENGTH_SHORT).show();
            } else {
                // Error code 110109 gets a message saying the number is already registered and
                // pointing to the login page's forgot-password option; any other failure gets a
                // generic message.
                if (res.errCode == 110109) {
                    String errMsg = "该手机号码已经注册过。请返回登陆页点击忘记密码找回。";
                    Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 注册结果回调
     */
    OnResult registerCallback = new OnResult() {
        @Override
        public void onResult(int type, Object result) {
            cancelRegisterProgressDlg();
            // The cast assumes request103 delivers a Result102_103.
            Result102_103 res = (Result102_103)result;
            if (res.success) {
                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                // Order numbers saved locally decide whether request641 must run before the
                // profile screen.
                JSONArray ordernos = OrderPersist.getOrderNos();

                // 如果有订单，先请求641
                if ((ordernos != null) && (ordernos.length() > 0)) {
                    // The id comes from the user that UserPersist holds once registration has
                    // succeeded; callback641 then continues to the profile screen.
                    RequestHelper.request641(callback641, UserPersist.getUser().getId());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UpadteUserInfoActivity.class);
                    startActivityForResult(intent, UPDATE_USER_INFO_REQCODE);
                }
            } else {

                Toast.makeText(mContext, "注册失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The profile screen opens whatever this request returns, so a failed request641 does not
     * block registration from finishing.
     */
    OnResult callback641 = new OnResult() {

        @Override
        public void onResult(int type, Object result) {
            Result11x resultdata = (Result11x)result;
            if (resultdata.success) {
            }

            Intent intent = new Intent();
            intent.setClass(mContext, UpadteUserInfoActivity.class);
            startActivityForResult(intent, UPDATE_USER_INFO_REQCODE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the profile screen, whatever its resultCode, reports RESULT_OK and
        // closes registration, because the account already exists by then.
        if (requestCode == UPDATE_USER_INFO_REQCODE) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
