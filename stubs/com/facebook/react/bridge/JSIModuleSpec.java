// Stand-in for React Native 0.70's com.facebook.react.bridge.JSIModuleSpec.
package com.facebook.react.bridge;

public interface JSIModuleSpec<T> {
    JSIModuleType getJSIModuleType();

    JSIModuleProvider<T> getJSIModuleProvider();
}
