/*
 * Keeps a static list of live pages, and every method locks on the class. The count shows how many
 * tracked pages remain, and exitAPP can finish them all.
 */
package net.zenvotro.winbase.stat;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有统计基类页面, 用于判断应用是否退出以及完全退出应用.
 */
public class WinStatBaseActivityManager {
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        // Duplicates are kept, and remove drops one occurrence at a time.
        sActivities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /** 结束所有页面, 各页面在onDestroy中自行移除 */
    public static synchronized void exitAPP() {
        // Loops over a copy, so removals while pages finish cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(sActivities)) {
            activity.finish();
        }
    }

    public static synchronized int getActivitiesNum() {
        return sActivities.size();
    }
}
