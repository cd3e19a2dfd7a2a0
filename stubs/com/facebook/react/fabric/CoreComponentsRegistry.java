// Stand-in for React Native 0.70's com.facebook.react.fabric.CoreComponentsRegistry (new
// architecture only); it registers nothing.
package com.facebook.react.fabric;

public class CoreComponentsRegistry {
    public static CoreComponentsRegistry register(ComponentFactory componentFactory) {
        return new CoreComponentsRegistry();
    }
}
