/*
 * Lets React Native, as XMLocalAuth, ask the user to confirm the device's screen lock credential.
 * authenticate stores the caller's promise in authPromise and starts the system confirm-credential
 * activity. The activity result listener, registered in the constructor, settles that promise and
 * clears the field. Only one request can be pending at a time, because a non-null authPromise
 * means one is already in flight.
 */
package com.pririmex.xm.rnbridge.localauth;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LocalAuthModule extends ReactContextBaseJavaModule {

    private KeyguardManager keyguardManager;
    private final ReactApplicationContext reactContext;

    private static final String E_AUTH_CANCELLED = "LAErrorUserCancel";
    private static final String E_CURRENT_ACTIVITY_DOES_NOT_EXIST = "E_CURRENT_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_ALREADY_IN_PROGRESS = "E_ALREADY_IN_PROGRESS";
    private static final String E_FAILED_TO_SHOW_AUTH = "E_FAILED_TO_SHOW_AUTH";

    /**
     * Request code that marks results from this module's credential screen; the listener ignores
     * results that carry any other code.
     */
    private static final int AUTH_REQUEST = 8987;

    /**
     * Promise of the request in flight, or null when none is pending. It must go back to null
     * after each settle, or every later call is rejected as already in progress.
     */
    private Promise authPromise;

    public LocalAuthModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(activityEventListener);
        keyguardManager = (KeyguardManager) this.reactContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @NonNull
    @Override
    public String getName() {
        return "XMLocalAuth";
    }

    @ReactMethod
    public void authenticate(String promptMessage, String cancelButtonTitle, Promise promise) {
        Activity currentActivity = getCurrentActivity();

        if (authPromise != null) {
            promise.reject(E_ALREADY_IN_PROGRESS, "Auth already in progress.");
            return;
        }

        if (currentActivity == null) {
            promise.reject(E_CURRENT_ACTIVITY_DOES_NOT_EXIST, "Current activity does not exist.");
            return;
        }

        authPromise = promise;

        try {
            // Any failure while building or starting the intent rejects the stored promise and
            // clears it, so a later call is not blocked.
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(promptMessage, cancelButtonTitle);
            currentActivity.startActivityForResult(intent, AUTH_REQUEST);
        } catch (Exception e) {
            authPromise.reject(E_FAILED_TO_SHOW_AUTH, e);
            authPromise = null;
        }
    }

    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == AUTH_REQUEST && authPromise != null) {
                if (resultCode == Activity.RESULT_OK) {
                    authPromise.resolve(true);
                } else {
                    // Any result other than RESULT_OK, including the user backing out, is reported
                    // as a cancel.
                    authPromise.reject(E_AUTH_CANCELLED, "User canceled");
                }
                authPromise = null;
            }
        }
    };

    @ReactMethod
    public void canEvaluateFaceID(Callback cb) {
        // Always reports false on Android.
        cb.invoke(false);
    }
}
