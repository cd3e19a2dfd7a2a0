// Stand-in for customtabs-launcher's com.droibit.android.customtabs.launcher.CustomTabsLauncher
// (launch only): it picks no Custom Tabs browser package and hands on to androidx.browser's
// CustomTabsIntent.launchUrl.
package com.droibit.android.customtabs.launcher;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabsLauncher {
    public static void launch(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        customTabsIntent.launchUrl(context, uri);
    }
}
