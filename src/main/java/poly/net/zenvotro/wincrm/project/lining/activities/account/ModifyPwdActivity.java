/*
 * Runs the change-password screen: onCreate loads the layout, makes the title bar's back button
 * finish the activity, and makes the modify button call onBeginModify. onBeginModify reloads the
 * stored user and checks the old password, the new password and its confirmation in a fixed order,
 * showing a toast and stopping at the first check that fails. Only when every check passes does
 * modifyPwd lock the button, show a spinner and send request107. mModifyPsdCallback closes the
 * spinner and, on success, stores the new password's hash in the saved user. The fields user and
 * newPwd carry state from the click to that asynchronous callback.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper.OnResult;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result11x;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends WinStatBaseActivity {
    /**
     * Holds this activity so the anonymous listeners and the callback can finish it and build
     * toasts.
     */
    private Activity mContext;
    /**
     * Reassigned on every click; modifyPwd reads its id and the success callback writes its
     * password, so only a non-null user ever reaches the request.
     */
    private UserInfo user;
    /**
     * Kept as a field because the callback runs later and must hash this exact value; it is
     * overwritten on each click, even when a later check fails.
     */
    private String newPwd;

    private EditText mEdtOldPwd;
    private EditText mEdtPwd1;
    private EditText mEdtPwd2;
    private Button mBtnRequestModify;
    private ProgressDialog mModifyPsdprogressDialog;
    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_pwd_layout);
        mContext = this;
        // Both helpers look up views, so they only work after setContentView has run.
        initTitleBar();
        onViewCreated();
    }
    
    private void onViewCreated() {
        mEdtOldPwd = (EditText) findViewById(R.id.modify_pwd_edv_old_pwd);
        mEdtPwd1 = (EditText) findViewById(R.id.modify_pwd_edv_pwd1);        
        mEdtPwd2 = (EditText) findViewById(R.id.modify_pwd_edv_pwd2);
        mBtnRequestModify = (Button) findViewById(R.id.modify_pwd_btv_modify);
        mBtnRequestModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBeginModify();  
            }
        });
    }
    
    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle("修改密码");
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);
        
    }
       
    /**
     * 点击修改密码按钮
     */
    private void onBeginModify() {

        String cmcc;
        // A null user means nothing was stored by login; the user only gets a toast and no request
        // is sent.
        user = UserPersist.getUser();
        if (user == null) {
            Toast t = Toast.makeText(this, R.string.login_not_loaded, Toast.LENGTH_SHORT);
            t.show();
        }else {
            // Inputs are trimmed, so spaces alone count as empty and surrounding spaces never
            // reach the server.
            String oldPwd = mEdtOldPwd.getText().toString().trim();
            newPwd = mEdtPwd1.getText().toString().trim();
            String againPwd = mEdtPwd2.getText().toString().trim();

            // Only the first failing check is reported; e.g. a correct old password with an empty
            // new one shows the "new password is empty" message.
            if (Util.isEmpty(oldPwd)) {
                cmcc = getString(R.string.modify_pwd_et_old) + getString(R.string.modify_pwd_check_empty);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (!LoginActivity.UserAccountMatcher.isPassword(oldPwd)) {
                cmcc = getString(R.string.modify_pwd_et_old) + getString(R.string.modify_pwd_input_check);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (!UserPersist.hashPwd(oldPwd).toLowerCase().equals(user.getPassword().toLowerCase())) {
                cmcc = getString(R.string.modify_pwd_check_error);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (Util.isEmpty(newPwd)) {
                cmcc = getString(R.string.modify_pwd_et_new) + getString(R.string.modify_pwd_check_empty);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (!LoginActivity.UserAccountMatcher.isPassword(newPwd)) {
                cmcc = getString(R.string.modify_pwd_et_new) + getString(R.string.modify_pwd_input_check);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (againPwd == null || againPwd.equals("")) {
                cmcc = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_check_empty);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (!LoginActivity.UserAccountMatcher.isPassword(againPwd)) {
                cmcc = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_input_check);
                Toast.makeText(this, cmcc, Toast.LENGTH_SHORT).show();
            }
            else if (!newPwd.equals(againPwd)) {
                Toast t = Toast.makeText(this, R.string.modify_pwd_same_check, Toast.LENGTH_SHORT);
                t.show(); 
                mEdtPwd2.setText("");
            }
            else
            {
                // This is the only path that sends a request.
                modifyPwd(oldPwd, newPwd, mModifyPsdCallback);
            }
        } 

    }
    protected void modifyPwd(String oldPwd, String newPwd,OnResult callback) {
        // Disabling the button stops a second tap from sending another request;
        // cancelModifyPsdProgressDlg turns it back on.
        mBtnRequestModify.setEnabled(false);
        showModifyPsdProgressDlg();
        // The reply comes back asynchronously through callback, which is mModifyPsdCallback when
        // called from onBeginModify.
        RequestHelper.request107(callback, user.getId(), oldPwd, newPwd);
    }
    OnResult mModifyPsdCallback = new OnResult() {

        @Override
        public void onResult(int type, Object result) {
            // The spinner closes and the button turns back on before the result is read, whatever
            // the outcome.
            cancelModifyPsdProgressDlg();
            // The cast assumes request107 delivers a Result11x.
            Result11x resultdata = (Result11x)result;
            if(resultdata.success){
                Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT).show();
                //修改保存的UserInfo的密码 (kept as its hash, like the one the login stored)
                user.setPassword(UserPersist.hashPwd(newPwd));
                // Saving the updated user means the next old-password check compares against the
                // new hash.
                UserPersist.storeUserInfoDirect(UserInfo.toJSON(user).toString());
                // Only success closes the screen; on failure the form stays filled so the user can
                // retry.
                finish();
            }else{               
                
                Toast.makeText(mContext, "修改密码失败", Toast.LENGTH_SHORT).show();

            }
        }
    };
    private void showModifyPsdProgressDlg() {
        mBtnRequestModify.setEnabled(false);
        mModifyPsdprogressDialog = new ProgressDialog(this);
        // Not cancelable, so the spinner stays up until the callback closes it.
        mModifyPsdprogressDialog.setCancelable(false);
        mModifyPsdprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mModifyPsdprogressDialog.setMessage("正在修改密码...，请稍候");
        mModifyPsdprogressDialog.show();
    }

    private void cancelModifyPsdProgressDlg() {
        mBtnRequestModify.setEnabled(true);
        // The null check and reset make a repeat call do nothing.
        if (mModifyPsdprogressDialog != null) {
            mModifyPsdprogressDialog.cancel();
            mModifyPsdprogressDialog = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
}
