package com.jalterel.yanguang.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理: every BaseActivity adds itself on create and is removed on destroy.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** removes the activity from the stack and finishes it unless it is already finishing or being recreated */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }

    /** finishes every open activity of the class */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
