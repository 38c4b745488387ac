/*
 * Lets a user reset a forgotten password in two steps on one screen: first request an SMS
 * verification code for a phone number, then submit the phone, the code and the new password typed
 * twice. Each button runs a validation method that stops at the first bad field and shows a toast
 * for it. Only when every check passes does it show a non-cancelable spinner and call
 * RequestHelper with the matching callback. Each callback first closes its own spinner, then casts
 * the result to Result11x and reports success or failure; a successful reset also closes the
 * screen. The two flows keep their spinners in separate fields, and each cancel method touches
 * only its own.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result11x;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class ForgetPwdResetActivity extends WinStatBaseActivity {

	private Context mContext; 
	private Button mBtnRequestVerifyCode; 
	private EditText mEdtPhone; 
	private EditText mEdtVerifyCode; 
	private EditText mEdtPwd; 
	private EditText mEdtPwd2; 
	private Button mBtnRequestReset; 

    private ProgressDialog mResetPasswordprogressDialog; 
    // 重置密码回调
    RequestHelper.OnResult resetPasswordCallback = new RequestHelper.OnResult() { 

        @Override
        public void onResult(int type, Object result) { 
            cancelResetPasswordProgressDlg();

            Result11x res = (Result11x) result; 
            if (res.success) { 
            	Toast.makeText(mContext, "重置密码成功", Toast.LENGTH_SHORT).show(); 
            	finish(); 
            } else { 
            	Toast.makeText(mContext, "重置密码失败", Toast.LENGTH_SHORT).show(); 
            } 
        } 
    }; 

    private ProgressDialog mVerifyCodeProgressDlg; 

    // 获取短信验证码回调
    RequestHelper.OnResult requestVerifyCodeCallback = new RequestHelper.OnResult() { 
        @Override
        public void onResult(int type, Object result) { 
            cancelRequestVerifyCodeProgressDlg();

            Result11x res = (Result11x) result; 
            if (res.success) { 
            	Toast.makeText(mContext, "获取短信验证码成功，请查看短信", Toast.LENGTH_SHORT).show(); 
            } else { 
            	Toast.makeText(mContext, "获取短信验证码失败", Toast.LENGTH_SHORT).show(); 
            } 
        } 
    }; 

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.forget_pwd_layout); 
        mContext = this; 

        initTitleBar(); 

        onViewCreated(); 
    } 

    private void onViewCreated() { 
        mEdtPhone = (EditText) findViewById(R.id.forget_pwd_edv_phone); 

        mEdtVerifyCode = (EditText) findViewById(R.id.forget_pwd_edv_vcode); 

        mEdtPwd = (EditText) findViewById(R.id.forget_pwd_edv_pwd); 

        mEdtPwd2 = (EditText) findViewById(R.id.forget_pwd_edv_pwd_again); 

        mBtnRequestVerifyCode = (Button) findViewById(R.id.forget_pwd_btn_get_vcode); 
        mBtnRequestVerifyCode.setOnClickListener( new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                String phone = mEdtPhone.getText().toString(); 
                // Validation and the request both happen in the called method, which reads and
                // trims the phone field itself.
                onResetpassWordRequestVerifyCode(); 
            } 
        }); 

        mBtnRequestReset = (Button) findViewById(R.id.forget_pwd_btn_confirm); 
        mBtnRequestReset.setOnClickListener( new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
               // All field reading, validation and the request happen inside onBeginResetpassWord.
               onBeginResetpassWord(); 
            } 
        }); 
    } 

    private void initTitleBar() { 
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar); 
        titlebarview.setTitle("重置密码"); 
        View.OnClickListener listener = new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                ((Activity) mContext).finish(); 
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

    private void showResetPasswordProgressDlg() { 

        // A new dialog replaces the field on each call. setCancelable(false) keeps the spinner up
        // until resetPasswordCallback cancels it, so the user cannot back out of it while the
        // request is pending.
        mResetPasswordprogressDialog = new ProgressDialog(this); 
        mResetPasswordprogressDialog.setCancelable(false); 
        mResetPasswordprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        mResetPasswordprogressDialog.setMessage("正在重置密码...，请稍候"); 
        mResetPasswordprogressDialog.show(); 
    } 

    private void cancelResetPasswordProgressDlg() { 
        // The null check and the reset to null make this a no-op when no dialog is showing, for
        // example if it is called twice.
        if (mResetPasswordprogressDialog != null) { 
            mResetPasswordprogressDialog.cancel(); 
            mResetPasswordprogressDialog = null; 
        } 
    } 
    
    private void showRequestVerifyCodeProgressDlg() { 
        // Same pattern as the reset spinner, kept in its own field so the two flows stay
        // independent.
        mVerifyCodeProgressDlg = new ProgressDialog(this); 
        mVerifyCodeProgressDlg.setCancelable(false); 
        mVerifyCodeProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        mVerifyCodeProgressDlg.setMessage("正在获取验证码...，请稍候"); 
        mVerifyCodeProgressDlg.show(); 
    } 

    private void cancelRequestVerifyCodeProgressDlg() { 
        if (mVerifyCodeProgressDlg != null) { 
            mVerifyCodeProgressDlg.cancel(); 
            mVerifyCodeProgressDlg = null; 
        }
   }
    
    /**
	 * 校验手机号后请求重置密码用的短信验证码
     */
    private void onResetpassWordRequestVerifyCode() { 
        // 获取验证码
        String mobile = mEdtPhone.getText().toString().trim(); 
        // 空判断
        if (Util.isEmpty(mobile) ) { 
            // The message joins the mobile-number label resource with the shared empty-check
            // resource.
            String emptyCheckLabel = getString(R.string.member_info_mobile_num) + getString(R.string.modify_pwd_check_empty); 
            Toast.makeText(this,emptyCheckLabel, Toast.LENGTH_SHORT).show(); 
            return; 
        } 
        // 合法判断
        if (! LoginActivity.UserAccountMatcher.isPhoneNum(mobile)) { 
            // The format check reuses LoginActivity's phone pattern: an 11-digit "13812345678"
            // passes, while "1381234" fails.
            WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_mobile)); 
            return; 
        } 
			// The spinner is shown before the request starts, so the callback always has a dialog
			// to close.
			showRequestVerifyCodeProgressDlg(); 
            RequestHelper.request113(requestVerifyCodeCallback, mobile); 
			
	}
        
    private void onBeginResetpassWord() { 
            // 重置密码
            String phone = mEdtPhone.getText().toString().trim(); 
            String vcode = mEdtVerifyCode.getText().toString().trim(); 
            // All four inputs are trimmed, so a field holding only spaces counts as empty and
            // surrounding spaces never reach the request.
            String pwd = mEdtPwd.getText().toString().trim(); 
            String pwd2 = mEdtPwd2.getText().toString().trim(); 

            // 空判断
            if (Util.isEmpty(phone) ) { 
                // The checks run phone, code, password, confirmation, then equality, and the first
                // failure returns. The user therefore sees one message at a time, in field order.
                String emptyCheckLabel = getString(R.string.member_info_mobile_num) + getString(R.string.modify_pwd_check_empty); 
                Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // 合法判断
            if (! LoginActivity.UserAccountMatcher.isPhoneNum(phone)) { 
                WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_mobile)); 
                return; 
            } 

            // 空判断
            if (Util.isEmpty(vcode) ) { 
                String emptyCheckLabel = getString(R.string.activate_tv_input_vcode) + getString(R.string.modify_pwd_check_empty); 
                Toast.makeText(this,emptyCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // 合法判断
            if (! LoginActivity.UserAccountMatcher.isVerifyCode(vcode)) { 
                // The code must be exactly six digits because matches() tests the whole string:
                // "123456" passes, while "12345" and "1234567" fail.
                WinToast.show(mContext, getResources().getString(R.string.login_invalid_userinfo_vertifyCode)); 
                return; 
            } 

            // 空判断
            if (Util.isEmpty(pwd) ) { 
                String emptyCheckLabel = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_check_empty); 
                Toast.makeText(this,emptyCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // 合法判断
            if (! LoginActivity.UserAccountMatcher.isPassword(pwd)) { 
                // isPassword checks only that the length is at least PASSWORD_MIN_LENGTH (6):
                // "abc12" fails and "abc123" passes.
                String digitCheckLabel = getString(R.string.activate_tv_input_pwd) + getString(R.string.modify_pwd_input_check); 
                Toast.makeText(this,digitCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // 空判断
            if (Util.isEmpty(pwd2) ) { 
                String emptyCheckLabel = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_check_empty); 
                Toast.makeText(this,emptyCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // 合法判断
            if (! LoginActivity.UserAccountMatcher.isPassword(pwd2)) { 
                String digitCheckLabel = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_input_check); 
                Toast.makeText(this,digitCheckLabel, Toast.LENGTH_SHORT).show(); 
                return; 
            } 

            // Compared only after both fields have passed their own checks. On a mismatch only the
            // confirmation field is cleared, so the user retypes just that one.
            if (!pwd.equals(pwd2)){ 
                Toast.makeText(this, R.string.active_password_not_consistent, Toast.LENGTH_SHORT).show(); 
                mEdtPwd2.setText(""); 
                return; 
            } 

            showResetPasswordProgressDlg(); 
            // Only pwd is sent; pwd2 served only for the equality check above.
            RequestHelper.request115(resetPasswordCallback, phone, vcode, pwd); 
   	}
}
