/*
 * Shows and edits the authorisation password saved for one member's card. setMemberInfo and
 * setConfirmOnClickListener must be called before the dialog is first shown. onCreate reads the
 * member's card number to prefill the field and attaches the stored listener to the confirm
 * button. The caller then reads the entry with getAuthPwd.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import poly.net.zenvotro.wincrm.R;

public class RememberAuthPwdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText mEtPwd;
    private Button mBtnCanel;
    private Button mBtnConfirm;
    private MemberInfo mMemberInfo;
    private View.OnClickListener mClickListener;


    public RememberAuthPwdDialog(Context context) {
        super(context);
        this.context = context;
    }

    public RememberAuthPwdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public RememberAuthPwdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_member_remember_auth_pwd_layout);
        mEtPwd = (EditText) findViewById(R.id.et_auth_pwd);
        // Prefills the field with the password saved under member.pwd/ plus the card number, or
        // leaves it empty when none is saved.
        mEtPwd.setText(MemberPersist.getAccessPwdByCardNO(mMemberInfo.cardno));
        mBtnCanel = (Button) findViewById(R.id.btn_cancel);
        mBtnCanel.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        // The confirm button gets the caller's listener, not this dialog. The confirm branch of
        // onClick therefore runs only if that listener is this dialog.
        mBtnConfirm.setOnClickListener(mClickListener);
    }


    public void setConfirmOnClickListener(View.OnClickListener listener) {
        this.mClickListener = listener;
    }

    public String getAuthPwd() {
        return mEtPwd.getText().toString();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == mBtnCanel.getId()) {
            this.cancel();
        }

        else if (view.getId() == mBtnConfirm.getId()) {
            String pwd = mEtPwd.getText().toString();
            // An empty password is rejected with a toast and the dialog stays open. Otherwise the
            // password is saved untrimmed for the card and the dialog closes.
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(context, "授权密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                MemberPersist.saveAccessPwdByCardNO(mMemberInfo.cardno, pwd);
                this.cancel();
            }
        }

    }

    public void setMemberInfo(MemberInfo memberInfo) {
        mMemberInfo = memberInfo;
    }
}
