// Stand-in for React Native 0.70's com.facebook.react.bridge.ReadableMap.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);
}
