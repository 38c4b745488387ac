/*
 * Lets the user edit the stored profile's nickname, gender and birthday and send the changes to
 * the server. onCreate builds the title bar and views, then fills them from UserPersist.getUser().
 * While the user types, the nickname is trimmed to 12 gb2312 bytes, and the birthday comes from a
 * date dialog that rejects days after today. On save, updateUserInfo compares each field with the
 * stored user. Only when something differs does it show a blocking progress dialog, disable the
 * save button and call request412. The callback then re-enables the button, closes the dialog and,
 * on success, finishes the screen.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result412;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class UpadteUserInfoActivity extends WinStatBaseActivity {

	private TextView mBirthdayView;

	private RadioButton mRadioMale;

	private RadioButton mRadioFemale;

	private EditText mNickNameView;

	private Button mBtnUpdateInfoPass;

	private Button mBtnUpdateInfo;

	private ProgressDialog mUpdateInfoprogressDialog;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updateinfo_layout);
		mContext = this;
		// Both init methods look views up in the layout, so they must run after setContentView.
		initTitleBar();
		onViewCreated();
	}

	private void onViewCreated() {
		// init male & female
		mRadioMale = ((RadioButton)findViewById(R.id.radioMale));
		mRadioFemale = ((RadioButton)findViewById(R.id.radioFemale));
		// init mNickNameView
		mNickNameView = (EditText)findViewById(R.id.name_input);
		mNickNameView.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// limit the nickname to 12 bytes in gb2312
				if (getStringLength(s.toString()) > 12) {
					String temp = getLimitString(s.toString(), 12);

					Editable edit = mNickNameView.getText();
					// Deleting from the trimmed prefix's char length to the end keeps exactly that
					// prefix. The delete fires onTextChanged again, but the text now fits in 12
					// bytes, so the check does not repeat.
					edit.delete(temp.length(), s.toString().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// init mBtnUpdateInfoPass mBtnUpdateInfo
		mBtnUpdateInfoPass = (Button)findViewById(R.id.update_userinfo_pass);
		mBtnUpdateInfoPass.setOnClickListener(mOnClickListener);
		mBtnUpdateInfo = (Button)findViewById(R.id.update_userinfo);
		mBtnUpdateInfo.setOnClickListener(mOnClickListener);
		// init mBirthdayView
		initBirthday();
		// Runs after initBirthday so that a stored birthday replaces the default of today's date.
		updateInfo();
	}

	private void initBirthday() {
		mBirthdayView = (TextView)findViewById(R.id.birthday_display);
		mBirthdayView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDateDialog();
				}
			});
		// Default shown when no user is stored or before a date is picked.
		mBirthdayView.setText(DateUtils.getyyyyMMdd(System.currentTimeMillis()));
	}

	private void updateInfo() {
        UserInfo user = UserPersist.getUser();
        if(user != null) {
            mNickNameView.setText(user.getNickName());

            // 设置生日
            mBirthdayView.setText(user.getBirthay());

            // 设置复选框
            if (UserInfo.Gender_MRS.equals(user.getGender())) {
            	mRadioFemale.setChecked(true);
            } else if (UserInfo.Gender_MR.equals(user.getGender())) {
            	mRadioMale.setChecked( true);
            }
        }
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.update_userinfo_pass:
				finish();
				break;
			case R.id.update_userinfo:
				updateUserInfo();
				break;
			}
		}
	};

	/**
	 * The user here is a fresh object parsed from preferences, so the setters below only build the
	 * request payload. When validation returns early, nothing is saved and the edits on that
	 * object are dropped.
	 */
	private void updateUserInfo() {
		UserInfo user = UserPersist.getUser();
        boolean updated = false;
        String mNickName = mNickNameView.getText().toString();
        String mBirthDay = mBirthdayView.getText().toString();
        if(Util.isEmpty(mNickName)) {
        	Toast.makeText(mContext, getString(R.string.member_hint_name), Toast.LENGTH_SHORT).show();
        	return;
        }

        // 设置昵称
        if ((user.getNickName() == null) || !user.getNickName().equals(mNickName)) {
            user.setNickName(mNickName);
            updated = true;
        }

        // 性别
        String mGender = mRadioMale.isChecked() ? UserInfo.Gender_MR : UserInfo.Gender_MRS;
        if ((user.getGender() == null) || !user.getGender().equals(mGender)) {
            user.setGender(mGender);
            updated = true;
        }

        // 出生日期
        if (Util.isEmpty(mBirthDay) || mBirthDay.equals(mContext.getResources().getString(R.string.member_hint_birthday))) {
        	Toast.makeText(mContext, getString(R.string.member_hint_birthday), Toast.LENGTH_SHORT).show();
        	return;
        }
        if ((user.getBirthay() == null) || !user.getBirthay().equals(mBirthDay)) {
            user.setBirthay(mBirthDay);
            updated = true;
        }

        // The request is sent only when at least one field differs, so an unchanged form costs no
        // network call.
        if (updated) {
        	showUpdateInfoProgressDlg();
        	JSONArray customer = UserInfo.toJSON(user);
        	RequestHelper.request412(resetUpdateInfoCallback, customer);
        } else {
        	Toast.makeText(this, getString(R.string.member_info_no_update), Toast.LENGTH_SHORT).show();
        }
	}

	private void showDateDialog() {
		Calendar cal = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(
				this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// month is 0-based here, as DatePicker reports it, and it is passed on
						// unchanged.
						if (!checkDateValid(year, month, dayOfMonth)) {
							final WinCrmDialog dlg = new WinCrmDialog(mContext, 1);
							dlg.setMessage("生日不得大于当前日期,请重新选择");
							dlg.setButtonOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});

							dlg.show();
						} else {
							mBirthdayView.setText(DateUtils.getyyyyMMdd(year, month, dayOfMonth));
						}
					}
				},
				cal.get(Calendar.YEAR), // 传入年份
				cal.get(Calendar.MONTH), // 传入月份
				cal.get(Calendar.DAY_OF_MONTH)); // 传入天数

		dialog.setTitle("设置日期");
		dialog.show();
	}

	// the birthday may not be later than today (GMT+8)
	private boolean checkDateValid(int year, int month, int dayOfMonth) {
		boolean ret = false;
		Time now = new Time("GMT+8");
		now.setToNow();
		int curYear = now.year;
		int curMonth = now.month;
		int curDay = now.monthDay;
		// Both month values are 0-based, from DatePicker and Time, so they compare directly.
		// Example: same year and month with dayOfMonth equal to today gives true, while one day
		// later falls through to false.
		if (year > curYear) return false;
		if (year < curYear) return true;
		if (month > curMonth) return false;
		if (month < curMonth) return true;
		if (dayOfMonth <= curDay) return true;
		return ret;
	}

	private int getStringLength(String strParameter) {
	    int valueLength = 0;

	    try {
			// If the charset is unsupported, the length stays 0 and the nickname is never trimmed.
			byte[] bts = strParameter.getBytes("gb2312");

			valueLength = bts.length;
	    } catch (Exception e) {
		}

	    return valueLength;
	}

	// cuts the string to limitLength gb2312 bytes without splitting a double-byte character
	private String getLimitString(String strParameter, int limitLength) {
		String actualLimitStr = "";

		try {
			int valueLength = 0;

			byte[] bts = strParameter.getBytes("gb2312");

			if (bts.length > limitLength) {
				for (int i = 0; i < limitLength; i++) {
					// Bytes of a double-byte gb2312 character have the high bit set, so they are
					// negative as Java bytes.
					if (bts[i] < 0)
						valueLength++;
				}

				// Example: "abc" plus five double-byte characters is 13 bytes. Its first 12 bytes
				// hold 9 negative bytes, which is odd, so only 11 bytes are kept: "abc" and four
				// characters.
				if (valueLength % 2 == 0) {
					actualLimitStr = new String(bts, 0, limitLength, "gb2312");
				} else {
					actualLimitStr = new String(bts, 0, limitLength - 1, "gb2312");
				}
			}
			else {
				actualLimitStr = strParameter;
			}
		} catch (Exception e) {
		}

		return actualLimitStr;
	}

	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView)this.findViewById(R.id.title_bar);
		titlebarview.setTitle("个人资料");
		View.OnClickListener handler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		};

		titlebarview.SetBackBtnVisiable(View.VISIBLE);
		titlebarview.SetBackBtnVisiable(View.VISIBLE);

		titlebarview.setBackRes(R.drawable.arrow_left_white);
		titlebarview.setBackListener(handler);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showUpdateInfoProgressDlg() {
		// Disabling the button and making the dialog non-cancelable block a second submit while
		// the request is pending.
		mBtnUpdateInfo.setEnabled(false);
		mUpdateInfoprogressDialog = new ProgressDialog(this);
		mUpdateInfoprogressDialog.setCancelable(false);
		mUpdateInfoprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		mUpdateInfoprogressDialog.setMessage("正在修改用户信息...，请稍候");
		mUpdateInfoprogressDialog.show();
	}

	RequestHelper.OnResult resetUpdateInfoCallback = new RequestHelper.OnResult()
	{
		@Override
		public void onResult(int nRes, Object bunResult) {
			// Runs first on every outcome, so the button is re-enabled even on failure. The cast
			// assumes request412 always delivers a Result412.
			cancelUpdateInfoProgressDlg();

            Result412 result = (Result412) bunResult;
			if (result.success)
            {
				Toast.makeText(mContext, "信息修改成功", Toast.LENGTH_SHORT).show();
				finish();
            }
			else
			{
				Toast.makeText(mContext, "信息修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void cancelUpdateInfoProgressDlg()
	{
		mBtnUpdateInfo.setEnabled(true);
		if(mUpdateInfoprogressDialog != null)
		{
		    // The field is cleared so that a later call finds no dialog and only re-enables the
		    // button.
		    mUpdateInfoprogressDialog.cancel();
		    mUpdateInfoprogressDialog = null;
		}
	}
}
