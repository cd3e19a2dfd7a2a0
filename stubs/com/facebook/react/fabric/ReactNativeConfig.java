// Stand-in for React Native 0.70's com.facebook.react.fabric.ReactNativeConfig.
package com.facebook.react.fabric;

public interface ReactNativeConfig {
    ReactNativeConfig DEFAULT_CONFIG = new ReactNativeConfig() {
    };
}
