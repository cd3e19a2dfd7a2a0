// Stand-in for React Native 0.70's com.facebook.react.bridge.WritableNativeArray: a plain
// ArrayList instead of a native one.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(this);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }
}
