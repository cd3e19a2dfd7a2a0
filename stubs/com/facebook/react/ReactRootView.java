// Stand-in for React Native 0.70's com.facebook.react.ReactRootView: an empty FrameLayout that
// starts the instance manager's context; it renders nothing.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    /** Nothing is rendered here, Fabric or not. */
    public void setIsFabric(boolean isFabric) {
    }
}
