// Stand-in for React Native 0.70's com.facebook.react.bridge.ReactApplicationContext: wraps the
// application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
