/*
 * Keeps two counters from the activity lifecycle callbacks: started rises on each start and falls
 * on each stop, and resumed rises on each resume and falls on each pause. isForeground reports
 * true while resumed is above zero, so with one resumed activity it returns true and after that
 * activity's pause it returns false.
 */
package net.velnotra.a10food_groupschecker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started and resumed activities, so MyApplication can tell whether the app is in
 * the foreground.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private int started;
    private int resumed;

    /**
     * Depends on every pause being matched by an earlier resume; a pause without one would take
     * resumed below zero and hide the next resumed activity.
     */
    public boolean isForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --resumed;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --started;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
