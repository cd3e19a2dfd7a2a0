package com.pririmex.xm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/**
 * The start (not a test): runs the app under Robolectric, MainApplication from the manifest and
 * MainActivity launched, then plays the JavaScript side's part: it calls each XM module by name
 * through the React Native host stand-in and prints what comes back.
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) activity.getApplication();
        System.out.println("[app] " + app.getClass().getName() + " started, " + activity.getClass().getName() + " resumed");
        System.out.println("[app] FLAG_SECURE on main window: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        System.out.println("[app] stored environment: " + app.getSharedPreferences("environment", 0).getString("key_env", null));
        System.out.println("[app] default Firebase app project: " + FirebaseApp.getInstance().getOptions().getProjectId());

        CatalystInstance bridge = app.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance();
        call(bridge, "XMEnvironmentPrefs", "getEnv", (com.facebook.react.bridge.Callback) args ->
                System.out.println("[js] XMEnvironmentPrefs.getEnv -> " + args[0]));
        call(bridge, "XMEnvironmentPrefs", "changeEnvironment", "STAGING", printing("XMEnvironmentPrefs.changeEnvironment(STAGING)"));
        System.out.println("[app] default Firebase app project: " + FirebaseApp.getInstance().getOptions().getProjectId());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        call(bridge, "XMInstallInfo", "isAppFreshlyInstalled", 3600, printing("XMInstallInfo.isAppFreshlyInstalled(3600)"));

        // A device with a screen lock; the user confirms the credential screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        call(bridge, "XMLocalAuth", "authenticate", "Confirm it's you", "Cancel", printing("XMLocalAuth.authenticate"));
        ShadowActivity.IntentForResult credentialScreen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("[app] credential screen: " + credentialScreen.intent.getAction());
        shadowOf(activity).receiveResult(credentialScreen.intent, Activity.RESULT_OK, null);

        call(bridge, "XMMobileDeviceManager", "isSupported", printing("XMMobileDeviceManager.isSupported"));
        Bundle restrictions = new Bundle();
        restrictions.putString("serverUrl", "https://xm.example.com");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        call(bridge, "XMMobileDeviceManager", "getConfiguration", printing("XMMobileDeviceManager.getConfiguration (managed)"));

        call(bridge, "XMWebAuth", "openAuthSessionAsync", "https://login.example.com/auth", "xm://auth", printing("XMWebAuth.openAuthSessionAsync"));
        System.out.println("[app] opened: " + shadowOf(activity).getNextStartedActivity().getData());

        call(bridge, "XMDeeplinkUtils", "openUrlExternally", "https://www.example.com/", true, "Cannot open the link");
        System.out.println("[js] XMDeeplinkUtils.openUrlExternally -> opened " + shadowOf(app).getNextStartedActivity().getData()
                + ", alias re-enable job: " + ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getService().getShortClassName());
        call(bridge, "XMDeviceSettingsHandler", "areNotificationsEnabled", printing("XMDeviceSettingsHandler.areNotificationsEnabled"));
    }

    /** What the bridge does for a JavaScript call: the module by name, then its @ReactMethod. */
    private static void call(CatalystInstance bridge, String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = bridge.getNativeModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static Promise printing(String call) {
        return new Promise() {
            public void resolve(Object value) { System.out.println("[js] " + call + " -> resolved " + value); }
            public void reject(String code, String message) { System.out.println("[js] " + call + " -> rejected " + code + ": " + message); }
            public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
            public void reject(Throwable throwable) { reject("", String.valueOf(throwable)); }
        };
    }
}
