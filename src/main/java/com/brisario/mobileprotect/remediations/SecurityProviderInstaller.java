package com.brisario.mobileprotect.remediations;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

/* This file checks if the current security provider is not outdated and prompts updates to the security provider */
public class SecurityProviderInstaller {

    /**
     * Starts the asynchronous provider check and logs one of three outcome events. A missing
     * TLS_PROVIDER_SECURITY entry throws here, before anything is stored.
     */
    public static void initialize(Activity activity, MobileProtectConfig mpConfig) {
        boolean isSecurityProviderPromptEnabled = mpConfig.getIndividualConfigMap()
                .get(MobileProtectConfig.TLS_PROVIDER_SECURITY)
                .isEnabled();

        final SharedPreferences sharedPreferences = activity.getSharedPreferences("mp_values", Context.MODE_PRIVATE);
        /* Mark that the first run of the security provider update has happened */
        sharedPreferences.edit().putBoolean("isFirstRunOfSecProviderUpdate", false).apply();

        // The callbacks use this value as read now, not any later stored value.
        boolean updateSecProviderPromptShownOnce = sharedPreferences.getBoolean("updateSecProviderPromptShownOnce", false);

        ProviderInstaller.installIfNeededAsync(activity, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                /* Provider is up to date, app can make secure network calls. */
                if (updateSecProviderPromptShownOnce) {
                    // Success after an earlier prompt is credited to that prompt. Clearing the
                    // flag stops the recheck on later resumes.
                    SdkEvent.logNewEvent("SECURITY_PROVIDER_UPDATED_BY_MP", null, activity);
                    sharedPreferences.edit().putBoolean("updateSecProviderPromptShownOnce", false).apply();
                } else {
                    SdkEvent.logNewEvent("SECURITY_PROVIDER_UP_TO_DATE", null, activity);
                }
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

                // The user is prompted at most once per pending update. Unresolvable errors, an
                // earlier prompt or a disabled prompt all end as the outdated event.
                if (!availability.isUserResolvableError(errorCode) || updateSecProviderPromptShownOnce || !isSecurityProviderPromptEnabled) {
                    /* The ProviderInstaller could not install the security provider and it is not promptable. */
                    onProviderInstallerNotAvailable();
                } else {
                    promptUserToUpdatePlayServices(errorCode, availability);
                }
            }

            private void promptUserToUpdatePlayServices(int errorCode, GoogleApiAvailability availability) {
                // Stored before the dialog opens, so a resume while it shows rechecks without
                // prompting again.
                sharedPreferences.edit().putBoolean("updateSecProviderPromptShownOnce", true).apply();
                // Recoverable error. Show a dialog prompting the user to
                // install/update/enable Google Play services.
                availability.showErrorDialogFragment(
                        activity,
                        errorCode,
                        1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The user chose not to take the recovery action
                                onProviderInstallerNotAvailable();
                            }
                        });
            }

            private void onProviderInstallerNotAvailable() {
                SdkEvent.logNewEvent("SECURITY_PROVIDER_OUTDATED", null, activity);
            }
        });
    }
}
