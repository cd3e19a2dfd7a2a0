/*
 * Stores the selected environment name in the "environment" shared preferences file and falls back
 * to PROD when none is saved. Static helpers let native code read it without a module instance.
 * The module lets JavaScript read it through a callback and switch it through a promise, which
 * also resets the Firebase instance for the new environment. Values are written as labels and read
 * back with Environment.valueOf.
 */
package com.pririmex.xm.rnbridge.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pririmex.xm.XMFirebaseInstance;

public class EnvironmentPrefsModule extends ReactContextBaseJavaModule {

    public static final String PREF_ENV_FILE = "environment";
    public static final String PREF_KEY_ENV = "key_env";

    private SharedPreferences sharedPreferences;

    public static boolean isGov1Disabled(Context context) {
        Environment currEnv = getCurrentEnv(context);
        // Returns true for every environment except GOV1, including the PROD default when nothing
        // is saved.
        return !Environment.GOV1.equals(currEnv);
    }

    public static Environment getCurrentEnv(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ENV_FILE, 0);
        String currentEnv = pref.getString(PREF_KEY_ENV, null);
        if (currentEnv == null) {
            return getDefaultEnv();
        }
        // A saved string that is not an Environment constant name makes valueOf throw
        // IllegalArgumentException.
        return Environment.valueOf(currentEnv);
    }

    public static void setCurrentRuntimeEnv(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_ENV_FILE, 0);
        // An existing value, even one the user chose, is never overwritten; only a missing key
        // gets the default label.
        if (pref.contains(PREF_KEY_ENV)) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_ENV, getDefaultEnv().getLabel()).apply();
    }

    public EnvironmentPrefsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sharedPreferences = reactContext.getSharedPreferences(PREF_ENV_FILE, 0);
    }

    @Override
    public String getName() {
        return "XMEnvironmentPrefs";
    }

    @ReactMethod
    public void getEnv(Callback callback) {
        String envName = sharedPreferences.getString(PREF_KEY_ENV, null);
        if (envName == null) {
            Environment defaultEnv = getDefaultEnv();
            // The default is saved on first read, so later reads from native code or JS see the
            // same value.
            sharedPreferences.edit().putString(PREF_KEY_ENV, defaultEnv.getLabel()).apply();
            callback.invoke(defaultEnv.getLabel());
        } else {
            callback.invoke(envName);
        }
    }

    @ReactMethod
    public void changeEnvironment(String envName, Promise promise) {
        Log.d("EnvironmentPrefs", "Change environment to " + envName);
        sharedPreferences.edit().putString(PREF_KEY_ENV, envName).apply();
        Context applicationContext = getCurrentActivity().getApplicationContext();
        XMFirebaseInstance.getXMFirebaseInstance().resetFirebaseInstance(applicationContext, Environment.valueOf(envName));

        promise.resolve(true);
    }

    private static Environment getDefaultEnv() {
        return Environment.PROD;
    }
}
