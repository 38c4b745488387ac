/*
 * Builds the settings screen as a list of three rows whose text comes from mItems, with onCreate
 * setting up the title bar and then the list. Row 0 shows a toggle bound to OrderPersist's
 * auto-play flag, and each change of the toggle is written back at once. Taps are dispatched by
 * comparing a row's text with the string constants. The 清除图片 row opens a confirmation dialog that
 * deletes cached pictures and videos through FileUtil. The 清除片花缓存周期 row opens a single-choice
 * dialog that saves a period through OrderPersist.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
  * @ClassName: MoreSettingActivity
  * @Description:设置界面
  */
public class MoreSettingActivity extends WinStatBaseActivity{

    private Activity mContext;
    private String mTitle;
    private MoreAdapter adapter;
    /**
     * Row text doubles as the action key: onItemClick compares these entries with the constants
     * below, and the adapter gives position 0 the toggle, so reordering or renaming entries
     * changes which row does what.
     */
    private String[] mItems = {"自动播放片花", "清除图片", "清除片花缓存周期" };
    /**
     * Options shown by the period dialog, in the order that mSelectedItemIndex indexes.
     */
    private String[] mClearPeriods = {"每天", "每周" };
    /**
     * Index of the period last tapped in the period dialog. It starts at 0 (每天) for each new
     * activity instance and is not read back from OrderPersist, so the dialog preselects whatever
     * was last tapped in this instance.
     */
    private int mSelectedItemIndex = 0;

    private static final String AUTOPLAY_VIDEO = "自动播放片花";
    private static final String CLEAR_CACHE = "清除图片";
    private static final String SET_CLEAR_PERIOD = "清除片花缓存周期";
    private static final String EVERYDAY = "每天";
    private static final String EVERYWEEK = "每周";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.more_setting_layout);
        // Read before initTitleBar, which displays it; the value is null if the launching intent
        // carries no "title_name" extra.
        mTitle = getIntent().getStringExtra("title_name");
        initTitleBar();
        initView();
    }

    private void initView(){
        ListView listView = (ListView)findViewById(R.id.listView);
        adapter = new MoreAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // position indexes mItems directly, the same way the adapter's getItemId does.
                String item = mItems[position];
                if(CLEAR_CACHE.equals(item)){
                    // 清除图片
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage("您确定要删除 缓存吗？点击确定删除");
                    dialog.setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                    });
                    // The 确定 (confirm) button is the one registered through setNegativeButton, and
                    // it is the one that runs the deletion; the 取消 button above only dismisses.
                    dialog.setNegativeButton("确定", 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Overdue 601 videos are deleted only when TicketData's 601
                                    // result holds at least one film; pictures are deleted in
                                    // every case.
                                    if(TicketData.getResult601().films.size()>0){
                                        FileUtil.DeleteOverDueVideoIn601();
                                     }
                                    FileUtil.DeleteOverDuePictures();
                                }
                    });
                    dialog.create().show();
                }else if(SET_CLEAR_PERIOD.equals(item)){
                    //设置清除周期
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("请选择重复周期");
                    builder.setSingleChoiceItems(mClearPeriods, mSelectedItemIndex,
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Updated on every tap in the list, before 确定 or 取消 is
                                    // pressed.
                                    mSelectedItemIndex = which;
                                }
                            });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Guards the array lookup; with two options, only indexes 0 and 1
                            // pass.
                            if (mClearPeriods.length > mSelectedItemIndex) {
                                String item = mClearPeriods[mSelectedItemIndex];
                                if (EVERYDAY.equals(item)) {
                                   // 每天 stores 24.
                                   OrderPersist.saveClearCachePeriod(24L);
                                }else if (EVERYWEEK.equals(item)) {
                                    // 每周 stores 24*7 = 168.
                                    OrderPersist.saveClearCachePeriod(24L*7);
                                }
                               
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
            
        });
    }

    private void initTitleBar(){
        TitleBarView titlebarview = (TitleBarView)this.findViewById(R.id.title_bar);
        titlebarview.setTitle(mTitle);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Closes the screen without setting a result for the caller.
            	MoreSettingActivity.this.finish();
            }
        };
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(backListener);
    }

    /**
     * Inflates one row per mItems entry and reuses convertView when one is given.
     */
    class MoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Treats a null array as an empty list.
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
            if(view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.more_main_list_item_layout, parent, false);
            }
            RelativeLayout moreItemLayout = (RelativeLayout)view.findViewById(R.id.rl_more_item);
            ImageView iv = (ImageView)view.findViewById(R.id.right_img);
            final ToggleButton togbt = (ToggleButton)view.findViewById(R.id.push_btn);
            TextView tv = (TextView)view.findViewById(R.id.more_item);
            // An empty entry renders as a spacer row 25 pixels high, with its arrow and text
            // hidden.
            if(Util.isEmpty(mItems[position])){
                moreItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25));
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
            }else{
                tv.setText(mItems[position]);
                // Only row 0 (自动播放片花) gets the toggle, which replaces the arrow image.
                if(position == 0){
                    togbt.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.GONE);
                    // The checked state is set from storage before this row's new listener is
                    // attached, so this call does not save the value again through that listener.
                    togbt.setChecked(OrderPersist.getAutoPlayVideo());
                    togbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // Each change saves the flag immediately and swaps the background
                            // between notice_on and notice_off.
                            if (isChecked) {
                                OrderPersist.saveAutoPlayVideo(true);
                                togbt.setBackgroundResource(R.drawable.notice_on);
                            } else {
                                OrderPersist.saveAutoPlayVideo(false);
                                togbt.setBackgroundResource(R.drawable.notice_off);
                            }
                            }
                    });
                    // Sets the first background from the stored flag; the listener only changes it
                    // on later toggles.
                    setImageViewback(togbt);
                }
            }
        return view;
        }

    }

    /**
     * Sets a view's background from the stored auto-play flag; only the true branch calls
     * setSelected(true).
     */
    private void setImageViewback(View view) {
        if (OrderPersist.getAutoPlayVideo()) {
            view.setSelected(true);
            view.setBackgroundResource(R.drawable.notice_on);
        } else {
            view.setBackgroundResource(R.drawable.notice_off);
        }
    }
}
