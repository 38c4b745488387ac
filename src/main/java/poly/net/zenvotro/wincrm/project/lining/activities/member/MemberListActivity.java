/*
 * Lists the member cards saved for the current cinema and lets the user pick one to pay the
 * pending order, or add a card through a bind screen. onCreate reads the order number and card
 * type from the launching intent, resolves the cinema from the saved location, and fills the
 * members list that the inner adapter reads. The click listener, the add button and
 * onActivityResult all depend on the cinema, orderno and cardType values that onCreate sets. Every
 * path to payment goes through gotoPay, which opens MemberPaymentActivity only when an order
 * number exists. It passes a flow-type string that selects the payment interface.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.util.UIUtil;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MemberListActivity extends WinStatBaseActivity implements View.OnClickListener {
    /**
     * The item-click launch and the add-button launch share this code, so onActivityResult handles
     * the result of either bind screen in one place.
     */
    public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
    private TitleBarView mTitleBar;

    private MemberAdapter adapter;
    private ListView memberLv;
    // member_add
    private RelativeLayout member_add;
    private ImageView mLine;
    // 会员卡信息
    private List<MemberInfo> members = new ArrayList<MemberInfo>();
    // 订单编号
    private String orderno;
    // 会员卡类型
    private String cardType;
    private Cinema cinema;
    MemberInfo memberInfo;
    /**
     * On a platform "0" cinema with a card at the tapped position, and on any other platform, a
     * tap goes straight to payment with an empty flow type and no bind step.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(MemberListActivity.this, MemberBoundActivity.class);
            memberInfo = (MemberInfo)adapter.getItem(position);
            if (cinema.platformtype.equals("0")) {
                if (memberInfo != null) {
                    // 只跳转到支付页面，不做绑定动作。
                    gotoPay(memberInfo.cardno, "");
                } else {
                    // 如果没有，跳转到绑定会员卡页面
                    intent.putExtra("member_num", memberInfo.cardno);
                    intent.putExtra("member_pwd", MemberPersist.getAccessPwdByCardNO(memberInfo.cardno));

                    if (!Util.isEmpty(orderno)) {
                        intent.putExtra("orderno", orderno);
                    }
                    MemberListActivity.this.startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
                }
            } else {
                // 只跳转到支付页面，不做绑定动作。
                gotoPay(memberInfo.cardno, "");
            }
        }

    };

    /**
     * Reads the outer members field on every call, so when onCreate replaces that list, the next
     * layout sees the new list without a new adapter.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return members.size();
        }

        @Override
        public Object getItem(int position) {

            return members.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Inflates a row only when the list has no recycled view to pass in; each row shows the
         * card number and level, e.g. card 1001 at level VIP reads "1001(VIP)".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MemberInfo item;
            if (convertView == null) {
                view = LayoutInflater.from(MemberListActivity.this).inflate(R.layout.member_list_item_layout, parent,
                        false);
            }
            item = (MemberInfo)getItem(position);

            if (item != null) {
                TextView member_card_type = (TextView)view.findViewById(R.id.cardnum_type);
                member_card_type.setText(item.cardno + "(" + item.cardlevel + ")");
            }
            return view;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_list_layout);
        orderno = getIntent().getStringExtra("orderno");
        member_add = (RelativeLayout)findViewById(R.id.member_add);
        mLine = (ImageView)findViewById(R.id.iv_line);
        member_add.setOnClickListener(this);
        memberLv = (ListView)findViewById(R.id.member_buy_list);
        memberLv.setOnItemClickListener(itemClickListener);
        adapter = new MemberAdapter();
        memberLv.setAdapter(adapter);
        // members is still empty here; it is filled below, before onCreate returns and the list
        // first asks the adapter for rows.
        adapter.notifyDataSetChanged();

        FilmOrderInfo orderInfo = OrderPersist.getOrder(orderno);
        // Uses "0" when the extra is absent; getExtras() is used without a null check, so the
        // launching intent is expected to carry extras.
        cardType = getIntent().getExtras().getString("cardType", "0");
        cinema = CinemaManager.getInstance().getCinema(LocationHelper.getPOI(this));
        // 判断影院平台类型
        if (cinema.platformtype.equals("2")) {
            // A platform "2" cinema lists every saved card without filtering.
            members = MemberPersist.getMembers(LocationHelper.getPOI(this));
        }
        // 其他平台，需要针对卡的类型来区分显示
        else {
            // Other platforms keep a card only when its canbuywithonlinepay string equals
            // cardType, so with cardType "1" only cards stored with "1" appear.
            List<MemberInfo> member = MemberPersist.getMembers(LocationHelper.getPOI(this));
            for (MemberInfo mem : member) {
                if (cardType.equals(mem.canbuywithonlinepay)) {
                    members.add(mem);
                }
            }
        }

        // Hides the divider line when no card is listed.
        if (members.size() == 0) {
            mLine.setVisibility(View.GONE);
        }
        // cardType 区分使用那张卡支付，0为购票资金卡，1为其他影迷卡
        if ("1".equals(cardType)) {
            TextView tv = (TextView)findViewById(R.id.tv_card);
            TextView tv_type = (TextView)findViewById(R.id.tv_cardType);
            tv.setText("使用其他影迷卡");
            tv_type.setText("请选择购票的影迷卡");
        }

        // The title is the stored order's name when an order exists for orderno; otherwise the
        // screen is titled as a payment page.
        if (orderInfo != null) {
            initTitleBar(orderInfo.name);
            getResources().getString(R.string.timeoutpromotone);
            String promot = "";
            if (orderInfo.ticketType.equals("2")) {
                promot = "请在 10分钟内完成支付，超时系统将释放您选择的座位";
            } else {
                promot = "请在 10分钟内完成支付，超时系统将释放您选择的座位";
            }

            UIUtil.fillTextView(this, R.id.timepromot, promot);
        } else {
            initTitleBar("支付");
        }

    }

    private void initTitleBar(String title) {
        mTitleBar = (TitleBarView)findViewById(R.id.title_bar);
        mTitleBar.setViceTitleVisible();
        mTitleBar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));

        mTitleBar.SetBackBtnVisiable(View.VISIBLE);

        mTitleBar.setBackRes(R.drawable.arrow_left_white);
        mTitleBar.setRightBtnVisiable(View.INVISIBLE);
        mTitleBar.setTitle(title == null ? "" : title);

        mTitleBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles the add-card row: platform "2" cinemas bind through MemberSfcActivity, all others
     * through MemberBoundActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (cinema.platformtype.equals("2")) {
            intent.setClass(MemberListActivity.this, MemberSfcActivity.class);
        } else {
            intent.setClass(MemberListActivity.this, MemberBoundActivity.class);
        }
        // The order number and the card type are forwarded only when an order exists; the card
        // type goes under the lower-case key "cardtype".
        if (!Util.isEmpty(orderno)) {
            intent.putExtra("orderno", orderno);
            intent.putExtra("cardtype", cardType);
        }
        startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so only a completed bind leads to payment. On a platform "0"
        // cinema, the bound card's is_card value is compared with cardType to choose the flow; on
        // other platforms the flow type is always empty.
        if (requestCode == REQ_AUTH_MEMBERCARD_REQCODE && resultCode == -1) {
            // 不同类型卡的支付
            if (cinema.platformtype.equals("0")) {
                // 影迷卡支付，以不同的方式支付
                if (data.getStringExtra("is_card").equals(cardType)) {
                    gotoPay(data.getStringExtra("member_num"), "");
                } else if(cardType.equals("1")&&data.getStringExtra("is_card").equals("0")){
                	// With other fan cards requested ("1") and a fund card bound ("0"), the flow
                	// becomes qyk2mem; the mirror case below uses mem2qyk, and any other pair
                	// opens nothing.
                	gotoPay(data.getStringExtra("member_num"), "qyk2mem");
                }else if(cardType.equals("0")&&data.getStringExtra("is_card").equals("1")){
                	gotoPay(data.getStringExtra("member_num"), "mem2qyk");
                }
            } else {
                gotoPay(data.getStringExtra("member_num"), "");
            }
        }
    }

    /**
     * Does nothing when there is no order number; otherwise it looks up the stored password by
     * card number and passes it on with the flow type.
     */
    private void gotoPay(String cardno, String type) {
        if (!TextUtils.isEmpty(orderno)) {
            Intent intent = new Intent();
            intent.setClass(MemberListActivity.this, MemberPaymentActivity.class);
            intent.putExtra("orderno", orderno);
            intent.putExtra("member_num", cardno);
            intent.putExtra("member_pwd", MemberPersist.getAccessPwdByCardNO(cardno));
            // 支付流程类型，不同流程以不同接口支付
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

}
