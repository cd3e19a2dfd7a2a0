// Stand-in for React Native 0.70's com.facebook.react.fabric.FabricJSIModuleProvider (new
// architecture only); it creates no UIManager.
package com.facebook.react.fabric;

import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.ViewManagerRegistry;

public class FabricJSIModuleProvider implements JSIModuleProvider<UIManager> {
    public FabricJSIModuleProvider(
            ReactApplicationContext reactApplicationContext,
            ComponentFactory componentFactory,
            ReactNativeConfig config,
            ViewManagerRegistry viewManagerRegistry) {
    }
}
