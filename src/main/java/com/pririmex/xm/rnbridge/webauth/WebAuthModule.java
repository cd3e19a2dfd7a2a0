/*
 * Exposes openAuthSessionAsync to React Native as XMWebAuth; it launches the URL in a tab built
 * without a page title.
 */
package com.pririmex.xm.rnbridge.webauth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.droibit.android.customtabs.launcher.CustomTabsLauncher;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * Opens the auth URL in a Custom Tab.
 * `type` is added to the resolved map, with a value of `android`.
 */
public class WebAuthModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "XMWebAuth";

    public WebAuthModule(ReactApplicationContext context) {
        super(context);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void openAuthSessionAsync(String url, String returnUrl, Promise promise) {
        // setShowTitle(false) hides the page title in the tab's toolbar.
        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .setShowTitle(false)
                .build();
        // The promise resolves as soon as the launch call returns, without waiting for the tab to
        // close or for a redirect back to the app.
        CustomTabsLauncher.launch(getCurrentActivity(), intent, Uri.parse(url));
        // The resolved map holds only the type entry.
        WritableMap map = Arguments.createMap();
        map.putString("type", "android");
        promise.resolve(map);
    }
}
