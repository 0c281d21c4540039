package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaralia.core.util.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Framework Application: holds the application context and the stack of live activities, sets up
 * the image loader, and logs the user out back to the launch screen.
 */
public class FrmApplication extends Application {

    /**
     * Set in onCreate. getContext throws until then.
     */
    private static FrmApplication instance;

    /**
     * Ordered by creation and resume, with the top activity last. Updated only from the lifecycle
     * callbacks.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static FrmApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Guarded so the image loader is configured only once, even if something initialized it
        // earlier.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // the resumed activity moves to the top of the stack
                activityList.remove(activity);
                activityList.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A destroyed activity leaves the list, so getCurrentActivity never returns it.
                activityList.remove(activity);
            }
        });
    }

    /**
     * Live activities, the most recently resumed last.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    public Activity getCurrentActivity() {
        // Null when no activity is alive.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * True when no activity of the app is alive, so a launch must run the full start-up.
     */
    public boolean needRestart() {
        return activityList.isEmpty();
    }

    /**
     * Ends the session, closes every activity and opens the app's launch screen.
     */
    public void logout(Context context) {
        // Login data is cleared before any activity finishes.
        AppConfig.getInstance().clearLoginData();
        // Iterates over a copy so that removals made by the lifecycle callbacks cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the activities are still closed, but nothing new is opened.
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops what is
            // left of the old task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static DisplayImageOptions getImageOptions(int defaultRes) {
        // Uses one resource for loading, empty and failed images, with both caches on.
        return getImageOptions(defaultRes, defaultRes, true, true);
    }

    /**
     * Image loader options: defaultRes while loading, failRes for an empty URL or an error.
     */
    public static DisplayImageOptions getImageOptions(int defaultRes, int failRes, boolean cacheInMemory, boolean cacheOnDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
    }
}
