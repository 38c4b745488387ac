/*
 * Dialog for choosing a recharge suite for one card number. init shows the card number, loads that
 * member's MemberInfo through MemberPersist using the current POI from LocationHelper, and feeds
 * its rechargesuites into a Spinner through SpinnerAdapter. Cancel closes the dialog itself, while
 * the confirm button does nothing until the caller sets a listener with setConfirmOnClickListener;
 * that listener reads the choice through getRechargeSuite.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.MemberPersist;

public class RechargePostDialog extends Dialog implements View.OnClickListener {
	
    /**
     * SpinnerAdapter reads this field on every call instead of keeping its own copy, so the list
     * assigned in init is the one displayed.
     */
    private List<MemberInfo.Rechargesuite> rechargeitems = new ArrayList<MemberInfo.Rechargesuite>();
	private Spinner mEtAddNum;
    private Button mBtnCanel;
    private Button mBtnConfirm;
    private TextView tvCardNo;
    private View.OnClickListener mClickListener;
    private Context context;

    public RechargePostDialog(Context context, String mCardNo) {
        super(context);
        // The context is stored before init runs, because init uses it for the POI lookup and the
        // adapter uses it to inflate rows.
        this.context=context;
        init(mCardNo);
    }

    public RechargePostDialog(Context context, String mCardNo, int theme) {
        super(context, theme);
        this.context=context;
        init(mCardNo);
    }
    private void init(String mCardNo) {

        setContentView(R.layout.dlg_recharge_post_layout);

        mEtAddNum = (Spinner) findViewById(R.id.et_add);
        tvCardNo = (TextView) findViewById(R.id.tv_cardNo);
        tvCardNo.setText(mCardNo);
        mBtnCanel = (Button) findViewById(R.id.btn_cancel);
        mBtnCanel.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        // The member record is keyed by both the current POI and the card number.
        MemberInfo memberInfo = MemberPersist.getMemberInfo(LocationHelper.getPOI(context), mCardNo);
        rechargeitems = memberInfo.rechargesuites;
        mEtAddNum.setAdapter(new SpinnerAdapter());
        // Selecting position 0 makes getRechargeSuite return the first suite until the user picks
        // another.
        mEtAddNum.setSelection(0);
    }

    public void setConfirmOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        // The confirm button has no click handler until this is called.
        mBtnConfirm.setOnClickListener(mClickListener);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so only its id is checked.
        if (v.getId() == mBtnCanel.getId()) {
            cancel();
        }
    }

    public MemberInfo.Rechargesuite getRechargeSuite() {
        // Returns the suite object itself, because the adapter's getItem returns the list element;
        // it is null when nothing is selected.
        return (MemberInfo.Rechargesuite) mEtAddNum.getSelectedItem();
    }

    public boolean isMuti100(String addnum) {
        // Parses as a double and checks for a zero remainder: "300" gives true and "250" gives
        // false. Text that is not a number makes Double.parseDouble throw NumberFormatException.
        return Double.parseDouble(addnum) % 100 == 0;
    }

    public void setComimitbtEnable(boolean b) {
        mBtnConfirm.setEnabled(b);
    }

    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rechargeitems.size();
        }

        @Override
        public Object getItem(int position) {
            return rechargeitems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused, and a new one is inflated only when convertView is null;
            // it is not attached to parent, since the Spinner adds it.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.member_info_spinner_item_layout, parent, false);
            }
            TextView tv2 = (TextView) view.findViewById(R.id.right_text);
            tv2.setText(((MemberInfo.Rechargesuite)getItem(position)).name);
            // The row is tagged with its suite so that the view carries its own data object.
            view.setTag(((MemberInfo.Rechargesuite)getItem(position)));
            return view;
        }
    }

}
