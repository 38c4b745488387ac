/*
 * Shows the member tab: a header that switches between a login prompt and the logged-in user's
 * details, and a list of orders, member cards and coupons whose entries depend on the group string
 * and the cinema's platform type. onCreate builds mList before onViewCreated binds the views and
 * adapter, so the adapter only ever sees the finished list. onResume rereads UserPersist on every
 * return to refresh the header and title bar, so a login made in another screen shows up here.
 * List clicks are dispatched by entry text, and the logout dialog clears stored data before
 * refreshing the same views.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.account.DisplayUserInfoActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.LoginActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.coupon.CouponListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.StatusHavingTicketListActivity;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MemberMainActivity extends WinStatBaseActivity {
	
	private RelativeLayout layout_info;		// 用户信息布局	
	private Button bt_Login;		// 登录按钮
	private LinearLayout layout_noLogin;		// 没有用户布局
	
	ListView listview;
	private TextView tv_name;									//	姓名
	private TextView tv_gender;									//	性别
	private TextView tv_date;									//	生日
	private TextView tv_phone;									//	手机号
	ImageView img_icon;
	private Context mContext;
	private TitleBarView bar;
	private final String MY_ORDERS = "我的订单";
	private final String MY_CARDS = "我的会员/影迷卡";
	private final String MY_SFC_CARDS = "我的会员卡";
	private final String MY_COUPONS = "我的优惠券";
	
	/**
	 * Default entries; onCreate may replace this array for the "sfc" group before copying it into
	 * mList.
	 */
	private String[] arrlist = 
		{MY_ORDERS, MY_CARDS, MY_COUPONS};
	
	/**
	 * Backing list for MoreAdapter and for the item click handler; it is filled once in onCreate
	 * and never changed afterwards.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	
	private MoreAdapter adapter;
	private String grp;
	/**
	 * Cinema platform type read in onCreate; "1" hides the card entry, and "2" changes both the
	 * card-click target and what logout clears.
	 */
	private String platformType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.member_main_layout);

		grp = WinBase.getGroupString();
		// For "sfc" the card entry becomes MY_SFC_CARDS, so the later removal of MY_CARDS for
		// platform "1" has no effect on this list: sfc with platform "1" still shows three
		// entries.
		if (grp.equals("sfc")) {
			arrlist = new String[] {MY_ORDERS, MY_SFC_CARDS, MY_COUPONS};
		}
		for (String s : arrlist) {
			mList.add(s);
		}
		
		platformType = CinemaManager.getInstance().getCinemaPlatFormType(this);
		
		// 平台类型为1时去掉会员/影迷卡
		if (!Util.isEmpty(platformType)) {
			if (platformType.equals("1")) {
				// Removal is by value, so for a non-sfc group with platform "1" the list becomes
				// [MY_ORDERS, MY_COUPONS] and the coupons entry moves to position 1.
				mList.remove(MY_CARDS);
			}
		}
		
		// Set before onViewCreated because the click listeners registered there start activities
		// through mContext.
		mContext = this;
		
		onViewCreated();

	}

	/**
	 * Toggles between the login prompt and the info layout depending on whether UserPersist
	 * returns a user; a gender matching neither constant leaves the gender text null, so the field
	 * shows empty.
	 */
	private void updateUserInfo() {
		UserInfo user = UserPersist.getUser();
		
		if (user != null) {				// 已登录用户
			layout_noLogin.setVisibility(View.GONE);
			layout_info.setVisibility(View.VISIBLE);
			
			tv_name.setText(user.getNickName());
			String mgender = null;
			if (user.getGender().equals(UserInfo.Gender_MR)) {
				mgender = "男";
			} else if (user.getGender().equals(UserInfo.Gender_MRS)) {
				mgender = "女";
			}
			tv_gender.setText(mgender);
			tv_date.setText(user.getBirthay());
			tv_phone.setText(user.getMobileNum());
		} else {	// 还未登录用户
			layout_noLogin.setVisibility(View.VISIBLE);
			layout_info.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the header views and the list; it relies on setContentView having run, and the fields
	 * it sets are used later by updateUserInfo from onResume.
	 */
	private void onViewCreated() {

		bt_Login = (Button) findViewById(R.id.login_btv);
		layout_noLogin = (LinearLayout) findViewById(R.id.layout_noLogin);
		layout_info = (RelativeLayout) findViewById(R.id.layoutInfo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_phone = (TextView) findViewById(R.id.tv_No);
		img_icon = (ImageView) findViewById(R.id.img_icon);


		bt_Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
		layout_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, DisplayUserInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		ListView listView = (ListView) this.findViewById(R.id.listView);
		adapter = new MoreAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The item is looked up and compared by text, so removing an entry in onCreate
				// never makes a position open the wrong screen.
				String item = mList.get(position);
				
				if (MY_ORDERS.equals(item)) {
					// Orders are only opened for a logged-in user; otherwise a toast asks the user
					// to log in.
					UserInfo user = UserPersist.getUser();
					
					if (user != null) {
						startActivity(new Intent(mContext, StatusHavingTicketListActivity.class));
						// 记录用户点击行为
						StatAgent.addClickEventWithPOI(mContext, "2004");
					} else {
						WinToast.show(MemberMainActivity.this, "请登录后查看订单");
					}
				} else if (MY_CARDS.equals(item) || MY_SFC_CARDS.equals(item)) {
					
					Intent intent = new Intent();
					// Stored member cards for the current location's POI decide the target: any
					// stored card opens MemberInfoActivity in both branches.
					List<MemberInfo> memberList = MemberPersist.getMembers(LocationHelper.getPOI(MemberMainActivity.this));

					// With no stored card, platform "2" opens MemberSfcActivity, while any other
					// platform opens MemberBoundActivity with SHOW_MEMBERINFO set so a completed
					// binding goes on to show member info.
					if ("2".equals(platformType)) {
						if (memberList !=null && memberList.size() >0) {
							intent.putExtra("cardType", "memberCard");
							intent.setClass(mContext, MemberInfoActivity.class);
						} else {
							intent.setClass(mContext, MemberSfcActivity.class);
						}
					} else {
						if (memberList!=null && memberList.size()>0) {
							intent.putExtra("cardType", "memberCard");
							intent.setClass(mContext, MemberInfoActivity.class);
						} else {
							intent.putExtra("cardType", "memberCard");
							intent.setClass(mContext, MemberBoundActivity.class);
							intent.putExtra(MemberOAuth2Activity.SHOW_MEMBERINFO, true);	
						}
					}


					mContext.startActivity(intent);
				} else if (MY_COUPONS.equals(item)) {
					// Coupons, like orders, require a logged-in user.
					UserInfo user = UserPersist.getUser();
					
					if (user != null) {
						Intent intent = new Intent(MemberMainActivity.this, CouponListActivity.class);
						startActivity(intent);
					} else {
						WinToast.show(MemberMainActivity.this, "请登录后查看优惠卷");
					}
				}

			}
		});

	}
	
	/**
	 * Rebuilt on every onResume; the logout button is shown only when a user is stored and
	 * captures that user for doLogout.
	 */
	private void initTitleBar(){
		bar = (TitleBarView) findViewById(R.id.title_bar);
		bar.setTitle(getResources().getString(R.string.tab_title_member));	
		bar.setViceTitleVisible();
		bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
		final UserInfo user = UserPersist.getUser();
		if(user !=  null){
			bar.setRightBtnVisiable(View.VISIBLE);	
			bar.setRightBtnTitle("注销");
			bar.setRightBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doLogout(user);
				}
			});
		}else{
			bar.setRightBtnVisiable(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both refreshes run here rather than in onCreate so the header reflects any login or
		// logout that happened while this screen was hidden.
		updateUserInfo();
		initTitleBar();

	}
	

    /**
     * The positive button is labelled as cancel and only dismisses; the negative button is
     * labelled as confirm and performs the logout.
     */
    public void doLogout(final UserInfo user){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		TextView tv = new TextView(this);
    	tv.setGravity(Gravity.CENTER);
		tv.setText("退出登录");
		tv.setTextSize(20);
		tv.setPadding(0, 20, 0, 0);
		dialog.setView(tv);
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Orders are always cleared; member data is cleared only for platform "2", under
				// the current POI and then globally.
				OrderPersist.clear();
				// 如果是注销的话，清除缓存
				if ("2".equals(platformType)) {
					MemberPersist.deleteMemberArray(LocationHelper.getPOI(MemberMainActivity.this));
					MemberPersist.clear();
				}
				// After the stored user info is overwritten, both refreshes rerun so the header
				// and title bar follow what UserPersist now returns.
				UserPersist.storeUserInfoDirect("");
				updateUserInfo();
				initTitleBar();
			}
		});
		dialog.create().show();
	}
    
	@Override
	public void onStart() {
		// Shows the shared tab layout each time this screen starts, before the base class start
		// handling.
		WinTabHost.mLayout.setVisibility(View.VISIBLE);
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips this activity's default back handling,
			// so back does not close this screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plain adapter over mList that shows each entry's text in more_item.
	 */
	class MoreAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			// Inflates a new row only when there is no recycled view; otherwise it reuses
			// convertView and only resets the text.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.more_main_list_item_layout,
						parent, false);
			} else {
				view = convertView;
			}
			TextView txt = (TextView) view.findViewById(R.id.more_item);
			txt.setText(mList.get(position));
			
			return view;
		}
	}
}
