// Stand-in for React Native 0.70's com.facebook.react.fabric.ComponentFactory (new architecture
// only); it holds no native part.
package com.facebook.react.fabric;

public class ComponentFactory {
}
