/*
 * Exposes two React Native methods under the name XMDeviceSettingsHandler. One opens the system
 * security settings screen. The other reports through a promise whether notifications are enabled
 * for the app.
 */
package com.pririmex.xm.rnbridge.devicesettingshandler;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceSettingsHandlerModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public DeviceSettingsHandlerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "XMDeviceSettingsHandler";
    }

    @ReactMethod
    public void openDeviceSettings() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // The new-task flag is needed because the activity is started from the application context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void areNotificationsEnabled(Promise promise) {
        // The promise resolves with a boolean and is never rejected.
        promise.resolve(NotificationManagerCompat.from(getReactApplicationContext()).areNotificationsEnabled());
    }
}
