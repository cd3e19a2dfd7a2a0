// Stand-in for React Native 0.70's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
