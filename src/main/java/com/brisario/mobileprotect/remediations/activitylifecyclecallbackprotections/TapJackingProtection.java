package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.util.Log;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;

public class TapJackingProtection {

    /**
     * Turns on obscured-touch filtering on the root view unless it is already on or the activity
     * is exempt.
     */
    public static void initialize(Activity activity, MobileProtectConfig mpConfig) {

        try {
            IndividualConfig tapjackingProtectionConfig = mpConfig.getIndividualConfigMap()
                    .get(MobileProtectConfig.TAPJACKING_PROTECTION);
            boolean isTapjackingProtectionEnabled = tapjackingProtectionConfig.isEnabled();
            boolean isInExceptionList = tapjackingProtectionConfig.getExceptionList()
                    .contains(activity.getClass().getCanonicalName());

            if (isInExceptionList) {
                isTapjackingProtectionEnabled = false;
            }
            SdkEvent.logNewEvent("ACTIVITY_INITIALIZED", null, activity);

            /* If the root view already filters touches when obscured, we don't need to add the protection */
            boolean isTapFilterAlreadySet = activity.getWindow().getDecorView().getRootView().getFilterTouchesWhenObscured();

            /* Check whether a tapjacking flag is enabled, if not enable it. Only enable tapjacking protection if the activity isn't part of an exception list */
            if (isTapFilterAlreadySet) {
                SdkEvent.logNewEvent("ACTIVITY_WITH_TAP_JACKING_PROTECTION", null, activity);
            } else if (isTapjackingProtectionEnabled) {
                // The root view then drops touches that arrive while another window covers it.
                activity.getWindow().getDecorView().getRootView().setFilterTouchesWhenObscured(true);
                SdkEvent.logNewEvent("ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP", null, activity);
            } else {
                SdkEvent.logNewEvent("ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION", null, activity);
            }
        } catch (Exception exception) {
            Log.d("MP_ANDROID", String.valueOf(exception.getMessage()));
        }
    }
}
