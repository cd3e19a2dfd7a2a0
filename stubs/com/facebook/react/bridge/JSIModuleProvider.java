// Stand-in for React Native 0.70's com.facebook.react.bridge.JSIModuleProvider (new architecture
// only; nothing here asks a provider for its module).
package com.facebook.react.bridge;

public interface JSIModuleProvider<T> {
}
