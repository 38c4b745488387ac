/*
 * Hosts the app's main screen as an ActivityGroup whose TabHost embeds one child activity per
 * bottom tab. onCreate starts FilmService, registers five tab rows with PluginManager, turns the
 * descriptions from WinTabPageDesCreator into TabSpecs, selects the starting tab, and sends a
 * type-301 update query whose asynchronous result may raise an upgrade dialog. onNewIntent and
 * onResume share notifiedFilmId and the current intent's extras to jump to a tab when the activity
 * is brought back. onResume also deletes cached videos and pictures once the period stored in
 * OrderPersist has passed. Tab taps reach StatAgent through the IStatCollector callback onClick.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import java.util.ArrayList;

import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;

import org.json.JSONObject;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.plugin.PluginManager;
import poly.net.zenvotro.wincrm.component.view.tab.ZenvoTroDescription;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabPageDesCreator;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmService;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.util.FileUtil;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MainActivity extends ActivityGroup implements WinTabHost.IStatCollector {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final boolean DEBUG = true;

    private TabHost mMainTabPageHost;

    /**
     * Tab index used when the launching intent has no TAB_PAGE_INDEX extra; it indexes the tab
     * order that initTab builds.
     */
    private static final int DEFAULT_PAGE_IDX = 1;

    private Context mContext;
    public WinTabHost mWinTabBarHost;

    public static final String TAB_PAGE_INDEX = "tab_page_index";

    /**
     * Index of the tab to show. onCreate sets it from the intent, initTab selects and logs it, and
     * onResume overwrites it with 0, 1 or 3 before reselecting.
     */
    private int mTagPageIndex = DEFAULT_PAGE_IDX;

    /**
     * When a launching intent carries this extra as true, onCreate finishes at once and builds no
     * tabs.
     */
    public static final String EXIT_FLAG = "exit_app";

    /**
     * Set by onNewIntent and read then cleared by onResume, so each delivered film notification
     * switches tabs only once.
     */
    private String notifiedFilmId;
    public static final int INSTALL_PLUGIN_REQ_CODE = 100;
    public static int sTicketPageIndex = 0;
    public static final String TICKET_PAGE_INDEX = "ticket_page_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Runs before the EXIT_FLAG check, so the service is started even when the activity is
        // about to finish.
        startService(new Intent(getApplicationContext(), FilmService.class));
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Finishing inside onCreate makes Android go straight to onDestroy, so onResume never runs
        // against the still-unset mWinTabBarHost.
        if(getIntent().getBooleanExtra(EXIT_FLAG, false)) {
            finish();
        } else {
            mContext = this.getApplicationContext();

            // Get Page index to show
            Intent intent = this.getIntent();
            if (intent != null) {
                // Falls back to DEFAULT_PAGE_IDX (1) when the extra is missing.
                mTagPageIndex = intent.getIntExtra(TAB_PAGE_INDEX, DEFAULT_PAGE_IDX);
            }

            // initTab needs mContext, which is assigned just above, for WinTabPageDesCreator.
            initTab();
            checkUpdate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls onNewIntent before onResume, so the id stored here is what onResume checks
        // to decide whether to jump to tab 0.
        notifiedFilmId = intent.getStringExtra("filmId");
        if (!Util.isEmpty(notifiedFilmId)) {
            // The id is also kept in LocalData, since onResume clears the field and the tab page
            // may still need it.
            LocalData.put("filmId", notifiedFilmId);
        }
        // Replaces the stored intent so that getIntent in onResume sees this intent's
        // switch_cinema extra rather than the original launch intent's.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start; any exception is only logged so the screen still appears.
            BoxManager.getInstance(getApplicationContext()).send11302(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Boolean isSwitchCinema = intent.getBooleanExtra("switch_cinema", false);
        // A pending film notification wins over a cinema switch: it selects tab 0 and clears the
        // field so the next resume does not repeat the jump.
        if (!Util.isEmpty(notifiedFilmId)) {
            mTagPageIndex = 0;
            mWinTabBarHost.setCurrentTab(mTagPageIndex);
            notifiedFilmId = null;
        } else if (isSwitchCinema) {
            String currentPOI = LocationHelper.getPOI(this);
            Cinema cinema = CinemaManager.getInstance().getCinema(currentPOI);
            // A missing cinema for the current POI, or one whose effictive value is not
            // TEMPRARYOK, selects tab 1; otherwise tab 3 is selected.
            if (cinema == null || !cinema.effictive.equals(Cinema.TEMPRARYOK)) {
                mTagPageIndex = 1;
            } else {
                mTagPageIndex = 3;
            }
            mWinTabBarHost.setCurrentTab(mTagPageIndex);
        }
        // Both extras are removed so a later resume with the same intent, such as returning from
        // another app, does not switch tabs again.
        intent.removeExtra("filmId");
        intent.removeExtra("switch_cinema");
        // After the cleanup the current time is saved, which restarts the period checked by
        // isCacheNeedClear.
        if (isCacheNeedClear()) {
            FileUtil.DeleteVideos();
            FileUtil.DeleteOverDuePictures();
            OrderPersist.saveClearCacheTime(System.currentTimeMillis());
        }
    }

    /**
     * Elapsed time is measured in whole hours and compared with the stored period.
     */
    private boolean isCacheNeedClear() {
        long lastTime = OrderPersist.getClearCacheLatestTime();
        long periodNeeded = OrderPersist.getClearCachePeriod();
        // Integer division truncates to whole hours. For example, 90,000,000 ms elapsed gives
        // 90,000 s and then 25 h, which exceeds a period of 24 and triggers a clear; exactly 24 h
        // elapsed gives 24, which is not greater, so nothing is cleared.
        long actualPeriod = (System.currentTimeMillis() - lastTime) / 1000 / 3600;
        return actualPeriod > periodNeeded;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and only asks for confirmation; every other key falls through to
        // the default handling.
        boolean handled = false;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handled = true;
                showConfirmQuitDlg();
                break;
            }
        }

        if(!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void showConfirmQuitDlg() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        // The message resource is a format string that takes the app name as its argument.
        dialog.setMessage(String.format(getResources().getString(R.string.confirm_quit_dlg_message),
                this.getString(R.string.app_name)));
        dialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes this activity.
                        MainActivity.this.finish();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        // A failure to show the dialog is logged instead of propagating out of the key handler.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 底部tab
    private void initBottomTab() {

        // Clears nothing itself and relies on initTab having emptied the tab values first. It adds
        // five rows in the same package with relative activity names, pageorder 0 to 4, an
        // unselected icon and a title, all marked installed with state 0 and updatestate 1.
        Log.i(TAG, "initBottomTab");

        // 映射表数据
        ContentValues valuesTicket = new ContentValues();
        valuesTicket.put("type", 0);
        valuesTicket.put("apkinstalled", 1);
        valuesTicket.put("packagename", MainActivity.this.getPackageName());
        valuesTicket.put("activity", ".project.lining.activities.ticket.TicketListActivity");
        valuesTicket.put("pagelevel", 1);
        valuesTicket.put("pageorder", 0);
        valuesTicket.put("state", 0);
        valuesTicket.put("iconid", R.drawable.tab_icon_ticket_unselected);
        valuesTicket.put("title", MainActivity.this.getString(R.string.tab_title_ticket));
        valuesTicket.put("updatestate", 1);

        PluginManager.getInstance(MainActivity.this).addTabValue(valuesTicket);

        ContentValues valuesProduct = new ContentValues();
        valuesProduct.put("type", 0);
        valuesProduct.put("apkinstalled", 1);
        valuesProduct.put("packagename", MainActivity.this.getPackageName());
        valuesProduct.put("activity", ".project.lining.activities.product.ProductFilmScheduleAct");
        valuesProduct.put("pagelevel", 1);
        valuesProduct.put("pageorder", 1);
        valuesProduct.put("state", 0);
        valuesProduct.put("iconid", R.drawable.tab_icon_product_unselected);
        valuesProduct.put("title", MainActivity.this.getString(R.string.hot_tip));
        valuesProduct.put("updatestate", 1);

        PluginManager.getInstance(MainActivity.this).addTabValue(valuesProduct);

        ContentValues value2 = new ContentValues();
        value2.put("type", 0);
        value2.put("apkinstalled", 1);
        value2.put("packagename", MainActivity.this.getPackageName());
        value2.put("activity", ".project.lining.activities.member.MemberMainActivity");
        value2.put("pagelevel", 1);
        value2.put("pageorder", 2);
        value2.put("state", 0);
        value2.put("iconid", R.drawable.tab_icon_member_unselected);
        value2.put("title", MainActivity.this.getString(R.string.tab_title_member));
        value2.put("updatestate", 1);

        PluginManager.getInstance(MainActivity.this).addTabValue(value2);

        ContentValues value3 = new ContentValues();
        value3.put("type", 0);
        value3.put("apkinstalled", 1);
        value3.put("packagename", MainActivity.this.getPackageName());
        value3.put("activity", ".project.lining.activities.promotion.PromotionActivity");
        value3.put("pagelevel", 1);
        value3.put("pageorder", 3);
        value3.put("state", 0);
        value3.put("iconid", R.drawable.tab_icon_promotion_unselected);
        value3.put("title", MainActivity.this.getString(R.string.tab_title_promotion));
        value3.put("updatestate", 1);

        PluginManager.getInstance(MainActivity.this).addTabValue(value3);

        ContentValues value4 = new ContentValues();
        value4.put("type", 0);
        value4.put("apkinstalled", 1);
        value4.put("packagename", MainActivity.this.getPackageName());
        value4.put("activity", ".project.lining.activities.more.MoreMainActivity");
        value4.put("pagelevel", 1);
        value4.put("pageorder", 4);
        value4.put("state", 0);
        value4.put("iconid", R.drawable.tab_icon_more_unselected);
        value4.put("title", MainActivity.this.getString(R.string.tab_title_more));
        value4.put("updatestate", 1);

        PluginManager.getInstance(MainActivity.this).addTabValue(value4);
    }

    private void initTab() {
        // Emptying the list first keeps a repeated initTab from adding the five rows twice.
        PluginManager.getInstance(MainActivity.this).ClearTabValues();

        initBottomTab();

        mMainTabPageHost = (TabHost) findViewById(R.id.main_tab);
        // TabHost needs setup with a LocalActivityManager before tabs whose content is an Intent
        // can be added, so this call must come before initTabPage.
        mMainTabPageHost.setup(this.getLocalActivityManager());

        mWinTabBarHost = (WinTabHost) findViewById(R.id.wintabhost);

        WinTabPageDesCreator winpagedescreator = new WinTabPageDesCreator(mContext);
        ArrayList<ZenvoTroDescription> channeldeslist = winpagedescreator
                .createTopChannelDescriptionArray();
        // The bar is linked to the page host before initTabHostBar receives the descriptions and
        // this activity as its stat collector.
        mWinTabBarHost.setCurTabPageHost(mMainTabPageHost);
        mWinTabBarHost.initTabHostBar(channeldeslist, this);
        // Each description becomes one embedded page, in the same order the bar received them.
        for (ZenvoTroDescription e : channeldeslist) {
            initTabPage(e);
        }

        // The starting tab is selected and logged once here, because the initial selection does
        // not come through the onClick callback.
        mWinTabBarHost.setCurrentTab(mTagPageIndex);
        addStatEvent(mTagPageIndex);
        mWinTabBarHost.setTabBarTextSize(10);
    }

    private void initTabPage(ZenvoTroDescription channeldes) {
        // The channel title serves as both the tab tag and its indicator text.
        TabHost.TabSpec tabspec = mMainTabPageHost.newTabSpec(channeldes.getChannelTitle());
        Intent intent = new Intent();
        // An explicit component built from the description's package and activity names fixes the
        // activity that the tab embeds.
        ComponentName componetName = new ComponentName
                (
                        channeldes.getChannelPackageName(),
                        channeldes.getChannelActivityName()
                );

        intent.setComponent(componetName);
        tabspec.setContent(intent);
        tabspec.setIndicator(channeldes.getChannelTitle());
        mMainTabPageHost.addTab(tabspec);
    }

    private void checkUpdate() {
        // The listener is registered under a fresh request code before the request goes out, so
        // the reply can be matched to it.
        final ParserManager manager = ParserManager.getInstance(getApplicationContext());
        final int reqCode = ParserManager.getReqCode();
        final JSONObject jobj = new JSONObject();
        // The request body is the JSON text of an empty object.
        final String ut = jobj.toString();
        manager.addListener(reqCode, mParserListener);

        try {
            manager.getInfo(reqCode, 301, NaviHelper.getInstance(getApplicationContext()).getQueryUrl(), ut, false);
        } catch (Exception e) {
            e.printStackTrace();
            // If sending fails, the listener is removed so no registration is left waiting for a
            // reply that will not come.
            manager.removeListener(reqCode);
        }
    }

    /**
     * Handles only type 301. Dialogs are posted through runOnUiThread, so they are built on the
     * main thread whatever thread delivers the result.
     */
    IParserListener mParserListener = new IParserListener() {

        @Override
        public void onResult(int type, int reqcode, Response response, String extra) {

            switch (type) {
                case 301: {

                    // A null response or a nonzero mError ends handling silently.
                    if (response != null && response.mError == 0) {

                        final G301UpdateModel model = new G301UpdateModel();
                        model.instance(response.mContent);

                        final ArrayList<G301UpdateModel.ApkInFo> apkInfos = model.mApkInFos;
                        if (null != apkInfos && !apkInfos.isEmpty()) {

                            // Each entry is checked, so every matching entry posts its own dialog.
                            for(int i = 0; i < apkInfos.size(); i++) {
                                try {
                                    PackageInfo info = getApplicationContext().getPackageManager().
                                            getPackageInfo(getApplicationContext().getPackageName(),
                                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                                    // The installed versionName is looked up again on each pass of
                                    // the loop.
                                    String locVer = info.versionName;

                                    // An entry applies only when Util.versionCompare returns true
                                    // for the installed version against mVersion and its package
                                    // name equals this app's package.
                                    if(Util.versionCompare(locVer, apkInfos.get(i).mVersion)
                                            && apkInfos.get(i).mPackageName.
                                            equals(getApplicationContext().getPackageName())
                                            ) {

                                        // The Runnables need a final copy of the loop index.
                                        final int ni = i;
                                        // An update is forced only when mForce is "1" and
                                        // versionCompare is also true against mForcever; every
                                        // other applicable entry gets the optional dialog.
                                        if(apkInfos.get(i).mForce.equals("1")
                                                && Util.versionCompare(locVer, apkInfos.get(i).mForcever)) {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updataAPK(apkInfos.get(ni).mTips, apkInfos.get(ni).mUrl, true);
                                                }
                                            });

                                        } else {
                                            MainActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updataAPK(apkInfos.get(ni).mTips, apkInfos.get(ni).mUrl, false);
                                                }
                                            });
                                        }

                                    }


                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }

                    break;
                }
                default:
                    break;

            }
        }
    };

    /**
     * The dialog cannot be cancelled with back or an outside touch. A forced update offers a
     * single button that opens the download, while an optional update adds a second button that
     * only dismisses.
     */
    private void updataAPK(String tips, final String apkUrl, boolean force) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setCancelable(false);
        if(!force) {
            dialog.setTitle("有新版本啦~");
        } else {
            dialog.setTitle("有新版本啦~需要升级以继续使用.");
        }
        // Null or empty tips fall back to a fixed default message.
        if(TextUtils.isEmpty(tips)) {
            dialog.setMessage("添加了一些新的功能");
        } else {
            dialog.setMessage(tips);
        }
        if(force) {
            dialog.setNeutralButton("立即体验",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadByBrowser(apkUrl);
                        }
                    });
        } else {
            dialog.setPositiveButton("立即体验",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadByBrowser(apkUrl);
                        }
                    });
            dialog.setNegativeButton("下次再说",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. The NEW_TASK flag starts that app
     * in its own task.
     */
    private void downloadByBrowser(String apkUrl) {
        Uri uri = Uri.parse(apkUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
    }

    /**
     * Called through WinTabHost.IStatCollector with the index of the tapped tab.
     */
    @Override
    public void onClick(int into) {
        addStatEvent(into);
    }

    /**
     * Maps tab indexes 0 to 4 to fixed event ids and ignores any other index. For example, the
     * default start index 1 logs "1022".
     */
    private void addStatEvent(int tag){
        switch (tag) {
            case 0:
                StatAgent.addClickEventWithPOI(MainActivity.this, "1023");
                break;
            case 1:
                StatAgent.addClickEventWithPOI(MainActivity.this, "1022");
                break;
            case 2:
                StatAgent.addClickEventWithPOI(MainActivity.this, "1026");
                break;
            case 3:
                StatAgent.addClickEventWithPOI(MainActivity.this, "1024");
                break;
            case 4:
                StatAgent.addClickEventWithPOI(MainActivity.this, "1025");
                break;
            default:
                break;
        }
    }
}
