// Stand-in for React Native 0.70's com.facebook.react.bridge.WritableNativeMap: a plain HashMap
// instead of a native one.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }
}
