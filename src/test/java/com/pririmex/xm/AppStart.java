/*
 * Drives the whole app once inside Robolectric and prints what each step yields rather than
 * asserting it. The replay backend starts first, and both SDK server URLs point at it before the
 * activity is built, so the SDK clients see that URL from the start. Native modules are reached
 * through the app's own React context. The private call helper picks a @ReactMethod by name
 * through reflection and invokes it with the given arguments, while printing and completing wrap
 * the outcome as Promise objects. Shadow calls set device state such as install time, keyguard and
 * restrictions just before the module call that reads it.
 */
package com.pririmex.xm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.FirebaseApp;
import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.model.MobileProtectDbHandler;
import com.brisario.mobileprotect.model.SdkEvent;
import com.brisario.mobileprotect.network.TelemetryServerSynchronizer;

import app.net.SessionReplayClient;
import backend.ReplayBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The start (not a test): runs the app under Robolectric, MainApplication from the manifest and
 * MainActivity launched, with the backend replacement running and both SDKs pointed at it; then it
 * plays the JavaScript side's part: it calls each native module by name through the React Native
 * host stand-in and prints what comes back.
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplayBackend backend = new ReplayBackend().start();
        // Both URLs are set before the activity is built, so anything the SDKs create during
        // start-up already sees the local backend.
        SessionReplayClient.Companion.setServerUrl(backend.getUrl());
        TelemetryServerSynchronizer.Companion.setServerUrl(backend.getUrl());
        // setup() runs create, start, post-create, resume and visible, so the window and the React
        // host exist when the next lines read them.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication app = (MainApplication) activity.getApplication();
        System.out.println("[app] " + app.getClass().getName() + " started, " + activity.getClass().getName() + " resumed");
        // FLAG_SECURE is one bit of the window flags; masking with it and comparing to zero prints
        // true only when the activity has set it.
        System.out.println("[app] FLAG_SECURE on main window: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        // Mode 0 is MODE_PRIVATE; with the null default, the line prints "null" if start-up stored
        // no environment.
        System.out.println("[app] stored environment: " + app.getSharedPreferences("environment", 0).getString("key_env", null));
        System.out.println("[app] default Firebase app project: " + FirebaseApp.getInstance().getOptions().getProjectId());

        // getCurrentReactContext() is read without a null check, so this needs setup() to have
        // finished creating the React context.
        CatalystInstance bridge = app.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getCatalystInstance();
        // getEnv answers through a Callback rather than a Promise; the lambda prints the first
        // argument it is handed.
        call(bridge, "XMEnvironmentPrefs", "getEnv", (com.facebook.react.bridge.Callback) args ->
                System.out.println("[js] XMEnvironmentPrefs.getEnv -> " + args[0]));
        call(bridge, "XMEnvironmentPrefs", "changeEnvironment", "STAGING", printing("XMEnvironmentPrefs.changeEnvironment(STAGING)"));
        // Printed again after the switch, to show whether changing the environment replaced the
        // default FirebaseApp.
        System.out.println("[app] default Firebase app project: " + FirebaseApp.getInstance().getOptions().getProjectId());
        // Setting firstInstallTime to now makes the install 0 seconds old against the 3600 passed
        // in the next call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        call(bridge, "XMInstallInfo", "isAppFreshlyInstalled", 3600, printing("XMInstallInfo.isAppFreshlyInstalled(3600)"));

        // A device with a screen lock; the user confirms the credential screen.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        // authenticate only starts the credential screen; the promise is settled later by the
        // result fed back below.
        call(bridge, "XMLocalAuth", "authenticate", "Confirm it's you", "Cancel", printing("XMLocalAuth.authenticate"));
        // getNextStartedActivityForResult removes the intent the module started, so the same
        // intent can be handed back with a result.
        ShadowActivity.IntentForResult credentialScreen = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("[app] credential screen: " + credentialScreen.intent.getAction());
        // receiveResult delivers RESULT_OK under the request code the screen was started with,
        // which lets the module settle the promise printed for XMLocalAuth.
        shadowOf(activity).receiveResult(credentialScreen.intent, Activity.RESULT_OK, null);

        // isSupported runs before any restrictions are installed, so this line shows the unmanaged
        // state while getConfiguration below sees a managed one.
        call(bridge, "XMMobileDeviceManager", "isSupported", printing("XMMobileDeviceManager.isSupported"));
        Bundle restrictions = new Bundle();
        restrictions.putString("serverUrl", "https://xm.example.com");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        call(bridge, "XMMobileDeviceManager", "getConfiguration", printing("XMMobileDeviceManager.getConfiguration (managed)"));

        call(bridge, "XMWebAuth", "openAuthSessionAsync", "https://login.example.com/auth", "xm://auth", printing("XMWebAuth.openAuthSessionAsync"));
        // The web auth session is started from the activity; the started intent's data is the URL
        // that was opened.
        System.out.println("[app] opened: " + shadowOf(activity).getNextStartedActivity().getData());

        // openUrlExternally takes no promise, so its effects are read afterwards from the started
        // activity and the job scheduler.
        call(bridge, "XMDeeplinkUtils", "openUrlExternally", "https://www.example.com/", true, "Cannot open the link");
        // The view intent is read from the application's shadow, not the activity's, since that is
        // where it was started; get(0) throws if no job is pending.
        System.out.println("[js] XMDeeplinkUtils.openUrlExternally -> opened " + shadowOf(app).getNextStartedActivity().getData()
                + ", alias re-enable job: " + ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getService().getShortClassName());
        call(bridge, "XMDeviceSettingsHandler", "areNotificationsEnabled", printing("XMDeviceSettingsHandler.areNotificationsEnabled"));

        // initializeProject returns its result directly, so call's return value is printed here
        // instead of going through a promise.
        System.out.println("[js] DaldeVan.initializeProject -> " + call(bridge, "DaldeVan", "initializeProject", "brand-1", "project-1"));
        CompletableFuture<Object> started = new CompletableFuture<>();
        call(bridge, "DaldeVan", "startRecording", null, completing(started));
        // completing turns the promise into a future, and await pumps the main looper until
        // recording has started or been rejected.
        System.out.println("[js] DaldeVan.startRecording -> resolved " + await(started));
        CompletableFuture<Object> stopped = new CompletableFuture<>();
        call(bridge, "DaldeVan", "stopRecording", completing(stopped));
        System.out.println("[js] DaldeVan.stopRecording -> resolved " + await(stopped));
        // Read after stopRecording has resolved, so the backend's lists include whatever the stop
        // sent.
        System.out.println("[backend] sessions " + backend.getSessions() + ", closed " + backend.getClosedSessions());

        // The module is looked up by its registered name; printing that name shows the package was
        // registered at start-up.
        System.out.println("[app] MobileProtect initialised from res/xml/mobileprotect.xml: " + bridge.getNativeModule("MobileProtect").getName());
        // distinct() keeps each event type once, however many events of that type were stored.
        System.out.println("[app] protection events stored: " + MobileProtectDbHandler.getInstance(app).getAllSdkEvents()
                .stream().map(SdkEvent::getEventType).distinct().collect(Collectors.toList()));
        // Telemetry is pushed at once, so the report count printed next can include the stored
        // events.
        MobileProtect.INSTANCE.forceSendTelemetryEvents();
        System.out.println("[backend] telemetry reports received: " + backend.getReports().size());
        // Stopped last so that it serves every upload made above.
        backend.stop();
    }

    /** Runs the main looper, as the app's main thread would, until the promise has resolved (10 s at most). */
    private static Object await(CompletableFuture<Object> promised) throws Exception {
        // 500 rounds of 20 ms sleep give the 10 s bound; each round first runs every task ready on
        // the main looper, where results may be posted.
        for (int i = 0; i < 500 && !promised.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the loop ran out, get waits one more second and then throws TimeoutException, so a
        // promise that never settles ends the run instead of hanging it.
        return promised.get(1, TimeUnit.SECONDS);
    }

    private static Promise completing(CompletableFuture<Object> future) {
        return new Promise() {
            public void resolve(Object value) { future.complete(value); }
            // A rejection also completes the future, with "code: message" as its value, so await
            // returns either way and the printed line shows which happened.
            public void reject(String code, String message) { future.complete(code + ": " + message); }
            public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
            // The Throwable forms go through the two-string reject, so the value is the
            // throwable's toString; with no code it begins with ": ".
            public void reject(Throwable throwable) { reject("", String.valueOf(throwable)); }
        };
    }

    /** What the bridge does for a JavaScript call: the module by name, then its @ReactMethod. */
    private static Object call(CatalystInstance bridge, String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = bridge.getNativeModule(moduleName);
        // getMethods lists public methods, inherited ones included; the first one with a matching
        // name and @ReactMethod is used, so overloads are not told apart by argument types.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                // Arguments are passed as given; a wrong count or type throws
                // IllegalArgumentException, and an exception inside the method arrives wrapped in
                // InvocationTargetException.
                return method.invoke(module, args);
            }
        }
        // Reached when no public method of that name carries @ReactMethod.
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static Promise printing(String call) {
        return new Promise() {
            // Nothing waits on these promises, so a result settled later is printed whenever it
            // arrives.
            public void resolve(Object value) { System.out.println("[js] " + call + " -> resolved " + value); }
            public void reject(String code, String message) { System.out.println("[js] " + call + " -> rejected " + code + ": " + message); }
            public void reject(String code, Throwable throwable) { reject(code, String.valueOf(throwable)); }
            public void reject(Throwable throwable) { reject("", String.valueOf(throwable)); }
        };
    }
}
