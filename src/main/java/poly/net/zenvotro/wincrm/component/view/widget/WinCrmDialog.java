/*
 * Styled dialog with a title, a message and one or two buttons, built from
 * `general_dialog_layout`. The constructor limits the button count to 1 or 2 and picks the button
 * views to use. The setters then write texts and listeners to those views. In one-button mode
 * `mBtnCancel` stays null, so the cancel-related setters guard on `mBtnNumber` or need the
 * two-button constructor.
 */
package poly.net.zenvotro.wincrm.component.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import poly.net.zenvotro.wincrm.R;

public class WinCrmDialog extends Dialog {
	public Context mContext;
	public LayoutInflater mInflater;
	private int mBtnNumber;
	private TextView mTextView; // dialog显示区！
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mTitle;
	public WinCrmDialog(Context context) {
		// Defaults to one button.
		this(context, 1);
	}

	public WinCrmDialog(Context context, int btnNum) {
		super(context, R.style.dialog);
		setContentView(R.layout.general_dialog_layout);
		mContext = context;
		mInflater = getLayoutInflater();
		mTextView = (TextView) findViewById(R.id.gdialog_tv_message);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		
		mBtnNumber = btnNum;
		// Clamps the count, e.g. 0 becomes 1 and 5 becomes 2.
		if (mBtnNumber > 2) {
			mBtnNumber = 2;
		} else if (mBtnNumber < 1) {
			mBtnNumber = 1;
		}
		if (mBtnNumber == 1) {
			// One-button mode keeps the single positive button; two-button mode hides it and uses
			// the OK/Cancel pair in the container.
			mBtnOk = (Button) findViewById(R.id.gdialog_btn_positive);
		} else {
			((Button)findViewById(R.id.gdialog_btn_positive)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.two_button_container)).setVisibility(View.VISIBLE);
			mBtnOk = (Button) findViewById(R.id.gdialog_btn_ok);
			mBtnCancel = (Button) findViewById(R.id.gdialog_btn_cancel);
		}
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		mBtnOk.setOnClickListener(listener);
		// With two buttons the cancel side just closes the dialog through `defaultlistener`.
		if (mBtnNumber == 2)
			mBtnCancel.setOnClickListener(defaultlistener);
	}
	public void setButtonOnClickListener(View.OnClickListener leftlistener,View.OnClickListener rightlistener) {
		// Needs the two-button constructor, because only that path looks up `mBtnCancel`.
		mBtnOk.setOnClickListener(leftlistener);
		
			mBtnCancel.setOnClickListener(rightlistener);
		
	}
	//dialog里面的消息
	public void setMessage(String msg) {
		mTextView.setText(msg);
	}
	//对话框的标题
	public void setTitle(String msg) {
		mTitle.setText(msg);
	}
	public void setOkBtnTitle(String text) {
		mBtnOk.setText(text);
	}

	public void setCancelBtnTitle(String text) {
		if (mBtnNumber == 2)// 只有两个按钮的dialog，第2个按钮的标题可以更改
			mBtnCancel.setText(text);
	}
	/**
	 * Shared close action for the cancel button when the caller gives no listener for it.
	 */
	View.OnClickListener defaultlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * 间接定制当前对话框窗口的宽度，长度随文字自动调整！
	 */
	private void setDefaultWidth(){
		// Casts the context to Activity to read the display size; on a 1080 px wide screen the
		// dialog becomes 1020 px wide, and its height still follows the content.
		android.view.WindowManager m = ((Activity) mContext).getWindowManager();
		android.view.Display d = m.getDefaultDisplay(); //为获取屏幕宽、高

		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth() - 60; //宽度设置为屏幕宽度减60
		getWindow().setAttributes(lp); // 设置生效！
	}
	
}
