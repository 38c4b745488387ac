/*
 * Shows a dialog that asks for the buyer's phone number and pre-fills the field from the saved
 * order phone, or else from the stored user's mobile. The confirm button gets whatever listener
 * was passed to setConfirmOnClickListener, so that setter must run before the dialog is first
 * shown. The caller reads the entry through getPhoneNum.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;

public class TicketPhoneNumPostDialog extends Dialog implements View.OnClickListener {
    
    private Context context;
    
    /**
     * Read only once, in onCreate, so a later call to setConfirmOnClickListener has no effect on a
     * dialog that has already been created.
     */
    private View.OnClickListener mClickListener;
    
    private Button mBtnCanel;
    private Button mBtnConfirm;
    
    /**
     * Assigned only in onCreate, so getPhoneNum and setPhoneNum need the dialog to have been
     * created first.
     */
    private EditText mEtPhoneNum;
    
    public TicketPhoneNumPostDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    public TicketPhoneNumPostDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_order_phonenum_post_layout);
        
        mEtPhoneNum = (EditText) findViewById(R.id.et_phonenum);
        setPhoneNum();
        
        mBtnCanel = (Button) findViewById(R.id.btn_cancel);
        mBtnCanel.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(mClickListener);
    }
    
    public void setConfirmOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }
    
    public String getPhoneNum() {
        return mEtPhoneNum.getText().toString();
    }
    
    /**
     * The saved order number wins, and the user profile is checked only when that number is empty.
     * If both are empty, or no user is stored, the field keeps its layout text.
     */
    private void setPhoneNum() {
        String mobile = OrderPersist.getPhoneNumber();
        if (TextUtils.isEmpty(mobile)) {
            UserInfo userInfo = UserPersist.getUser();
            if (userInfo != null) {
                mobile = userInfo.getMobileNum();
            }
        }
        if (!TextUtils.isEmpty(mobile)) {
            mEtPhoneNum.setText(mobile);
        }
    }
    
    /**
     * The confirm branch runs only when this dialog itself was passed as the confirm listener. It
     * rejects an empty entry with a toast and keeps the dialog open; otherwise it stores the
     * number through OrderPersist and closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mBtnCanel.getId()) {
            cancel();
        } else if (v.getId() == mBtnConfirm.getId()) {
            String phoneNum = mEtPhoneNum.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(context, "电话号码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                OrderPersist.savePhoneNumber(phoneNum);
                cancel();
            }
        }
    }

}
