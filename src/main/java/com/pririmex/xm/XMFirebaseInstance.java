/*
 * Lazily created singleton that initializes the default Firebase app for the current environment.
 * Production uses the prod resource strings; any other environment uses the staging strings only
 * when EnvironmentPrefsModule.isGov1Disabled is true, and otherwise leaves Firebase uninitialized.
 * resetFirebaseInstance deletes the default app first so a new one can be created after an
 * environment change.
 */
package com.pririmex.xm;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.pririmex.xm.rnbridge.environment.Environment;
import com.pririmex.xm.rnbridge.environment.EnvironmentPrefsModule;

public class XMFirebaseInstance {

    /**
     * Volatile so the double-checked locking in getXMFirebaseInstance never publishes a partly
     * built instance to another thread.
     */
    private static volatile XMFirebaseInstance singletonXMFirebaseInstance;

    private XMFirebaseInstance() {
        // Guards against a second instance, e.g. one made by reflection after the singleton
        // exists.
        if (singletonXMFirebaseInstance != null ){
            throw new RuntimeException("Use getXMFirebaseInstance() method to get the single instance of this class.");
        }
    }

    public static XMFirebaseInstance getXMFirebaseInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (singletonXMFirebaseInstance == null) {
            synchronized(XMFirebaseInstance.class) {
                if (singletonXMFirebaseInstance == null) {
                    singletonXMFirebaseInstance = new XMFirebaseInstance();
                }
            }
        }

        return singletonXMFirebaseInstance;
    }

    public void resetFirebaseInstance(Context applicationContext, Environment initializedEnv) {

        try {
            // initializeApp refuses to create a default app when one already exists, so the old
            // one is deleted first; getInstance throws IllegalStateException when none was made,
            // and that case is logged and ignored.
            FirebaseApp.getInstance().delete();
            Log.d("Firebase", "Firebase instance was deleted");
        } catch (IllegalStateException e) {
            Log.e("Firebase", "Firebase wasn't initialized before", e);
        }

        createFirebaseInstance(applicationContext, initializedEnv);
    }

    public void createFirebaseInstance(Context applicationContext) {
        createFirebaseInstance(applicationContext, EnvironmentPrefsModule.getCurrentEnv(applicationContext));
    }

    public void createFirebaseInstance(Context applicationContext, Environment env) {

        // Environment.PROD.equals(env) is null-safe, so a null env falls through to the gov1
        // check. Example: a non-production env with isGov1Disabled true gets staging; with it
        // false, nothing is initialized.
        if (Environment.PROD.equals(env)) {
            initializeProductionFirebase(applicationContext);
            return;
        }

        boolean isGov1Disabled = EnvironmentPrefsModule.isGov1Disabled(applicationContext);

        if (isGov1Disabled) {
            initializeStagingFirebase(applicationContext);
            return;
        }

        Log.d("Firebase", "Firebase isn't initialized on env " + env);
    }

    private void initializeStagingFirebase(Context applicationContext) {
        Log.d("Firebase", "Initializing staging firebase");
        Resources resources = applicationContext.getResources();
        FirebaseApp.initializeApp(applicationContext, new FirebaseOptions.Builder()
            .setGcmSenderId(resources.getString(R.string.firebase_staging_gcm_sender))
            .setStorageBucket(resources.getString(R.string.firebase_staging_storage_bucket))
            .setApiKey(resources.getString(R.string.firebase_staging_api_key))
            .setApplicationId(resources.getString(R.string.firebase_staging_application_id))
            .setProjectId(resources.getString(R.string.firebase_staging_project_id))
            .setDatabaseUrl(resources.getString(R.string.firebase_staging_database_url))
            .build());
    }

    private void initializeProductionFirebase(Context applicationContext) {
        Log.d("Firebase", "Initializing production firebase");
        Resources resources = applicationContext.getResources();
        FirebaseApp.initializeApp(applicationContext, new FirebaseOptions.Builder()
            .setGcmSenderId(resources.getString(R.string.firebase_prod_gcm_sender))
            .setStorageBucket(resources.getString(R.string.firebase_prod_storage_bucket))
            .setApiKey(resources.getString(R.string.firebase_prod_api_key))
            .setApplicationId(resources.getString(R.string.firebase_prod_application_id))
            .setProjectId(resources.getString(R.string.firebase_prod_project_id))
            .setDatabaseUrl(resources.getString(R.string.firebase_prod_database_url))
            .build());
    }
}
