/*
 * Logs a "VIEW_PRESENTED" event with the activity's class name, but only when the
 * activity-coverage metrics config is enabled. Any exception, such as one from a missing config
 * entry, is logged under "MP_ANDROID" and dropped.
 */
package com.brisario.mobileprotect.remediations.activitylifecyclecallbackprotections;

import android.app.Activity;
import android.util.Log;

import com.brisario.mobileprotect.MobileProtectConfig;
import com.brisario.mobileprotect.model.EventContext;
import com.brisario.mobileprotect.model.SdkEvent;

import java.util.Collections;
import java.util.Map;

public class ActivityTrackingMetrics {

   public static void initialize(Activity activity, MobileProtectConfig mpConfig) {
      try {
         boolean isActivityCoverageMetricsEnabled = mpConfig.getIndividualConfigMap()
                 .get(MobileProtectConfig.ACTIVITY_COVERAGE_METRICS)
                 .isEnabled();
         if (isActivityCoverageMetricsEnabled) {
            // Uses getName, while the exception lists of the other protections match
            // getCanonicalName. For nested classes these differ: "a.Outer$Inner" versus
            // "a.Outer.Inner".
            Map<String, String> viewName = Collections.singletonMap("view_name", activity.getClass().getName());
            SdkEvent.logNewEvent("VIEW_PRESENTED", new EventContext(viewName), activity);
         }
      } catch (Exception exception) {
         Log.d("MP_ANDROID", String.valueOf(exception.getMessage()));
      }
   }
}
