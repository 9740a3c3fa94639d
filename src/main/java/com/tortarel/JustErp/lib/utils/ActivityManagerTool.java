package com.tortarel.JustErp.lib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the screens that registered themselves with add(); used to finish groups of them.
 */
public class ActivityManagerTool {

    private static ActivityManagerTool activityManager;
    private final Stack<Activity> activityStack = new Stack<Activity>();
    /**
     * True while the app runs; exit() sets it to false.
     */
    public boolean isExistApp = true;

    private ActivityManagerTool() {
    }

    public static synchronized ActivityManagerTool getActivityManager() {
        if (activityManager == null) {
            activityManager = new ActivityManagerTool();
        }
        return activityManager;
    }

    public void add(Activity activity) {
        isExistApp = true;
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every registered screen except the bottom one.
     */
    public void delNotBottomActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != activityStack.firstElement()) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered screen except the main screens and the WMS screens.
     */
    public void delNotMainOrWmsActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            String name = activity.getClass().getSimpleName();
            if (!name.equals("MainActivity") && !name.toLowerCase().contains("wms")) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void exit() {
        finishAllActivity();
        isExistApp = false;
    }
}
