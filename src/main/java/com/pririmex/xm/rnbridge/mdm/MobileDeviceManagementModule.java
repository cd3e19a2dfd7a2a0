/*
 * Exposes to React Native, as XMMobileDeviceManager, the managed app configuration delivered
 * through RestrictionsManager. Each method fetches the RestrictionsManager system service on every
 * call and passes it to a MobileDeviceManager, which decides whether configuration is supported
 * and reads the entries.
 */
package com.pririmex.xm.rnbridge.mdm;

import android.content.Context;
import android.content.RestrictionsManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MobileDeviceManagementModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "XMMobileDeviceManager";
    private MobileDeviceManager manager;

    public MobileDeviceManagementModule(ReactApplicationContext reactContext) {
        super(reactContext);
        manager = new MobileDeviceManager();
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void isSupported(Promise promise) {
        promise.resolve(manager.isMDMSupported(getRestrictionManager()));
    }

    @ReactMethod
    public void getConfiguration(Promise promise) {
        // The support check comes first and rejects with an Error when it fails, so the map is
        // read only when the manager reports restrictions present.
        if (manager.isMDMSupported(getRestrictionManager())) {
            promise.resolve(manager.getData(getRestrictionManager()));
        } else {
            promise.reject(new Error("Managed App Configuration is not supported"));
        }
    }

    private RestrictionsManager getRestrictionManager() {
        return (RestrictionsManager) getReactApplicationContext().getSystemService(Context.RESTRICTIONS_SERVICE);
    }
}
