/*
 * Application base that sets up React Native and Firebase at process start. onCreate fixes the
 * order: disable turbo modules, set the runtime environment, create Firebase for that environment,
 * then load native libraries and build the React instance manager. getReactNativeHost picks one of
 * two hosts by the new-architecture build flag; the classic host lists autolinked packages plus
 * the app's own and the WebView package. Receiver registration and the file provider authority are
 * adapted for the sharing library and newer Android.
 */
package com.pririmex.xm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cl.json.ShareApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.pririmex.xm.newarchitecture.MainApplicationReactNativeHost;
import com.pririmex.xm.rnbridge.NativeUtilsPackage;
import com.pririmex.xm.rnbridge.environment.EnvironmentPrefsModule;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractMainApplication extends Application implements ReactApplication, ShareApplication {

    /**
     * Classic host, used while IS_NEW_ARCHITECTURE_ENABLED is false; it loads the bundle named
     * "index" and enables developer support only in debug builds.
     */
    private final ReactNativeHost mReactNativeHost =
        new ReactNativeHost(this) {
          @Override
          protected List<ReactPackage> getPackages() {
            // Packages that cannot be autolinked yet can be added manually here:
            List<ReactPackage> packages = new PackageList(this).getPackages();
            // Adds the app-defined packages on top of the autolinked ones, then WebView, which is
            // registered by hand.
            packages.addAll(AbstractMainApplication.getPackages());
            packages.add(new RNCWebViewPackage());
            return packages;
          }

          @Override
          protected String getJSMainModuleName() {
            return "index";
          }

          @Override
          public boolean getUseDeveloperSupport() { return BuildConfig.DEBUG; }
        };

    private final ReactNativeHost mNewArchitectureNativeHost =
            new MainApplicationReactNativeHost(this);

    /**
     * Builds a new mutable list on each call, so callers may add to it without touching shared
     * state.
     */
    public static ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(
                Arrays.<ReactPackage>asList(
                        new NativeUtilsPackage()
                ));
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
            return mNewArchitectureNativeHost;
        } else {
            return mReactNativeHost;
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 14 on, with targetSdk 34 or higher, a dynamic receiver must declare its
        // export state or registration throws. This branch marks every receiver not exported, so
        // other apps can't send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        // react native turbo modules are not being used / safe to disable
        ReactFeatureFlags.useTurboModules = false;
        // Runs before Firebase setup because createFirebaseInstance(Context) picks the project
        // from EnvironmentPrefsModule.getCurrentEnv.
        EnvironmentPrefsModule.setCurrentRuntimeEnv(getApplicationContext());
        XMFirebaseInstance.getXMFirebaseInstance().createFirebaseInstance(getApplicationContext());
        super.onCreate();
        // SoLoader must be initialized before the React instance manager is requested on the next
        // line, since React Native loads its native libraries through it.
        SoLoader.init(this, /* native exopackage */ false);
        ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
        initializeFlipper(this, reactInstanceManager);
    }

    @Override
    public String getFileProviderAuthority() {
        // The authority is the package name plus ".FileProvider", e.g.
        // "com.pririmex.xm.FileProvider".
        return getPackageName() + ".FileProvider";
    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }
}
