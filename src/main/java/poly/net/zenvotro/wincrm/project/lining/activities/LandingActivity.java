/*
 * Home screen with a tab bar, built on FragmentContainerActivity. onCreate reloads film data and
 * starts FilmService. It then finishes at once when the intent carries EXIT_FLAG. Otherwise it
 * builds the tab bar at the intent's tab index and, on a fresh start only, adds a LandingFragment
 * as the first fragment. Each resume checks for a downloaded upgrade package and offers to open it
 * when it is newer. The tab host calls back into onClick, and addStatEvent logs a click event for
 * the chosen tab.
 */
package poly.net.zenvotro.wincrm.project.lining.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

import net.zenvotro.winbase.download.DownloadSharedHelper;
import net.zenvotro.winbase.file.FileHelper;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.view.tab.ZenvoTroDescription;
import poly.net.zenvotro.wincrm.component.view.tab.WinLandingTabHost;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabPageDesCreator;
import poly.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.FilmService;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class LandingActivity extends FragmentContainerActivity implements
        WinLandingTabHost.IActivityNameLoader, WinLandingTabHost.IStatCollector {
    private WinLandingTabHost mWinTabBarHost;
    private TabHost mMainTabPageHost;
    public static final String TAB_PAGE_INDEX = "tab_page_index";
    public static final String EXIT_FLAG = "exit_app";
    private static final int DEFAULT_PAGE_IDX = 0;
    private int mTagPageIndex = DEFAULT_PAGE_IDX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These run before the exit check, so they happen even when the activity finishes straight
        // away.
        TicketData.reloadFilms();
        Intent i = new Intent(getApplicationContext(), FilmService.class);
        startService(i);

        LOGD("onCreate");

        // Replaces the content view that the parent's onCreate set.
        setContentView(R.layout.activity_landing);

        if (getIntent().getBooleanExtra(EXIT_FLAG, false)) {
            finish();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing TAB_PAGE_INDEX extra leaves tab 0 selected.
                mTagPageIndex = intent.getIntExtra(TAB_PAGE_INDEX, DEFAULT_PAGE_IDX);
            }

            initTab();

            // On recreation the fragment manager restores the earlier fragments, so adding another
            // would stack a duplicate.
            if (savedInstanceState == null) {
                Fragment newFragment = new LandingFragment();
                addFragment(newFragment, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dialog can appear again each time the user returns while a
        // newer package is still at the saved path.
        upgradeCheck();
    }

    private void upgradeCheck() {
        final String path = DownloadSharedHelper.getUpgradePath(this);
        if (path != null) {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be read as a package, and
            // then nothing is shown.
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String upgrade = info.versionName;
                try {
                    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                    String versionName = pi.versionName;
                    // Compares version names part by part as numbers, so 1.10 is newer than 1.9.
                    // The dialog shows only when the archive's name is the newer one.
                    if (Util.versionCompare(versionName, upgrade)) {
                        final WinCrmDialog dlg = new WinCrmDialog(this);
                        dlg.setMessage(getString(R.string.download_app_ticker));
                        dlg.setButtonOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                Intent intent = FileHelper.getOpenIntent(
                                        LandingActivity.this, path);
                                // The dialog is dismissed first, then the saved path is handed to
                                // FileHelper's open intent.
                                startActivity(intent);
                            }
                        });
                        dlg.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void initTab() {
        mWinTabBarHost = (WinLandingTabHost) findViewById(R.id.wintabhost);
        WinTabPageDesCreator winpagedescreator =
                new WinTabPageDesCreator(getApplicationContext());
        ArrayList<ZenvoTroDescription> channeldeslist =
                winpagedescreator.createTopChannelDescriptionArray();
        mWinTabBarHost.setCurTabPageHost(mMainTabPageHost);
        mWinTabBarHost.initTabHostBar(channeldeslist, this, this);
        mWinTabBarHost.setTabBarTextSize(10);
        // The starting tab is logged like a tab click, so every tab selection, including the
        // first, yields one stat event.
        mWinTabBarHost.setCurTab(mTagPageIndex);
        addStatEvent(mTagPageIndex);
    }

    @Override
    public String getActivityName() {
        return this.getApplicationInfo().packageName + ".project.loreal.activities.MainActivity";
    }

    @Override
    public void onClick(int index) {
        addStatEvent(index);
    }

    /**
     * Maps a tab index to its click-event code for the current POI; for example, index 2 logs
     * "1026". Indexes outside 0 to 4 log nothing.
     */
    private void addStatEvent(int index) {
        switch (index) {
            case 0:
                StatAgent.addClickEventWithPOI(this, "1023");
                break;
            case 1:
                StatAgent.addClickEventWithPOI(this, "1022");
                break;
            case 2:
                StatAgent.addClickEventWithPOI(this, "1026");
                break;
            case 3:
                StatAgent.addClickEventWithPOI(this, "1024");
                break;
            case 4:
                StatAgent.addClickEventWithPOI(this, "1025");
                break;
            default:
                break;
        }
    }

}
