/*
 * Base React Native activity: it shows a splash screen, starts the "xm" JavaScript component, and
 * marks the window secure. On each new intent it stores whether Firebase should be initialized as
 * an extra before React Native receives the intent. Its nested delegate builds the root view with
 * Fabric tied to the build flag and concurrent root off.
 */
package com.pririmex.xm;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.pririmex.xm.rnbridge.environment.EnvironmentPrefsModule;

import org.devio.rn.splashscreen.SplashScreen;

public abstract class AbstractMainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash is shown before super.onCreate so it covers the time React Native takes to
        // load.
        SplashScreen.show(this, R.style.AppTheme);
        // Passing null instead of savedInstanceState means no saved view state is restored when
        // the activity is recreated.
        super.onCreate(null);

        /*
         * Add secure flag to prevent users from taking screenshots and viewing surveys in the
         * Android recent apps screen.
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected String getMainComponentName() {
        return "xm";
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The flag is read fresh on every new intent, before super.onNewIntent hands the intent to
        // React Native.
        boolean shouldInitializeFirebase = EnvironmentPrefsModule.isGov1Disabled(getApplicationContext());
        intent.putExtra("com.pririmex.xm.ShouldInitializeFirebase", shouldInitializeFirebase);

        super.onNewIntent(intent);
    }

    public static class MainActivityDelegate extends ReactActivityDelegate {
        public MainActivityDelegate(final ReactActivity activity, final String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        protected ReactRootView createRootView() {
            final ReactRootView reactRootView = new ReactRootView(getContext());

            reactRootView.setIsFabric(BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
            return reactRootView;
        }

        @Override
        protected boolean isConcurrentRootEnabled() {
            return false;
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new AbstractMainActivity.MainActivityDelegate(this, getMainComponentName());
    }
}
