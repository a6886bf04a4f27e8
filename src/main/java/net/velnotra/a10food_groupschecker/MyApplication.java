/*
 * Registers one MyLifecycleHandler for all activity lifecycle callbacks at startup, so
 * isAppForeground can pass on its foreground answer.
 */
package net.velnotra.a10food_groupschecker;

import android.app.Application;

public class MyApplication extends Application {
    private MyLifecycleHandler lifecycleHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        lifecycleHandler = new MyLifecycleHandler();
        this.registerActivityLifecycleCallbacks(lifecycleHandler);
    }

    public boolean isAppForeground() {
        return lifecycleHandler.isForeground();
    }

}
