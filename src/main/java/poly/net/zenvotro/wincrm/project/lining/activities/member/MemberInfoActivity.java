/*
 * Shows the member or fan cards stored for the current location, lets the user pick one from a
 * spinner, and lists that card's details and actions in a ListView. onResume reloads the cards
 * from MemberPersist through refreshData; refreshAdapter then picks the spinner position and the
 * current MemberInfo, and refresh rebuilds mItems for the list adapter. Picking a card or pressing
 * the title-bar refresh button shows a progress dialog and calls request634, whose callback
 * reloads the cards on success or offers re-binding on failure. List rows start the add, remove,
 * remember-password, recharge-history and recharge flows; recharge goes through a dialog,
 * request643 and a locally saved order before the payment screen opens.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargePaymentActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargePostDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db.RechargeOrdersDBOperator;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.RequestHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result634;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result643;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MemberInfoActivity extends WinStatBaseActivity {

    /**
     * Message code that doActionMemberRemove sends to clearHandler after the last card is removed;
     * MyHandler hides the list when it arrives.
     */
    private static final int ACTION_CLEAR_MEMBER_INFO = 0;

    /**
     * Intent extra keys used when launching MemberOAuth2Activity and RechargeOrderListActivity
     * with the card number and the stored access password.
     */
    public static final String MEMBER_NUMBER = "member_num";
    public static final String MEMBER_PWD = "member_pwd";

    public static final String CINEMA_ID = "cinema_id";

    public static final String IS_CARD = "is_card";

    /**
     * request code for auth membercard.
     */
    public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
    /**
     * Request code checked in onActivityResult; a RESULT_OK for it reselects and redraws at once
     * instead of only setting state.
     */
    public static final int CANCEL = 111;

    /**
     * These labels are also keys: refreshMemberInfoItems, MemberAdapter.getView and the item click
     * listener all compare row names against them, so changing a text changes which branch handles
     * that row.
     */
    private final String CARD_LEVEL = "会员卡等级";
    private final String BALANCE = "会员余额";
    private final String AVAIABLEPOINT = "可用积分";
    private final String PWD_REMEMBER = "记住密码";
    private final String RECHARGE = "充值";
    private final String RECHARGE_HISTORY = "充值记录";
    private final String MEMBER_ADD = "新增会员/影迷卡";
    private final String MEMBER_SFC_ADD = "新增会员卡";
    private final String MEMBER_REMOVE = "取消会员卡";

    /**
     * Labels used only when the selected card's canbuywithonlinepay is "1".
     */
    private final String QYK_LEVEL = "影迷卡等级";
    private final String QYK_DISCOUNT = "折扣";
    private final String QYK_ADD = "新增影迷卡";
    private final String QYK_REMOVE = "取消影迷卡";

    //	mMemberInfo.canbuywithonlinepay = "1"代表是影迷卡
    private String canbuywithonlinepay = "1";

    /**
     * Read from CinemaManager in onCreate; the value "2" adds the remember-password row, enables
     * its click handling and sends the add action to MemberSfcActivity.
     */
    private String platformType;

    //0:before , 1:now
    private int state = 1;

    /**
     * Row labels to show, in order; refreshMemberInfoItems replaces this array according to card
     * kind and platform, then turns it into mItems.
     */
    private String[] itemNames = new String[]{CARD_LEVEL, BALANCE, AVAIABLEPOINT, RECHARGE
            , RECHARGE_HISTORY, MEMBER_ADD, MEMBER_REMOVE};
    private TitleBarView bar;

    private TextView tv_refreshTime;
    private TextView tv_cardType;
    private Spinner spinner_cardNo;
    private ListView listView;
    private MemberAdapter adapter;
    private SpinnerAdapter cardAdapter;

    private Activity mContext;

    /**
     * Loaded by refreshData and read directly by SpinnerAdapter, so after it is replaced,
     * cardAdapter.notifyDataSetChanged must run, which refreshAdapter does first.
     */
    private List<MemberInfo> members = new ArrayList<MemberInfo>();
    /**
     * Rows behind MemberAdapter; the click listener indexes it by the clicked position.
     */
    private List<MemberInfoItem> mItems = new ArrayList<MemberInfoItem>();
    /**
     * Currently selected card; null until refreshAdapter or the spinner assigns one, and most row
     * actions read its fields.
     */
    private MemberInfo mMemberInfo;
    /**
     * the last selected card.
     */
    private String mSelectedCardNO;

    private LayoutInflater inflater;
    /**
     * Id of the cinema at the current POI; refreshMemberInfoItems compares it with the card's
     * callerid to decide whether the RECHARGE row is offered.
     */
    private String cinemaId;
    private Handler clearHandler;
    /**
     * Suite picked in the recharge dialog, kept so doRecharge can send its money and id and
     * callback643 can copy its details into the saved order.
     */
    private MemberInfo.Rechargesuite rechagesuiteSuite;
    /**
     * Recharge dialog; kept after it is cancelled so callback643 can re-enable its commit button.
     */
    private RechargePostDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        inflater = LayoutInflater.from(this);
        clearHandler = new MyHandler(this);

        setContentView(R.layout.member_info_layout);
        // Builds rows from the default labels so the list has content before any card is loaded.
        initMemberInfoItems();

        // The cinema is looked up from the current POI, the same key refreshData uses to load
        // cards.
        cinemaId = CinemaManager.getInstance().getCinema(LocationHelper.getPOI(this)).cinemaId;
        platformType = CinemaManager.getInstance().getCinemaPlatFormType(mContext);
        tv_refreshTime = (TextView) findViewById(R.id.tv_refresh);
        tv_cardType = (TextView) findViewById(R.id.tv_cardType);
        spinner_cardNo = (Spinner) findViewById(R.id.spin_cardNo);
        // The spinner adapter reads members directly, so the spinner always reflects the current
        // list after a notify.
        cardAdapter = new SpinnerAdapter();
        spinner_cardNo.setAdapter(cardAdapter);
        spinner_cardNo.setOnItemSelectedListener(spinnerClick);
        initTitleBar();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MemeberInfoOnItemClickListener());
        //初始化会员卡信息
        if (mMemberInfo != null) {
            showrefreshDialog();
            RequestHelper.request634(callback634, MemberPersist.getAccessTokenByCardNO(mMemberInfo.cardno));
        }

        // For platform "2" the label set gains the password row and uses the SFC add label; mItems
        // is rebuilt from itemNames whenever a card is shown.
        if (!Util.isEmpty(platformType) && platformType.equals("2")) {
            itemNames = new String[]{CARD_LEVEL, BALANCE, AVAIABLEPOINT, PWD_REMEMBER, RECHARGE
                    , RECHARGE_HISTORY, MEMBER_SFC_ADD, MEMBER_REMOVE};
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for CANCEL redraws immediately; any other RESULT_OK, such as after binding
        // with REQ_AUTH_MEMBERCARD_REQCODE, sets state to 1 so that the refreshAdapter run from
        // onResume selects the last card in members.
        if (requestCode == CANCEL && resultCode == RESULT_OK) {
            refreshAdapter();
        } else if (resultCode == RESULT_OK) {
            state = 1;
        }
    }

    /**
     * Picks itemNames from the card kind and platform, updates the title and card-type label, then
     * fills mItems with values from mMemberInfo. Fan cards get level, discount, add and remove;
     * otherwise platform "2" gets the full list with password, a card whose callerid equals
     * cinemaId gets a recharge row, and any other card gets recharge history but no recharge.
     */
    private void refreshMemberInfoItems() {
        if (mMemberInfo != null) {
            if (mMemberInfo.canbuywithonlinepay.equals("1")) {
                itemNames = new String[]{QYK_LEVEL, QYK_DISCOUNT, MEMBER_ADD, QYK_REMOVE};
                bar.setTitle(getResources().getString(R.string.tab_title_qyk_info));
                tv_cardType.setText("影迷卡号");
            } else {
                if (!Util.isEmpty(platformType) && platformType.equals("2")) {
                    itemNames = new String[]{CARD_LEVEL, BALANCE, AVAIABLEPOINT, PWD_REMEMBER, RECHARGE
                            , RECHARGE_HISTORY, MEMBER_SFC_ADD, MEMBER_REMOVE};
                } else if (mMemberInfo.callerid.equals(cinemaId)) {
                    itemNames = new String[]{CARD_LEVEL, BALANCE, AVAIABLEPOINT, RECHARGE
                            , RECHARGE_HISTORY, MEMBER_ADD, MEMBER_REMOVE};
                } else {
                    itemNames = new String[]{CARD_LEVEL, BALANCE, AVAIABLEPOINT, RECHARGE_HISTORY
                            , MEMBER_ADD, MEMBER_REMOVE};
                }
                bar.setTitle(getResources().getString(R.string.tab_title_member_info));
                tv_cardType.setText("会员卡号");
            }

            // Cleared first so rows of a previously shown card do not stay in the list.
            mItems.clear();
            for (String itemName : itemNames) {
                // Recharge and history rows are kept only when rechargeallowed is "1" and the card
                // has at least one recharge suite; a card with rechargeallowed "1" and an empty
                // suite list shows neither row.
                if (RECHARGE.equals(itemName) || RECHARGE_HISTORY.equals(itemName)) {
                    if (mMemberInfo.rechargeallowed.equals("1") && mMemberInfo.rechargesuites.size() > 0) {
                        mItems.add(new MemberInfoItem(itemName, ""));
                    }
                } else if (CARD_LEVEL.equals(itemName)) {
                    mItems.add(new MemberInfoItem(itemName, mMemberInfo.cardlevel));
                } else if (BALANCE.equals(itemName)) {
                    // The balance text gets a currency sign produced by Html.fromHtml in front of
                    // the stored value.
                    mItems.add(new MemberInfoItem(itemName, Html.fromHtml("&#165;") + mMemberInfo.balance));
                } else if (AVAIABLEPOINT.equals(itemName)) {
                    // Points get a unit suffix, so avaiablepoint "120" is shown as "120点".
                    mItems.add(new MemberInfoItem(itemName, mMemberInfo.avaiablepoint + "点"));
                } else if (QYK_LEVEL.equals(itemName)) {
                    mItems.add(new MemberInfoItem(itemName, mMemberInfo.cardlevel));
                } else if (QYK_DISCOUNT.equals(itemName)) {
                    mItems.add(new MemberInfoItem(itemName, mMemberInfo.discount));
                } else {
                    mItems.add(new MemberInfoItem(itemName, ""));
                }
            }
        }
    }

    /**
     * Appends one empty-valued row per current label without clearing mItems, so a second call
     * would duplicate rows.
     */
    private void initMemberInfoItems() {
        for (String itemName : itemNames) {
            mItems.add(new MemberInfoItem(itemName, ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the bind, SFC or payment screens reloads the
        // stored cards.
        refreshData();
    }

    private void refreshData() {
        // Replaces members from storage for the current POI; a null or empty result hides the list
        // and leaves mMemberInfo as it was.
        members = MemberPersist.getMembers(LocationHelper.getPOI(this));
        if (members != null && members.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            refreshAdapter();
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    protected void fillRefreshText() {
        if (Util.isEmpty(mMemberInfo.refreshTime)) {
            tv_refreshTime.setVisibility(View.GONE);
        } else {
            tv_refreshTime.setVisibility(View.VISIBLE);
            tv_refreshTime.setText("最后更新时间：" + mMemberInfo.refreshTime);
        }
    }

    /**
     * refresh the adapter.
     */
    public void refreshAdapter() {
        // Position defaults to 0. If mSelectedCardNO is found in the adapter, its index is used;
        // with state 1 the last card wins instead. With 3 cards and state 1, index 2 is selected;
        // once refresh has set state to 0, a later call keeps the previous card, or falls back to
        // index 0 if that card is gone.
        int position = 0;
        // Notifies first so the spinner's count matches the newly loaded members before the
        // selection is set.
        cardAdapter.notifyDataSetChanged();
        if (!Util.isEmpty(mSelectedCardNO)) {
            for (int i = 0; i < cardAdapter.getCount(); i++) {
                MemberInfo memberInfo = (MemberInfo) cardAdapter.getItem(i);
                if (memberInfo.cardno.equals(mSelectedCardNO)) {
                    position = i;
                    break;
                }
            }
        }
        if (state == 1) {
            position = members.size() - 1;
        }
        // When the selected position changes, the spinner then calls spinnerClick, which reassigns
        // mMemberInfo and sends request634.
        spinner_cardNo.setSelection(position);
        // getItem indexes members directly, so this requires at least one card.
        mMemberInfo = (MemberInfo) cardAdapter.getItem(position);
        refresh();

    }

    /**
     * Redraws for mMemberInfo and resets state to 0, so later refreshAdapter calls keep the user's
     * selection instead of jumping to the last card.
     */
    public void refresh() {
        if (mMemberInfo != null) {
            fillRefreshText();
            refreshMemberInfoItems();
            adapter.notifyDataSetChanged();
            state = 0;
        }
    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    private void cancelrefreshDialog() {
        if (refreshDialog != null) {
            refreshDialog.cancel();
            refreshDialog = null;
        }
    }

    /**
     * The dialog is cancelable, so the user can dismiss it before a response; the callbacks close
     * it through cancelrefreshDialog when the response arrives.
     */
    private void showrefreshDialog() {
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setCancelable(true);
        refreshDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        refreshDialog.setMessage("正在获取数据...，请稍候");
        refreshDialog.show();
    }

    /**
     * Wording follows canbuywithonlinepay, which spinnerClick copies from the selected card. OK
     * opens MemberOAuth2Activity with the card number and stored password, and its result comes
     * back under REQ_AUTH_MEMBERCARD_REQCODE.
     */
    private void showRefresh634FailedDialog() {
        final WinCrmDialog dlg = new WinCrmDialog(this, 2);
        if (canbuywithonlinepay.equals("1")) {
            dlg.setMessage("您需要重新绑定影迷卡");
        } else {
            dlg.setMessage("您需要重新绑定会员卡");
        }
        dlg.setOkBtnTitle("确定");
        dlg.setCancelBtnTitle("取消");
        dlg.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = new Intent();
                intent.setClass(MemberInfoActivity.this, MemberOAuth2Activity.class);
                if (mMemberInfo != null) {
                    intent.putExtra(MEMBER_NUMBER, mMemberInfo.cardno);
                    intent.putExtra(MEMBER_PWD, MemberPersist.getAccessPwdByCardNO(mMemberInfo.cardno));
                }
                startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Dispatches by row label, not position, because the row set varies by card kind. The password
     * row acts only when platformType is "2", both remove labels share one handler, and value rows
     * such as level or balance do nothing.
     */
    private class MemeberInfoOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            MemberInfoItem item = mItems.get(position);
            if ("2".equals(platformType) && PWD_REMEMBER.equals(item.name)) {
                doActionRememberPwd();
            } else if (MEMBER_ADD.equals(item.name) || MEMBER_SFC_ADD.equals(item.name)) {
                doActionMemberAdd();
            } else if (MEMBER_REMOVE.equals(item.name)) {
                doActionMemberRemove();
            } else if (RECHARGE_HISTORY.equals(item.name)) {
                doActionRechargeHistory();
            } else if (RECHARGE.equals(item.name)) {
                doActionRecharge();
            } else if (QYK_REMOVE.equals(item.name)) {
                doActionMemberRemove();
            }
        }
    }

    /**
     * Handles every selection, including the one caused by setSelection in refreshAdapter: records
     * the card, redraws, then requests fresh data for it.
     */
    private AdapterView.OnItemSelectedListener spinnerClick = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The selected item comes from SpinnerAdapter.getItem, which returns a MemberInfo.
            mMemberInfo = (MemberInfo) spinner_cardNo.getSelectedItem();
            mSelectedCardNO = mMemberInfo.cardno;
            // Copied so the removal and re-binding dialogs use wording that matches the selected
            // card's kind.
            canbuywithonlinepay = mMemberInfo.canbuywithonlinepay;
            refresh();
            // 刷新的时候请求一次634
            showrefreshDialog();
            RequestHelper.request634(callback634, mSelectedCardNO);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Closes the progress dialog; on success it reloads cards from storage through refreshData,
     * otherwise it offers re-binding. The title-bar refresh button, disabled by its listener, is
     * re-enabled in both cases.
     */
    RequestHelper.OnResult callback634 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int reqCode, Object res) {
            cancelrefreshDialog();
            // The cast relies on request634 delivering a Result634.
            Result634 zfbres = (Result634) res;
            if (zfbres.success) {
                refreshData();
            } else {
                showRefresh634FailedDialog();
            }
            bar.getmRightBtn().setEnabled(true);
        }
    };

    /**
     * Shared by request634 and request643; showrefreshDialog assigns a new dialog each time and
     * both callbacks cancel whatever this field holds.
     */
    private ProgressDialog refreshDialog;
    /**
     * On success it completes the returned order with the user id, the suite's money as a float,
     * status "0", the suite's name, description and expiry and the cinema name, saves it locally,
     * then opens RechargePaymentActivity with it as the "recharge_order_info" extra. On failure it
     * shows a toast; the commit button is re-enabled either way.
     */
    RequestHelper.OnResult callback643 = new RequestHelper.OnResult() {

        @Override
        public void onResult(int reqCode, Object res) {
            cancelrefreshDialog();
            Result643 result = (Result643) res;
            if (result.success) {
                RechargeOrderInfo rechargeorderinfo = result.getRechargeOrderItem();
                rechargeorderinfo.setUser(UserPersist.getUser().getId());
                // money must parse as a float here, since Float.valueOf throws
                // NumberFormatException otherwise; the confirm handler only rejects an empty
                // amount.
                rechargeorderinfo.setPayMoney(Float.valueOf(rechagesuiteSuite.money));
                rechargeorderinfo.setStatus("0");
                rechargeorderinfo.setRechargeSuiteName(rechagesuiteSuite.name);
                rechargeorderinfo.setRechargeSuiteDesc(rechagesuiteSuite.desc);
                rechargeorderinfo.setRechargeSuiteExpired(rechagesuiteSuite.expired);
                rechargeorderinfo.setCinemaName(CinemaManager.getInstance().getCinemaName(getApplicationContext()));
                //保存当前生成订单到本地。
                RechargeOrdersDBOperator.getInstance(MemberInfoActivity.this.getApplicationContext()).insert(rechargeorderinfo);

                Intent intent = new Intent();
                intent.setClass(MemberInfoActivity.this, RechargePaymentActivity.class);
                intent.putExtra("recharge_order_info", rechargeorderinfo);
                startActivity(intent);
            } else {
                Toast.makeText(MemberInfoActivity.this, "充值订单生成失败", Toast.LENGTH_SHORT).show();
            }
            dialog.setComimitbtEnable(true);
        }
    };

    /**
     * One list row per mItems entry; the row type is decided by its label.
     */
    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, so no visibility state carries over
            // between rows.
            View view = inflater.inflate(R.layout.member_info_list_item_layout, parent, false);

            MemberInfoItem item = mItems.get(position);
            final TextView tvItem = (TextView) view.findViewById(R.id.member_item);
            tvItem.setText(item.name);

            TextView tvRight = (TextView) view.findViewById(R.id.right_text);
            tvRight.setText(item.value);

            final ImageView ivRight = (ImageView) view.findViewById(R.id.right_img);

            // Value rows show their text; action rows hide it and show the arrow image instead.
            if (CARD_LEVEL.equals(item.name) || BALANCE.equals(item.name) || AVAIABLEPOINT.equals(item.name)
                    || QYK_LEVEL.equals(item.name) || QYK_DISCOUNT.equals(item.name)) {
                tvRight.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.GONE);
            } else {
                tvRight.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
            }
            return view;
        }

    }

    /**
     * Confirm reads the chosen suite; an empty amount shows a toast and leaves the dialog open,
     * otherwise it starts request643, disables the commit button and closes the dialog.
     */
    protected void showRechargeDialog() {
        dialog = new RechargePostDialog(this, mSelectedCardNO, R.style.MyDialog);
        dialog.setConfirmOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechagesuiteSuite = dialog.getRechargeSuite();
                if (TextUtils.isEmpty(rechagesuiteSuite.money)) {
                    Toast.makeText(dialog.getContext(), "充值金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    doRecharge();
                    dialog.setComimitbtEnable(false);
                    dialog.cancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Reads user, which only doActionRecharge sets before the dialog opens, and sends the card
     * number, its stored access token, the amount and the suite id.
     */
    public void doRecharge() {
        showrefreshDialog();
        RequestHelper.request643(callback643, user.getId(),
                mSelectedCardNO, MemberPersist.getAccessTokenByCardNO(mMemberInfo.cardno), rechagesuiteSuite.money, rechagesuiteSuite.id);
    }

    /**
     * 记住授权密码
     */
    public void doActionRememberPwd() {
        // A non-empty password is saved under the card number, where getAccessPwdByCardNO later
        // reads it for the re-binding intent; the dialog closes whether or not anything was saved.
        final RememberAuthPwdDialog dlg = new RememberAuthPwdDialog(this, R.style.MyDialog);
        dlg.setMemberInfo(mMemberInfo);
        dlg.setConfirmOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = dlg.getAuthPwd();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(MemberInfoActivity.this, "授权密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    MemberPersist.saveAccessPwdByCardNO(mMemberInfo.cardno, pwd);
                }
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Set by doActionRecharge and doActionRechargeHistory; doRecharge reads its id.
     */
    private UserInfo user;

    /**
     * Requires a logged-in user; the recharge dialog opens only when rechargeallowed is "1",
     * otherwise a toast asks for a card refresh.
     */
    public void doActionRecharge() {
        user = UserPersist.getUser();
        if (user == null) {
            Toast.makeText(this, "请登录后再进行充值!", Toast.LENGTH_SHORT).show();
        } else {
            if (mMemberInfo.rechargeallowed.equals("1")) {
                showRechargeDialog();
            } else {
                Toast.makeText(this, "请刷新会员卡信息.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires a logged-in user and passes the selected card number, when there is one, to the
     * order list.
     */
    public void doActionRechargeHistory() {
        user = UserPersist.getUser();
        if (user == null) {
            Toast.makeText(this, "请登录后再查看充值记录!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            if (mMemberInfo != null) {
                intent.putExtra(MEMBER_NUMBER, mMemberInfo.cardno);
            }
            intent.setClass(this, RechargeOrderListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Platform "2" starts MemberSfcActivity without a result; otherwise MemberBoundActivity is
     * started for a result, and its RESULT_OK makes the next refresh select the last stored card.
     */
    public void doActionMemberAdd() {
        Intent intent = new Intent();
        if ("2".equals(platformType)) {
            intent.setClass(mContext, MemberSfcActivity.class);
            startActivity(intent);
        } else {
            intent.setClass(this, MemberBoundActivity.class);
            startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
        }
    }

    /**
     * After confirmation it deletes the card for the current POI. The emptiness check uses the
     * members list last loaded by refreshData: non-empty reselects through refreshAdapter, empty
     * hides the list and closes the screen.
     */
    public void doActionMemberRemove() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (canbuywithonlinepay.equals("1")) {
            dialog.setMessage("确定要取消当前影迷卡吗？");
        } else {
            dialog.setMessage("确定要取消当前会员卡吗？");
        }

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MemberPersist.deleteMemberInfo(mMemberInfo.cardno, LocationHelper.getPOI(WinCRMApp.getApplication()));
                if (members != null && members.size() > 0) {
                    refreshAdapter();
                } else {
                    // The hide is queued on clearHandler, and finish then closes the activity.
                    clearHandler.sendEmptyMessage(ACTION_CLEAR_MEMBER_INFO);
                    finish();
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = dialog.create();
        ad.show();
    }

    /**
     * Label and display value of one list row; toString returns the label.
     */
    class MemberInfoItem {
        String name;
        String value;
        String discount;
        boolean visible;

        public MemberInfoItem(String itemName, String itemValue) {
            name = itemName;
            value = itemValue;
            visible = true;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Sets up the back arrow, the cinema name as vice title, the title by card kind and a refresh
     * button. With a card selected, the button disables itself until callback634 re-enables it,
     * shows progress and requests data for the card number; with no card it shows a toast whose
     * wording follows the card kind.
     */
    private void initTitleBar() {
        bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));

        bar.SetBackBtnVisiable(View.VISIBLE);
        bar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setRightBtnVisiable(View.VISIBLE);

        bar.setTitle(getResources().getString(R.string.tab_title_member_info));
        //	mMemberInfo.canbuywithonlinepay = "1"代表是影迷卡
        if (canbuywithonlinepay.equals("1")) {
            bar.setTitle(getResources().getString(R.string.tab_title_qyk_info));
        }

        bar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bar.setRightRes(R.drawable.refresh_btn_selector);

        bar.setViceTitleVisible();
        CinemaManager mCManager = CinemaManager.getInstance();
        bar.setViceTitle(mCManager.getCinemaName(this));

        bar.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMemberInfo != null) {
                    //刷新完成前禁用刷新按钮
                    bar.getmRightBtn().setEnabled(false);
                    showrefreshDialog();
                    RequestHelper.request634(callback634, mMemberInfo.cardno);
                } else {
                    if (canbuywithonlinepay.equals("1"))
                        WinToast.show(mContext, "无法刷新影迷卡信息！");
                    else
                        WinToast.show(mContext, "无法刷新会员信息！");
                }
            }
        });
    }


    /**
     * Reads members on every call, so replacing members and notifying is enough to update the
     * spinner; it reuses convertView and shows each card's number.
     */
    class SpinnerAdapter extends BaseAdapter {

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.member_info_spinner_item_layout, parent, false);
            }

            TextView tv2 = (TextView) view.findViewById(R.id.right_text);
            MemberInfo item = (MemberInfo) getItem(position);
            if (item != null) {
                tv2.setText(item.cardno);
            }
            return view;
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; get() may
     * return null once it is collected, and the catch then prints the exception instead of
     * crashing.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MemberInfoActivity> mRef = null;

        public MyHandler(MemberInfoActivity ref) {
            mRef = new WeakReference<MemberInfoActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ACTION_CLEAR_MEMBER_INFO: {
                        mRef.get().listView.setVisibility(View.GONE);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
