/*
 * Shows the signed-in user's profile as a five-row list and sends taps to the matching edit
 * screens. onCreate builds the title bar and the list. onResume refills listvalue from UserPersist
 * every time the screen becomes visible, so values changed in another screen show up on return,
 * and then asks the adapter to redraw. The adapter takes row labels from list and pairs rows 0 to
 * 2 with listvalue by index. Row 3 has an empty label and is drawn hidden. If no user is stored,
 * the activity closes itself.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class DisplayUserInfoActivity extends WinStatBaseActivity {


    protected static final String TAG = DisplayUserInfoActivity.class.getSimpleName();

    private ListView listView;
    /**
     * Group name read from resources; getView uses it to choose the text color.
     */
    private String grp;

    private UserInfoAdapter adapter;
    private Context mContext;

    /**
     * Row labels by position: nickname, gender, birthday, an empty row that getView hides, then
     * change password. The click handler's case numbers and the position < 3 check in getView both
     * depend on this order.
     */
    private final String[] list = {
            "昵称", "性别", "生日", "", "修改密码"
    };
    /**
     * Values for rows 0, 1 and 2 in that order; only onResume fills it.
     */
    private List<String> listvalue = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.display_info_layout);
        mContext = this;

        grp=mContext.getString(R.string.group_name);

        initTitleBar();

        onViewCreated();
    }

    private void onViewCreated() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new UserInfoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 open UpadteUserInfoActivity and position 4 opens
                // ModifyPwdActivity. Position 3 is the hidden empty row, so it falls to default
                // and does nothing.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        Intent intent=new Intent();
                        intent.setClass(mContext, UpadteUserInfoActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        Intent intent4=new Intent();
                        intent4.setClass(mContext, ModifyPwdActivity.class);
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle("我的信息");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }

        };

        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.SetBackBtnVisiable(View.VISIBLE);
        titlebarview.setBackRes(R.drawable.arrow_left_white);
        titlebarview.setBackListener(listener);

    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo user = UserPersist.getUser();
        // Cleared before refilling so that each resume does not append a second set of values
        // behind the first.
        listvalue.clear();

        if (user == null) {
            finish();
            return;
        }

        listvalue.add(user.getNickName());

        // The two gender codes map to the male or female display text; any other code shows an
        // empty description.
        if (user.getGender().equals(UserInfo.Gender_MR)) {
            listvalue.add("男");
        } else if (user.getGender().equals(UserInfo.Gender_MRS)) {
            listvalue.add("女");
        } else {
            listvalue.add("");
        }

        listvalue.add(user.getBirthay());
        adapter.notifyDataSetChanged();
    }

    class UserInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DisplayUserInfoActivity.this).inflate(R.layout.userinfo_list_item_layout,
                        parent, false);
            }

            ImageView iv = (ImageView) convertView.findViewById(R.id.right_img);
            TextView tv = (TextView) convertView.findViewById(R.id.more_item);
            TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);

            // With group "sfc" both texts are drawn white; other groups keep the layout's colors.
            if(grp.equals("sfc")){
                tv.setTextColor(0xffffffff);
                tv_des.setTextColor(0xffffffff);
            }

            // Visibility is set on both branches because convertView may be a recycled row last
            // used for the other case.
            if (Util.isEmpty(list[position])) {
                iv.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
                tv_des.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                tv_des.setVisibility(View.VISIBLE);
                // Cleared first so a recycled row never keeps a stale value; row 4 ends with no
                // description at all.
                tv_des.setText("");
                tv.setText(list[position]);

                if (position < 3) {
                    // Before the first onResume fill, listvalue is empty, so rows 0 to 2 show only
                    // their labels.
                    if(position < listvalue.size()) {
                        tv_des.setText(listvalue.get(position));
                    }
                }
            }

            return convertView;
        }
    }
}
