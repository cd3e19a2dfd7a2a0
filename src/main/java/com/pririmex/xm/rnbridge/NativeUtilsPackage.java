package com.pririmex.xm.rnbridge;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pririmex.xm.rnbridge.deeplink.DeeplinkUtilsModule;
import com.pririmex.xm.rnbridge.devicesettingshandler.DeviceSettingsHandlerModule;
import com.pririmex.xm.rnbridge.environment.EnvironmentPrefsModule;
import com.pririmex.xm.rnbridge.installinfo.InstallInfoModule;
import com.pririmex.xm.rnbridge.localauth.LocalAuthModule;
import com.pririmex.xm.rnbridge.mdm.MobileDeviceManagementModule;
import com.pririmex.xm.rnbridge.webauth.WebAuthModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules, the XM* names that the JavaScript side calls.
 */
public class NativeUtilsPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new EnvironmentPrefsModule(reactContext),
                new InstallInfoModule(reactContext),
                new LocalAuthModule(reactContext),
                new MobileDeviceManagementModule(reactContext),
                new WebAuthModule(reactContext),
                new DeeplinkUtilsModule(reactContext),
                new DeviceSettingsHandlerModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
