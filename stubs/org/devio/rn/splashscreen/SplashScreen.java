// Stand-in for react-native-splash-screen's org.devio.rn.splashscreen.SplashScreen (show only):
// shows the app's layout "launch_screen" in a non-cancelable dialog with the given theme.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {

    private static Dialog mSplashDialog;

    public static void show(Activity activity, int themeResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mSplashDialog = new Dialog(activity, themeResId);
        mSplashDialog.setContentView(activity.getResources()
                .getIdentifier("launch_screen", "layout", activity.getPackageName()));
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }
}
