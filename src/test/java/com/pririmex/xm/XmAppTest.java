/*
 * Checks the app's behaviours A1-A10 against a real MainApplication and MainActivity that
 * Robolectric builds before each test, reaching most native modules by registered name through the
 * running React context. Each test gets a fresh activity from startApp, and clearFirebase removes
 * every FirebaseApp afterwards so one test's Firebase state does not reach the next. Answer
 * records a promise's outcome as a resolved value or a rejection code, dropping the message.
 * Device state is changed through shadows of the keyguard, restrictions, notifications, package
 * info and job scheduler just before the module call that reads it.
 */
package com.pririmex.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.daldevan.DaldeVanModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.FirebaseApp;
import com.jalsania.MobileprotectModule;
import com.pririmex.xm.rnbridge.amplitude.AmplitudeConstants;
import com.pririmex.xm.rnbridge.deeplink.DeeplinkUtilsModule;
import com.pririmex.xm.rnbridge.deeplink.EnableDeeplinkingService;
import com.pririmex.xm.rnbridge.devicesettingshandler.DeviceSettingsHandlerModule;
import com.pririmex.xm.rnbridge.environment.Environment;
import com.pririmex.xm.rnbridge.environment.EnvironmentPrefsModule;
import com.pririmex.xm.rnbridge.installinfo.InstallInfoModule;
import com.pririmex.xm.rnbridge.localauth.LocalAuthModule;
import com.pririmex.xm.rnbridge.mdm.MobileDeviceManagementModule;
import com.pririmex.xm.rnbridge.webauth.WebAuthModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The app's jobs A1-A10, through MainApplication, MainActivity and the modules got by name. */
@RunWith(RobolectricTestRunner.class)
public class XmAppTest {

    private MainActivity activity;
    private MainApplication app;

    /** What a JavaScript promise ends with. */
    private static class Answer implements Promise {
        /**
         * value stays null until resolve, and a rejection leaves it null while setting code, so a
         * null value means the promise has not resolved.
         */
        Object value;
        String code;
        public void resolve(Object v) { value = v; }
        public void reject(String c, String message) { code = c; }
        public void reject(String c, Throwable throwable) { code = c; }
        /**
         * A rejection carrying only a Throwable is recorded with the code "Error".
         */
        public void reject(Throwable throwable) { code = "Error"; }
    }

    @Before
    public void startApp() {
        // setup() runs the activity through to resumed, which lets MainApplication build its React
        // context before module() reads it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MainApplication) activity.getApplication();
    }

    @After
    public void clearFirebase() {
        // FirebaseApp instances are held in static state, so without this the apps made in one
        // test would still be registered in the next.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * The unchecked cast takes whatever type the caller assigns to; a name registered with another
     * class throws ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends NativeModule> T module(String name) {
        return (T) app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getCatalystInstance().getNativeModule(name);
    }

    private String storedEnv() {
        // Reads the same file and key the module writes; null means nothing is stored.
        return app.getSharedPreferences(EnvironmentPrefsModule.PREF_ENV_FILE, 0).getString(EnvironmentPrefsModule.PREF_KEY_ENV, null);
    }

    @Test
    public void a1_startStoresEnvironmentSecuresWindowAndRegistersEveryPackage() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // A fresh install stores PROD at start-up.
        assertEquals("PROD", storedEnv());
        // The module name doubles as the assertion message, so a failure says which package is not
        // registered.
        for (String name : new String[] {"XMEnvironmentPrefs", "XMInstallInfo", "XMLocalAuth", "XMMobileDeviceManager",
                "XMWebAuth", "XMDeeplinkUtils", "XMDeviceSettingsHandler", DaldeVanModule.NAME, MobileprotectModule.NAME}) {
            assertNotNull(name, module(name));
        }
        // A stored environment is kept at the next start.
        app.getSharedPreferences(EnvironmentPrefsModule.PREF_ENV_FILE, 0).edit().putString(EnvironmentPrefsModule.PREF_KEY_ENV, "GOV1").commit();
        // commit() writes synchronously, so setCurrentRuntimeEnv sees GOV1; the check is that a
        // stored value is kept rather than reset to PROD.
        EnvironmentPrefsModule.setCurrentRuntimeEnv(app);
        assertEquals("GOV1", storedEnv());
        // Receivers registered through the application are not open to other apps.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { }
        };
        app.registerReceiver(receiver, new IntentFilter("xm.test"));
        // The test registers with no flags, so finding RECEIVER_NOT_EXPORTED in the recorded flags
        // means the application adds it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver == receiver && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void a2_changeEnvironmentStoresItAndResetsFirebase() {
        EnvironmentPrefsModule prefs = module("XMEnvironmentPrefs");
        String[] env = new String[1];
        // The one-element array lets the lambda hand the callback's value out to the test.
        Callback read = args -> env[0] = (String) args[0];
        prefs.getEnv(read);
        assertEquals("PROD", env[0]);
        Answer answer = new Answer();
        prefs.changeEnvironment("STAGING", answer);
        // The promise resolves with Boolean true, which assertEquals compares against autoboxed
        // true.
        assertEquals(true, answer.value);
        prefs.getEnv(read);
        assertEquals("STAGING", env[0]);
        // The default FirebaseApp is rebuilt for the new environment, so its project id follows
        // the switch.
        assertEquals("xm-staging", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void a3_firebaseFollowsTheEnvironment() {
        assertEquals("xm-prod", FirebaseApp.getInstance().getOptions().getProjectId());
        EnvironmentPrefsModule prefs = module("XMEnvironmentPrefs");
        prefs.changeEnvironment("GOV1", new Answer());
        // After switching to GOV1 no FirebaseApp is registered at all, unlike STAGING in a2.
        assertTrue(FirebaseApp.getApps(app).isEmpty());
        // PROD gets the production app even while GOV1 is stored.
        XMFirebaseInstance.getXMFirebaseInstance().createFirebaseInstance(app, Environment.PROD);
        assertEquals("xm-prod", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void a4_freshInstallWindowInSecondsWithoutIntOverflow() {
        InstallInfoModule installInfo = module("XMInstallInfo");
        long now = System.currentTimeMillis();
        // 7,200,000 ms puts the install two hours before now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - 7_200_000L;
        Answer hourWindow = new Answer();
        // 3600 s is one hour, shorter than the two-hour install age, so the app is not fresh.
        installInfo.isAppFreshlyInstalled(3600, hourWindow);
        assertEquals(false, hourWindow.value);
        Answer longWindow = new Answer();
        // 3,000,000 s times 1000 is 3,000,000,000 ms, above Integer.MAX_VALUE of 2,147,483,647, so
        // true is only reached if the window is widened to long before that multiplication.
        installInfo.isAppFreshlyInstalled(3_000_000, longWindow);
        assertEquals(true, longWindow.value);
    }

    @Test
    public void a5_localAuthResultsAndErrors() {
        Answer noActivity = new Answer();
        // A module built on a bare ReactApplicationContext has no current activity, so it rejects
        // at once.
        new LocalAuthModule(new ReactApplicationContext(app)).authenticate("Confirm", "Cancel", noActivity);
        assertEquals("E_CURRENT_ACTIVITY_DOES_NOT_EXIST", noActivity.code);

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        LocalAuthModule auth = module("XMLocalAuth");
        Answer first = new Answer();
        auth.authenticate("Confirm", "Cancel", first);
        Answer second = new Answer();
        auth.authenticate("Confirm", "Cancel", second);
        // A second call while the first is pending is rejected, and the first call's promise stays
        // open.
        assertEquals("E_ALREADY_IN_PROGRESS", second.code);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, screen.intent.getAction());
        // A result under request code 1 is not taken as the credential screen's answer, so the
        // first promise stays unresolved.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(first.value);
        // receiveResult uses the request code the screen was started with, which resolves the
        // first promise with true.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals(true, first.value);

        Answer cancelled = new Answer();
        auth.authenticate("Confirm", "Cancel", cancelled);
        // RESULT_CANCELED rejects with LAErrorUserCancel; a new authenticate is accepted because
        // the earlier one has finished.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("LAErrorUserCancel", cancelled.code);
    }

    @Test
    public void a6_managedConfigurationOnlyWhenRestrictionsAreSet() {
        MobileDeviceManagementModule mdm = module("XMMobileDeviceManager");
        Answer unmanaged = new Answer();
        mdm.getConfiguration(unmanaged);
        // With no restrictions set, getConfiguration rejects.
        assertEquals("Error", unmanaged.code);
        Bundle restrictions = new Bundle();
        restrictions.putString("serverUrl", "https://xm.example.com");
        restrictions.putBoolean("ssoOnly", true);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        Answer supported = new Answer();
        mdm.isSupported(supported);
        assertEquals(true, supported.value);
        Answer config = new Answer();
        mdm.getConfiguration(config);
        // The boolean restriction comes back as the string "true", so every configuration value is
        // a string.
        assertEquals(Map.of("serverUrl", "https://xm.example.com", "ssoOnly", "true"), config.value);
    }

    @Test
    public void a7_webAuthOpensACustomTab() {
        Answer answer = new Answer();
        ((WebAuthModule) module("XMWebAuth")).openAuthSessionAsync("https://login.example.com/auth", "xm://auth", answer);
        // The tab is started from the activity, and its data is the auth URL.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://login.example.com/auth", tab.getDataString());
        // EXTRA_SESSION is what marks the view intent as a Custom Tabs launch.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(Map.of("type", "android"), answer.value);
    }

    @Test
    public void a8_openUrlExternallyDisablesTheAliasAndSchedulesItsReturn() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to a paused executor, so re-enabling the alias waits for runAll and
        // the disabled state can be checked first.
        ShadowPausedAsyncTask.overrideExecutor(background);
        DeeplinkUtilsModule deeplink = module("XMDeeplinkUtils");
        ComponentName alias = new ComponentName(app, app.getPackageName() + ".AliasDeeplinkMainActivity");
        PackageManager pm = app.getPackageManager();

        deeplink.openUrlExternally("https://www.example.com/", true, "Cannot open");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.example.com/", view.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than an activity.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        background.runAll();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));

        // getPendingJob returns null when nothing with that id is pending, so the next line would
        // then throw.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(721);
        assertEquals(EnableDeeplinkingService.class.getName(), job.getService().getClassName());
        assertEquals(15_000, job.getMinLatencyMillis());
        // The job may run after 15 s at the earliest and must run by 45 s.
        assertEquals(45_000, job.getMaxExecutionDelayMillis());
        pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // onStartJob returning false means the work is finished synchronously, and by then the
        // alias is enabled again.
        assertFalse(Robolectric.setupService(EnableDeeplinkingService.class).onStartJob(null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));

        // A missing flag shows the error message; the re-enable job is scheduled all the same.
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        deeplink.openUrlExternally("https://www.example.com/", null, "Cannot open");
        assertEquals("Cannot open", ShadowToast.getTextOfLatestToast());
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(721));
    }

    @Test
    public void a9_deviceSettingsAndNotifications() {
        DeviceSettingsHandlerModule settings = module("XMDeviceSettingsHandler");
        Answer enabled = new Answer();
        settings.areNotificationsEnabled(enabled);
        assertEquals(true, enabled.value);
        // Notifications count as enabled until the shadow turns them off.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Answer disabled = new Answer();
        settings.areNotificationsEnabled(disabled);
        assertEquals(false, disabled.value);
        settings.openDeviceSettings();
        // openDeviceSettings starts the security settings screen from the application context.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void a10_amplitudeKeyFromResources() {
        // The key is read from the app's resources through the context passed in.
        assertEquals("amplitude-placeholder-key", new AmplitudeConstants().getAmplitudeApiKey(app));
    }
}
