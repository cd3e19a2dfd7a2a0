/*
 * Exposes to React Native, as XMInstallInfo, a check of whether the app was first installed within
 * a given number of seconds before now, using the package's first install time.
 */
package com.pririmex.xm.rnbridge.installinfo;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class InstallInfoModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public InstallInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void isAppFreshlyInstalled(int secondsInThePast, Promise promise) {
        long firstInstallTime = 0;
        try {
            firstInstallTime = this.reactContext.getPackageManager().
                    getPackageInfo(this.reactContext.getPackageName(), 0).firstInstallTime;
            // Compares in milliseconds: 3600 seconds gives true when firstInstallTime is at or
            // after now minus 3,600,000. The long cast comes before the multiply, so a large
            // seconds value doesn't overflow int.
            promise.resolve(System.currentTimeMillis() - (long) secondsInThePast * 1000 <= firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that can't be looked up counts as not freshly installed.
            promise.resolve(false);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "XMInstallInfo";
    }
}
