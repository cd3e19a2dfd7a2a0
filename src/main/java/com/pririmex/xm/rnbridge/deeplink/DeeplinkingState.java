/*
 * Turns deeplink handling on or off by enabling or disabling the package's
 * AliasDeeplinkMainActivity component through the package manager.
 */
package com.pririmex.xm.rnbridge.deeplink;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * To dynamically enable or disable deeplinking
 */
public class DeeplinkingState {

    private DeeplinkingState() {
        // Utility class
    }

    public static void setDeeplinkingEnabled(
            Context context,
            boolean enabled
    ) {
        Log.d("DeeplinkingState", "setDeeplinkingEnabled(" + enabled + ")");

        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(
                context.getPackageName(),
                context.getPackageName() + ".AliasDeeplinkMainActivity"
        );
        // DONT_KILL_APP keeps the running process alive while the state changes. The setting
        // persists until it is set again, so every disable needs a later re-enable.
        packageManager.setComponentEnabledSetting(
                componentName,
                enabled
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }
}
