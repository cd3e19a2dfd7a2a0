// Stand-in for React Native 0.70's com.facebook.react.TurboReactPackage: the host asks it for
// every module its ReactModuleInfoProvider names.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TurboReactPackage implements ReactPackage {

    /**
     * RN 0.70 throws UnsupportedOperationException here and loads modules lazily; this stub builds
     * each listed module at once and drops null results.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        for (ReactModuleInfo info : getReactModuleInfoProvider().getReactModuleInfos().values()) {
            NativeModule module = getModule(info.name(), reactContext);
            if (module != null) {
                modules.add(module);
            }
        }
        return modules;
    }

    public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();
}
