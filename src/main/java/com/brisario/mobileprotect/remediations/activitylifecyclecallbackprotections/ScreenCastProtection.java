/*
 * Sets FLAG_SECURE on an activity's window when screen-cast protection is enabled and the activity
 * is not in the exception list. It then logs which of three states the window ended in.
 * "ACTIVITY_INITIALIZED" is logged first on every path that gets past the config lookup.
 * Exceptions are logged under "MP_ANDROID" and swallowed.
 */
package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.brisario.mobileprotect.IndividualConfig;
import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.SdkEvent;

public class ScreenCastProtection {


   public static void initialize(Activity activity, MobileProtectConfig mpConfig) {

      try {
         IndividualConfig screenCastProtectionConfig = mpConfig.getIndividualConfigMap()
                 .get(MobileProtectConfig.SCREENCAST_PROTECTION);
         boolean isScreenCastProtectionEnabled = screenCastProtectionConfig.isEnabled();
         // The match is on the exact canonical class name, so an entry "com.x.Main" excepts only
         // that class and not its subclasses.
         boolean isInExceptionList = screenCastProtectionConfig
                 .getExceptionList()
                 .contains(activity.getClass().getCanonicalName());

         if (isInExceptionList) {
            isScreenCastProtectionEnabled = false;
         }
         SdkEvent.logNewEvent("ACTIVITY_INITIALIZED", null, activity);

         /* Check whether FLAG_SECURE is already set, if not then enable it using MP config. Only enable if the activity isn't part of an exception list */
         boolean isSecureFlagAlreadySet = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;

         // A flag that is already set wins. Such a window logs the already-protected event even if
         // the config disables protection or lists the activity, and the flag is never cleared
         // here.
         if (isSecureFlagAlreadySet) {
            SdkEvent.logNewEvent("ACTIVITY_WITH_APP_SCREEN_PROTECTION", null, activity);
         } else if (isScreenCastProtectionEnabled) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            SdkEvent.logNewEvent("ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP", null, activity);
         } else {
            SdkEvent.logNewEvent("ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION", null, activity);
         }
      } catch (Exception exception) {
         Log.d("MP_ANDROID", String.valueOf(exception.getMessage()));
      }
   }
}
