/*
 * Shows nearby cinemas grouped by area and lets the user pick one. The list comes from the
 * Result631 cached in CinemaManager, read once in onCreate and again each time a local broadcast
 * with action "27000" arrives. The title bar's refresh button asks CinemaManager for fresh data at
 * the current location; its callback only restores the UI, and the list itself changes only
 * through that broadcast. Choosing an open cinema switches CinemaManager to it, broadcasts the
 * change, and then either returns RESULT_OK or starts MainActivity before finishing. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.MainActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result631;

public class SelectCinemaActivity extends WinStatBaseActivity {
    private static final String TAG = SelectCinemaActivity.class.getSimpleName();

    private TitleBarView mTitleV;
    private ExpandableListView ex_listView;
    private CinemaAdapter ex_adapter;

    private Result631 result631;
    private ProgressDialog refreshDialog;
    private String poicode;
    private Cinema cinema;
    //为true时选择影院后只返回结果，不再打开MainActivity
    private boolean isDirectJump;

    /**
     * Re-reads the cached result before rebuilding the adapter's lists, because refresData works
     * from the activity's result631 field rather than asking CinemaManager itself.
     */
    private BroadcastReceiver mReceiver=  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null&& TextUtils.equals(intent.getAction(), String.valueOf(27000))) {
                result631 =CinemaManager.getInstance().getResult631();
                if (ex_adapter != null) {
                    ex_adapter.refresData();
                    ex_adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.cinema_select_layout);

        // Must be read before initView, since the adapter's constructor builds its lists from this
        // field; a null value just gives an empty list.
        result631 = CinemaManager.getInstance().getResult631();
        IntentFilter ifr = new IntentFilter();

        ifr.addAction(String.valueOf(27000));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, ifr);
        initView();

        isDirectJump = getIntent().getBooleanExtra("jump_direct", false);
        // Sets cancel as the default result, so leaving through back() or the back key reports
        // RESULT_CANCELED; only a direct-jump selection in toMainActivity replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initView() {
        initTitle();
        ex_listView = (ExpandableListView) findViewById(R.id.cinema_exlistview);
        ex_listView.setGroupIndicator(null);
        ex_adapter = new CinemaAdapter();
        ex_listView.setAdapter(ex_adapter);
        ex_listView.setOnChildClickListener(onChildClickListener);
    }

    private void initTitle() {
        mTitleV = (TitleBarView) findViewById(R.id.title_bar);
        mTitleV.SetBackBtnVisiable(View.VISIBLE);
        mTitleV.setBackRes(R.drawable.arrow_left_white);
        mTitleV.setBackTitle("返回");
        mTitleV.setBackListener(new BackClickListener());
        mTitleV.setRightBtnVisiable(View.VISIBLE);
        mTitleV.setTitle("选择附近的影城");
        mTitleV.setRightRes(R.drawable.refresh_btn_selector);
        mTitleV.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until a callback or the no-location branch re-enables
                // it, which keeps a second request from starting while one is pending.
                mTitleV.getmRightBtn().setEnabled(false);
                showrefreshDialog();
                Location location = LocationHelper.getLocation(SelectCinemaActivity.this);
                if (location != null) {
                    CinemaManager.getInstance().requestResult631(location.getLatitude(), location.getLongitude(), callback631);
                } else {
                    // 无定位时不会有回调，直接恢复界面
                    cancelrefreshDialog();
                    mTitleV.getmRightBtn().setEnabled(true);
                }

            }
        });
    }

    /**
     * Handles every status code the same way: it only closes the spinner and re-enables refresh,
     * ignoring the result entity.
     */
    RequestHelper.OnResult callback631 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int statuscode, Object resultentity) {
            cancelrefreshDialog();
            mTitleV.getmRightBtn().setEnabled(true);

        }
    };

    private void showrefreshDialog() {
        // A new dialog is built on each refresh and the field keeps only the latest one, which
        // cancelrefreshDialog later closes.
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setCancelable(true);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("正在获取数据...，请稍候");
        refreshDialog.show();
    }

    private void cancelrefreshDialog() {
        // The null check and the reset let this run more than once, as it does from both the
        // callback and the no-location branch, without failing.
        if (refreshDialog != null) {
            refreshDialog.cancel();
            refreshDialog = null;
        }
    }

    private final ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Cinema selectcinema = (Cinema) ex_adapter.getChild(groupPosition, childPosition);
            // Cinemas marked NOOK still appear in the list, shown in gray by getChildView, so the
            // click itself has to reject them.
            if (selectcinema.effictive.equals(Cinema.NOOK)) {
                Toast.makeText(SelectCinemaActivity.this, "该影院暂未开通，请选择其他影院", Toast.LENGTH_SHORT).show();
            } else {
                cinema = selectcinema;
                poicode = cinema.poi;
                // The poi code is what identifies the chosen cinema to CinemaManager; the cinema
                // and poicode fields keep the last valid choice.
                CinemaManager.getInstance().switchCinema(SelectCinemaActivity.this, poicode);
                // 广播影院已切换
                Intent intent = new Intent(String.valueOf(31000));
                LocalBroadcastManager.getInstance(WinBase.getApplication()).sendBroadcast(intent);
                toMainActivity();
            }
            // Returning false reports the click as not consumed, so the list's default child-click
            // handling still runs.
            return false;
        }
    };

    class CinemaAdapter extends BaseExpandableListAdapter {
        private List<String> parentlist;
        private List<List<Cinema>> childlist;

        public CinemaAdapter() {
            refresData();
        }


        /**
         * Builds two parallel lists: each kept area adds its name to parentlist and a copy of its
         * cinema list to childlist at the same index. Areas for which ishasEffectiveCinema() is
         * false are skipped entirely, so group positions need not match indices in
         * result631.areas. For example, with areas A, B and C where only B lacks an effective
         * cinema, group 1 is area C. A null result or null area list leaves both lists empty.
         */
        public void refresData() {
            parentlist = new ArrayList<String>();
            childlist = new ArrayList<List<Cinema>>();
            if (result631 != null && result631.areas != null) {
                for (int i = 0; i < result631.areas.size(); i++) {
                    if (result631.areas.get(i).ishasEffectiveCinema()) {
                        parentlist.add(result631.areas.get(i).areaname);
                        List<Cinema> cinemas = result631.areas.get(i).cienmas;
                        List<Cinema> list = new ArrayList<Cinema>();
                        for (int j = 0; j < cinemas.size(); j++) {
                            list.add(cinemas.get(j));
                        }
                        childlist.add(list);
                    }
                }
            }

        }


        @Override
        public int getGroupCount() {
            return parentlist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on childlist having one entry per group, which refresData guarantees.
            return childlist.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentlist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childlist.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups, which fits hasStableIds returning false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cinema_item_group_layout, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            tv.setText(parentlist.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cinema_item_layout, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            Cinema cinema = childlist.get(groupPosition).get(childPosition);

            // Uses the same NOOK test as the click listener, so a gray row is always one that
            // click refuses.
            if (cinema.effictive.equals(Cinema.NOOK)) {
                tv.setText(cinema.name + "(即将上线)");
                tv.setTextColor(Color.GRAY);
            } else {
                tv.setText(cinema.name);
                tv.setTextColor(getResources().getColor(R.color.text_global_general));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

    /**
     * With isDirectJump the caller receives RESULT_OK; otherwise MainActivity opens with
     * "switch_cinema" set. The activity finishes in both cases.
     */
    private void toMainActivity() {
        Log.i(TAG, "toMainActivity");
        if(isDirectJump){
            setResult(Activity.RESULT_OK);
        }else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("switch_cinema", true);
            startActivity(intent);
        }
        finish();
    }


    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            back();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Returns true for every key, so keys other than back are consumed with no action.
        return true;
    }

    /**
     * Leaves the result as set earlier, which is RESULT_CANCELED unless a direct-jump selection
     * already replaced it.
     */
    private void back() {
        finish();
    }
}
