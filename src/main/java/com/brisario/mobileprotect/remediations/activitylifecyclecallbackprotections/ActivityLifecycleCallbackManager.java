/*
 * Hooks SDK protections into every activity of the host app by registering one set of lifecycle
 * callbacks. When an activity is created, the tapjacking, screen-cast and view-metric steps run
 * one second later. On each resume, the activity is passed to CrashHelper and the security
 * provider check may run. That check is gated by the "mp_values" preferences, which
 * SecurityProviderInstaller also writes. Only the created and resumed callbacks do work.
 */
package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.protection.CrashHelper;
import com.brisario.mobileprotect.remediations.SecurityProviderInstaller;

public class ActivityLifecycleCallbackManager {

    public static void initialize(Application hostApplication, MobileProtectConfig mpConfig) {
        registerActivityLifeCycleCallBacks(hostApplication, mpConfig);
    }

    /**
     * Each call registers a new callback set, so calling initialize twice would process every
     * activity twice.
     */
    private static void registerActivityLifeCycleCallBacks(final Application hostApplication, final MobileProtectConfig mpConfig) {

        hostApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                /* Apply the per-activity protections shortly after the activity is created. */
                new Handler().postDelayed(() -> {
                    // The three steps run in this order, and each catches its own exceptions, so
                    // one failing does not stop the others. Both the tapjacking and screen-cast
                    // steps log "ACTIVITY_INITIALIZED", so that event appears twice per activity.
                    TapJackingProtection.initialize(activity, mpConfig);
                    ScreenCastProtection.initialize(activity, mpConfig);
                    ActivityTrackingMetrics.initialize(activity, mpConfig);
                }, 1000);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                CrashHelper.INSTANCE.getHasActivity().complete(activity);

                final SharedPreferences sharedPreferences = hostApplication.getSharedPreferences("mp_values", Context.MODE_PRIVATE);
                // On the first resume, the first-run flag defaults to true, so the check runs.
                // SecurityProviderInstaller then stores false, so later resumes skip the check.
                // The exception is while the prompt flag is true, which happens after an update
                // dialog was shown and lasts until the provider installs.
                boolean updateSecProviderPromptShownOnce = sharedPreferences.getBoolean("updateSecProviderPromptShownOnce", false);
                /* Run the security provider check on the first run or while an update prompt is pending. */
                if (sharedPreferences.getBoolean("isFirstRunOfSecProviderUpdate", true) || updateSecProviderPromptShownOnce) {
                    SecurityProviderInstaller.initialize(activity, mpConfig);
                }
            }
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
