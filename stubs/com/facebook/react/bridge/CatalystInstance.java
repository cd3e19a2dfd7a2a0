// Stand-in for React Native 0.70's com.facebook.react.bridge.CatalystInstance (an interface
// there): here a plain holder of the registered native modules, looked up by name.
package com.facebook.react.bridge;

import java.util.Map;

public class CatalystInstance {

    private final Map<String, NativeModule> mNativeModules;

    public CatalystInstance(Map<String, NativeModule> nativeModules) {
        mNativeModules = nativeModules;
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }
}
