// Stand-in for React Native 0.70's com.facebook.react.bridge.JSIModuleType.
package com.facebook.react.bridge;

public enum JSIModuleType {
    UIManager
}
