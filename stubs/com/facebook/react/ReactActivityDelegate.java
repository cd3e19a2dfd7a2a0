// Stand-in for React Native 0.70's com.facebook.react.ReactActivityDelegate: creates the root
// view, starts the app's instance manager and passes resume and activity results on to it.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (mMainComponentName != null) {
            loadApp(mMainComponentName);
        }
    }

    protected void loadApp(String appKey) {
        ReactRootView rootView = createRootView();
        // Initial properties are null here; RN 0.70 passes the delegate's launch options instead.
        rootView.startReactApplication(getReactInstanceManager(), appKey, null);
        mActivity.setContentView(rootView);
    }

    protected void onResume() {
        // RN skips this while the host has no instance; here it creates one through the host.
        getReactInstanceManager().onHostResume(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    protected Context getContext() {
        return mActivity;
    }

    protected boolean isConcurrentRootEnabled() {
        return false;
    }
}
