// Stand-in for React Native 0.70's com.facebook.react.bridge.UIManager (new architecture only).
package com.facebook.react.bridge;

public interface UIManager {
}
