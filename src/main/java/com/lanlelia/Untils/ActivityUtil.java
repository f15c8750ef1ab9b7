/*
 * Keeps one process-wide list of created activities so that exit() can finish all of them at once.
 * BaseActivity adds every page to this list in its onCreate.
 */
package com.lanlelia.Untils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出登录或退出程序时统一关闭
 */
public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityUtil() {
    }

    public static ActivityUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing())
                activity.finish();
        }
        // Clearing after the loop empties the list, so a later exit() finishes only pages
        // registered after this call.
        activities.clear();
    }
}
