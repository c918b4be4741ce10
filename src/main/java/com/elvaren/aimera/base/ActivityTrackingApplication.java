/*
 * Tracks whether any activity of the app is visible by counting activities between their start and
 * stop callbacks. The application registers a ForegroundTracker when it is created, and the
 * tracker then owns the counter. Each change goes into the shared appState field, is passed to the
 * onAppStateChanged hook for subclasses, and is logged.
 */
package com.elvaren.aimera.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvaren.aimera.camera.log.Logger;

public class ActivityTrackingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets the tracker see every activity started after the application is
        // created, which keeps the start and stop counts in step.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    public enum AppState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }

    /**
     * Stays null until the first activity starts, so readers must handle that case.
     */
    private AppState appState;

    /**
     * Called by the tracker after appState is updated and before the log line. The base version
     * does nothing, so subclasses override it to react.
     */
    protected void onAppStateChanged(AppState state, Activity activity) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    // Counts started activities to tell when the app moves between foreground and background.
    public class ForegroundTracker implements ActivityLifecycleCallbacks {
        /**
         * Counts activities that are started but not yet stopped, so it should never go below
         * zero.
         */
        private int startedActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++startedActivityCount;
            // The first start after zero is reported as a return to the foreground, even on a cold
            // launch. For example, A starts (1, returned), B starts (2, foreground), A stops (1,
            // nothing reported), and B stops (0, background).
            if (startedActivityCount == 1) {
                appState = AppState.RETURNED_TO_FOREGROUND;
                onAppStateChanged(appState, activity);
                Logger.info("return foreground");
            } else if (startedActivityCount > 1) {
                appState = AppState.FOREGROUND;
                onAppStateChanged(appState, activity);
                Logger.info("foreground");
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the drop to zero is reported, so a stop that leaves other activities started
            // changes neither appState nor the hook.
            --startedActivityCount;
            if (startedActivityCount == 0) {
                appState = AppState.BACKGROUND;
                onAppStateChanged(appState, activity);
                Logger.info("to background");
            }
        }
    }
}
