// Stand-in for React Native 0.70's com.facebook.react.ReactApplication.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
