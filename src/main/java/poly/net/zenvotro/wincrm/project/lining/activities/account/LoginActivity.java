/*
 * Signs a user in with the phone field and a password and reports the outcome to the activity that
 * started it. onCreate presets RESULT_CANCELED, so the caller sees RESULT_OK only after a
 * successful login or a successful registration. A shared click listener routes three controls:
 * forgot password opens ForgetPwdResetActivity, register starts RegisterActivity for a result, and
 * login validates input and calls request102. On success the login callback saves the phone and,
 * when order numbers are stored locally, makes a further 641 request before finishing.
 * UserAccountMatcher holds the regex and length checks that the reset screen also uses.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result102_103;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result11x;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class LoginActivity extends WinStatBaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Request code for RegisterActivity; onActivityResult compares against it to recognise a
	 * registration result.
	 */
	protected static final int REGISTEROK = 0;

	/**
	 * Used by isPassword: a password needs at least this many characters.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	private EditText mEtPhoneNum;
	private EditText mEtPassword;

	private Context mContext;

	private ProgressDialog mLoginprogressDialog;

	private Button mBtnLogin;
	private TextView forgotPassWordtv;

	private Button mBtnregister;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful registration counts as signing in: this screen also returns RESULT_OK and
		// closes, so the caller does not land back on the login form.
		if(requestCode==REGISTEROK && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		mContext = this;

		initTitleView();
		onViewCreated();
		// Default result. Only the success paths overwrite it with RESULT_OK, so backing out
		// reports cancellation.
		setResult(RESULT_CANCELED);
	}

	private void showLoginProgressDlg() {
		// Disabling the button together with the non-cancelable dialog keeps a second request102
		// from starting while one is pending; cancelLoginProgressDlg enables it again.
		mBtnLogin.setEnabled(false);
		mLoginprogressDialog = new ProgressDialog(this);
		mLoginprogressDialog.setCancelable(false);
		mLoginprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoginprogressDialog.setMessage("正在登录...，请稍候");
		mLoginprogressDialog.show();

	}

	private void cancelLoginProgressDlg() {
		mBtnLogin.setEnabled(true);
		if (mLoginprogressDialog != null) {
			mLoginprogressDialog.cancel();
			mLoginprogressDialog = null;
		}
	}

	private void onViewCreated() {
		mBtnLogin = (Button) findViewById(R.id.login_btv_login);
		mBtnLogin.setOnClickListener(mClickListener);

		mBtnregister = (Button) findViewById(R.id.login_btv_register);
		mBtnregister.setOnClickListener(mClickListener);
		
		forgotPassWordtv = (TextView) findViewById(R.id.login_tv_forget_password);
		forgotPassWordtv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPassWordtv.setOnClickListener(mClickListener);

		mEtPhoneNum = (EditText) findViewById(R.id.usernameeditext);

		mEtPassword = (EditText) findViewById(R.id.passwordeditext);

	}

	private void initTitleView() {
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle("登录");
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

	// 登录回调
	RequestHelper.OnResult callback = new RequestHelper.OnResult() {

		@Override
		public void onResult(int type, Object result) {
			 // The dialog closes and the button is enabled again whatever the outcome, so a failed
			 // login can be retried.
			 cancelLoginProgressDlg();

			 Result102_103 res = (Result102_103) result;
			 if (res.success) {
				 // 记录登录的账号
				 OrderPersist.savePhoneNumber(mEtPhoneNum.getText()
				 .toString().trim());

				 // 本地存有订单号时调用 641 接口
				 JSONArray ordernos = OrderPersist.getOrderNos();
				 if (ordernos != null && ordernos.length() > 0) {
					// callback641 is read when this line runs, not when callback is built, so its
					// later declaration is in place by then. The activity stays open until
					// callback641 finishes it.
					RequestHelper.request641(callback641, UserPersist.getUser().getId());
				 }else{
					 setResult(RESULT_OK);
					 finish();
				 }
			 }else{
				 Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
			 }

		}
	};

	// 641 接口回调
	RequestHelper.OnResult callback641 = new RequestHelper.OnResult() {

		@Override
		public void onResult(int type, Object result) {
			Result11x res = (Result11x) result;
			if (res.success) {
			}
			// Finishes with RESULT_OK whether or not the 641 request succeeded, because the login
			// itself has already succeeded.
			setResult(RESULT_OK);
			finish();

		}
	};

	/**
	 * One listener serves the forgot-password text, the register button and the login button,
	 * telling them apart by view id.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent,intentregister;
			switch (v.getId()) {
			case R.id.login_tv_forget_password:
				intent = new Intent(mContext, ForgetPwdResetActivity.class);
				startActivity(intent);
				break;

			case R.id.login_btv_register:
				intentregister =new Intent(mContext, RegisterActivity.class);
				startActivityForResult(intentregister, REGISTEROK);
				break;

			case R.id.login_btv_login:
				onBeginLogin();
				break;
			default:
				break;

			}
		}

	};

	private void onBeginLogin() {
		// 登录
		String phone = mEtPhoneNum.getText().toString();
		// Neither value is trimmed here. The phone is checked only for emptiness, never with
		// isPhoneNum.
		String pwd = mEtPassword.getText().toString();
		// 空判断
		if (Util.isEmpty(phone)) {
			String emptyCheckLabel = "用户名/手机号"
					+ getString(R.string.modify_pwd_check_empty);
			Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show();
			return;
		}

		// 空判断
		if (Util.isEmpty(pwd)) {
			String emptyCheckLabel = getString(R.string.activate_tv_input_pwd)
					+ getString(R.string.modify_pwd_check_empty);
			Toast.makeText(this, emptyCheckLabel, Toast.LENGTH_SHORT).show();
			return;
		}

		// 合法判断
		if (!UserAccountMatcher.isPassword(pwd)) {
			String digitCheckLabel = getString(R.string.activate_tv_input_pwd)
					+ getString(R.string.modify_pwd_input_check);
			Toast.makeText(this, digitCheckLabel, Toast.LENGTH_SHORT).show();
			return;
		}
		showLoginProgressDlg();
		RequestHelper.request102(callback, phone, pwd);
	}

	public static class UserAccountMatcher {

		// 判定是否是电邮地址的正则表达式
		static String szEmailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}"
				+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
				+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		static Pattern emailPattern = Pattern.compile(szEmailPattern);
		// 判定是否是电话号码的正则表达式
		static String szPhonePattern = "((^(13|15|17|18)[0-9]{9}$)|(^0[1,2]{1}\\d{1}-?\\d{8}$)"
				+ "|(^0[3-9] {1}\\d{2}-?\\d{7,8}$)|(^0[1,2]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)"
				+ "|(^0[3-9]{1}\\d{2}-? \\d{7,8}-(\\d{1,4})$))";
		/**
		 * Alternatives include an 11-digit mobile number starting with 13, 15, 17 or 18, such as
		 * "13812345678", and area-code landline forms such as "021-12345678", optionally followed
		 * by an extension like "-123".
		 */
		static Pattern phonePattern = Pattern.compile(szPhonePattern);

		// 判定是否是验证码的正则表达式
		static String szVerifyCodePattern = "[0-9]{6}";
		/**
		 * matches() requires the whole string to fit, so this accepts exactly six digits and
		 * nothing around them.
		 */
		static Pattern verifyCodePattern = Pattern.compile(szVerifyCodePattern);

		public static boolean iSEmail(String email) {
			return emailPattern.matcher(email).matches();
		}

		public static boolean isPhoneNum(String phoneNum) {
			return phonePattern.matcher(phoneNum).matches();
		}

		public static boolean isVerifyCode(String vcode) {
			return verifyCodePattern.matcher(vcode).matches();
		}

		public static boolean isPassword(String pwd) {
			// Only length is tested: any string of six or more characters passes, such as
			// "abc123", and "abc12" fails; the characters themselves are not checked.
			if (pwd.equals("") || pwd.length() < PASSWORD_MIN_LENGTH) {
				return false;
			}
			return true;
		}
	}
}
