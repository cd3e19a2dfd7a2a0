package com.pririmex.xm.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules. This class has the native methods (JNI)
 * to interact with the new TurboModule system.
 */
public class MainApplicationTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {

 /**
  * Static so the library loads at most once per process, not once per delegate. volatile makes the
  * flag visible across threads.
  */
 private static volatile boolean sIsSoLibraryLoaded;

    protected MainApplicationTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
        super(reactApplicationContext, packages);
    }

    native boolean canCreateTurboModule(String moduleName);

    @Override
    protected native HybridData initHybrid();

    /**
     * The flag is set only after loadLibrary returns, so a load that throws is tried again on the
     * next call.
     */
    @Override
    protected synchronized void maybeLoadOtherSoLibraries() {
        // Load the app's native modules library only once.
        if (!sIsSoLibraryLoaded) {
            SoLoader.loadLibrary("rndiffapp_appmodules");
            sIsSoLibraryLoaded = true;
        }
    }

  /**
   * React Native uses this builder to create the delegate with the context and package list.
   */
  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {
    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
            ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }
}
