package com.calvavio.mdeapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, so that Flutter can close native screens.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Removes the activity, and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        if (activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes and removes the newest activity. */
    public void finishActivity() {
        Activity top = currentActivity();
        if (top != null) {
            finishActivity(top);
        }
    }

    /** Finishes every activity above the newest one of the given class name. */
    public void finishToActivity(String name) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getSimpleName().equals(name)) {
                while (activities.size() > i + 1) {
                    finishActivity(activities.get(activities.size() - 1));
                }
                return;
            }
        }
    }

    /** The newest activity, or null. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
