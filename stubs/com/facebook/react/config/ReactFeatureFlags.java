// Stand-in for React Native 0.70's com.facebook.react.config.ReactFeatureFlags.
package com.facebook.react.config;

public class ReactFeatureFlags {
    public static volatile boolean useTurboModules = false;
}
