/*
 * Hosts the more tab, a list of menu entries. Each entry opens its own screen with the entry's
 * label passed as the title extra and records a click statistic. The entries come from the
 * more_items string array when it exists, otherwise from the built-in constants, and clicks are
 * dispatched by comparing the clicked label against those constants. The title bar shows the
 * current cinema name as a sub-title, refreshed on each resume, plus a share button. Three taps on
 * the title bar reveal a text view with location details, which is hidden again on pause and on
 * resume.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.SelectCinemaActivity;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;

/**
 * 更多Activity
 * 
 */
public class MoreMainActivity extends WinStatBaseActivity {
    private static final String TAG = MoreMainActivity.class.getSimpleName();
    
    /**
     * Intent extra key under which each child screen receives the title it displays.
     */
    public final static String EXTRA_FRAGMENT_TITLE_NAME = "title_name";
    public final static String EXTRA_FRAGMENT_HAS_RIGHT_BUTTON = "has_right_button";

    private MoreAdapter adapter;
    private Activity mContext;
    /**
     * Read from a string resource in onCreate. When true, tapping the usage-guide entry records
     * the statistic but opens no screen.
     */
    private boolean mForbiddenSepcial = false;
    
    /**
     * These labels are both the default list text and the keys for click dispatch, so an entry
     * opens a screen only when its text equals one of them exactly.
     */
    public static final String SELECT_CINEMA = "更换影城";
    public static final String USAGE = "使用指南";
    public static final String CONTACT_US = "联系客服";
    public static final String ABOUT_US = "关于我们";
    public static final String SERVICE = "服务协议";
    public static final String VERSIONINFO = "版本信息";
    public static final String SETTTING = "设置";
    public static final String FEEDBACK = "意见反馈";
    
    private String[] mItems = {
    		SELECT_CINEMA,USAGE, CONTACT_US, ABOUT_US, SERVICE, VERSIONINFO, SETTTING, FEEDBACK
    };

    boolean isOpen = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.more_main_layout);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Runs before the adapter is created, so getCount sees the final item array.
        initItems();
        adapter = new MoreAdapter();
        listView.setAdapter(adapter);
        // 为true时点击使用指南不打开页面
        mForbiddenSepcial = getString(R.string.forbidden_sepcial).equalsIgnoreCase("true");
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// position indexes mItems directly, which matches the adapter because it renders
            	// the same array in the same order.
            	String item = mItems[position];
            	if (SELECT_CINEMA.equals(item)) {
            		Intent intent = new Intent();
                    intent.setClass(mContext, SelectCinemaActivity.class);
                    StatAgent.addClickEventWithPOI(mContext, "1907");
                    startActivity(intent);
            	} else if (USAGE.equals(item)) {
                    if (!mForbiddenSepcial) {
                        Intent intent = new Intent(mContext, UsageActivity.class);
                        intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, USAGE);
                        startActivity(intent);
                    }
                    // The statistic is recorded even when the flag suppresses the screen.
                    StatAgent.addClickEventWithPOI(mContext, "1904");
				} else if (CONTACT_US.equals(item)) {
                    Intent intent = new Intent(mContext, MoreContactUsActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, CONTACT_US);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1909");
				} else if (ABOUT_US.equals(item)) {
                    Intent intent = new Intent(mContext, AboutUsActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, ABOUT_US);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1901");
				} else if (SERVICE.equals(item)) {
                    Intent intent = new Intent(mContext, MoreServiceActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, SERVICE);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1902");
				} else if (VERSIONINFO.equals(item)) {
                    Intent intent = new Intent(mContext, MoreVersionInfoActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, VERSIONINFO);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1903");
				} else if (SETTTING.equals(item)) {
                    Intent intent = new Intent(mContext, MoreSettingActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, SETTTING);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1910");
				} else if (FEEDBACK.equals(item)) {
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    intent.putExtra(EXTRA_FRAGMENT_TITLE_NAME, FEEDBACK);
                    startActivity(intent);
                    StatAgent.addClickEventWithPOI(mContext, "1910");
				}
            }
        });
        
        // tv_loc is looked up before initTitleBar wires the tap counter, and onResume and onPause
        // rely on it being set here.
        tv_loc = (TextView) findViewById(R.id.tv_loc);
        initTitleBar();
    }
    
    public void initItems() {
    	// A resource array, when present, replaces the constant list. Its strings must equal the
    	// constants for the click handler to open anything.
    	String[] arr = getResources().getStringArray(R.array.more_items);
    	if (arr != null) {
    		mItems = arr;
    	}
    }
    
    class MoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array yields an empty list.
            return mItems == null ? 0 : mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when the list supplies one and inflates a new row otherwise;
            // only the text is rebound per position.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.more_main_list_item_layout, parent, false);
            }

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_more_item);
            TextView tvItem = (TextView)view.findViewById(R.id.more_item);
            ImageView  rightImg = (ImageView) view.findViewById(R.id.right_img);

            tvItem.setText(mItems[position]);
            return view;
        }
        
    }
    
    /**
     * Kept as a field so onResume can refresh the sub-title after the user changes cinema.
     */
    private TitleBarView titlebarview;
    private void initTitleBar() {
    	titlebarview = (TitleBarView) findViewById(R.id.title_bar);
    	titlebarview.setViceTitleVisible();
    	titlebarview.setViceTitle(CinemaManager.getInstance().getCinemaName(mContext));    	
    	titlebarview.setTitle(this.getString(R.string.tab_title_more));
    	// INVISIBLE hides the back button on this top-level tab while keeping its space in the
    	// bar.
    	titlebarview.SetBackBtnVisiable(View.INVISIBLE);
    	
    	// 设置后门
        setBackdoor(titlebarview);
    	
    	titlebarview.setRightBtnVisiable(View.VISIBLE);
    	titlebarview.setRightBtnListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The share content is the share_url and more_share string resources.
    			Share.ShareParam param = new Share.ShareParam();
    			param.setUrl(getResources().getString(R.string.share_url));
    			param.setShareText(getResources().getString(R.string.more_share));
    			Share.startShare(mContext, param, null);
    		}
    	});
    	titlebarview.setRightBtnTitle("分享");
    }
    
    /**
     * Counts title-bar taps toward the third, which shows the location details. It is reset to
     * zero on reveal and on every resume.
     */
    private int BackdoorKnockTimes = 0;
    private TextView tv_loc;
    private void setBackdoor(TitleBarView titlebarview) {
    	if (titlebarview != null) {
        	titlebarview.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BackdoorKnockTimes++;
    				// On the third tap the counter restarts, so the details refresh on every third
    				// tap while the screen stays resumed.
    				if (BackdoorKnockTimes >= 3) {
    					BackdoorKnockTimes = 0;
    					showLocationInfo();
    					// 显示定位信息
    					tv_loc.setVisibility(View.VISIBLE);
    				}
    			}
    		});
        }
    }
    
	@Override
	public void onStart() {
		// WinTabHost.mLayout is shown before super.onStart and hidden in onStop, so the shared tab
		// layout is visible only while this tab is started.
		WinTabHost.mLayout.setVisibility(View.VISIBLE);
		super.onStart();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // 切換影城之後，需要同時更新
    	titlebarview.setViceTitle(CinemaManager.getInstance().getCinemaName(mContext));
    	
    	// 恢复后门原始值
    	BackdoorKnockTimes = 0;
    	tv_loc.setVisibility(View.GONE);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // The location text is hidden on both pause and resume, so it appears only after fresh
        // taps during the current visit.
        tv_loc.setVisibility(View.GONE);
    } 
	
	@Override
	public void onStop() {
		WinTabHost.mLayout.setVisibility(View.GONE);
		super.onStop();
	}

	private void showLocationInfo() {
	    // With no view found, only a warning is logged and nothing is shown.
	    if (tv_loc == null) {
	        Log.w(TAG, "text view of location is null");
	        return;
	    }
	    
		// A null location shows a fixed empty-data message. Otherwise each line pairs a label with
		// a value: address, longitude and latitude, location type, radius, fix time, cinema
		// coordinates, distance, reminder distance and the payment callback address.
		BDLocation loc = LocationHelper.getBDLocation(mContext);
		if (loc == null) {
			tv_loc.setText("定位数据为空。");
		} else {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("地址：" + LocationHelper.getAddress(mContext) + "\n");
			strBuf.append("经纬度：" + loc.getLongitude() + ", " + loc.getLatitude() + "\n");
			strBuf.append("类型：" + loc.getLocType() + "\n");
			// Two decimals: a radius of 35.456 prints as 35.46 in a locale that uses a decimal
			// point; the reminder distance below prints with none.
			strBuf.append("精度：" + String.format("%.2f", loc.getRadius()) + "\n");
			strBuf.append("时间：" + loc.getTime() + "\n");
			strBuf.append("影院经纬度：" + LocationHelper.getFilmLongitude(mContext) + ", " + LocationHelper.getFilmLatitude(mContext) + "\n");
			strBuf.append("距离：" + String.format("%.2f", LocationHelper.getFilmDistance(mContext)) + "\n");
			strBuf.append("提醒距离：" + String.format("%.0f", LocationHelper.getFilmScope(mContext)) + "\n");
			strBuf.append("Callback: " + getResources().getString(R.string.alipay_callback_address));
			
			tv_loc.setText(strBuf.toString());
		}
    }
}
