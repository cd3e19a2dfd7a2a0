/*
 * Configures the React Native host for the new architecture. Packages come from the generated
 * package list, TurboModules are created through the app's own delegate builder, and the UI
 * manager is supplied as a Fabric JSI module. When asked for JSI modules, the package returns one
 * spec. Its provider builds a component factory, registers core and app components into it,
 * collects the instance manager's view managers and wraps them all for Fabric. The JS entry module
 * is "index" and developer support is off.
 */
package com.pririmex.xm.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.pririmex.xm.newarchitecture.components.MainComponentsRegistry;
import com.pririmex.xm.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // A fresh PackageList is built from this host on every call rather than cached.
    return new PackageList(this).getPackages();
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // Its build method creates MainApplicationTurboModuleManagerDelegate, which loads the app's
    // native module library once per process.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
      @Override
      public List<JSIModuleSpec> getJSIModules(
              final ReactApplicationContext reactApplicationContext,
              final JavaScriptContextHolder jsContext) {
        // Only one spec is added, for the UIManager type, so Fabric is the sole JSI module this
        // package supplies.
        final List<JSIModuleSpec> specs = new ArrayList<>();

        specs.add(new JSIModuleSpec() {
          @Override
          public JSIModuleType getJSIModuleType() {
            return JSIModuleType.UIManager;
          }

          @Override
          public JSIModuleProvider<UIManager> getJSIModuleProvider() {
            final ComponentFactory componentFactory = new ComponentFactory();
            // Core and app components are registered into the single factory that is handed to the
            // Fabric provider below.
            CoreComponentsRegistry.register(componentFactory);
        
                // Register any new components here
                MainComponentsRegistry.register(componentFactory);     
            final ReactInstanceManager reactInstanceManager = getReactInstanceManager();
            
            // Fabric looks up view managers through this registry, which holds the instance
            // manager's view managers for this application context.
            ViewManagerRegistry viewManagerRegistry = new ViewManagerRegistry(
                    reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));
            
            return new FabricJSIModuleProvider(
                reactApplicationContext,
                componentFactory,
                ReactNativeConfig.DEFAULT_CONFIG,
                viewManagerRegistry);
          }
        });

        return specs;
      }
    };
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // Developer support is disabled unconditionally, whatever the build type.
    return false;
  }
}
