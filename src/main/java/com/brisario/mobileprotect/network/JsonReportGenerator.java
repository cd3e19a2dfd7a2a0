/*
 * Builds the JSON report body for a list of SDK events. Each event becomes an object in an
 * "events" array, and device, app, SDK and user fields are added at the top level. Those fields
 * come from the context's package info, VendorIdentifier and the MobileProtect singleton. Any
 * exception is logged under "MP_ANDROID" and the partly filled object is still returned.
 */
package com.brisario.mobileprotect.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.brisario.android.trustkit.utils.VendorIdentifier;
import com.brisario.mobileprotect.MobileProtect;
import com.brisario.mobileprotect.model.SdkEvent;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonReportGenerator {

    /**
     * Fields are put in order, so a failure stops the build at that point. If getPackageInfo
     * throws, for example, the result holds events, vendor_id, app_bundle_id and the two platform
     * keys, but no app_version or later keys. A null events list throws before "events" is put, so
     * the result is an empty object.
     */
    public static JSONObject getEventsReportJson(List<SdkEvent> events, Context context) {
        JSONArray jsonEvents = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            for (SdkEvent event : events) {
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("event_id", event.getEventId());
                jsonEvent.put("event_type", event.getEventType());
                jsonEvent.put("event_timestamp", event.getEventTimeStamp());

                JSONObject jsonEventContext = event.getEventContext().getEventContextJson();
                // A single "context_marker" string is rewritten as a one-element "context_markers"
                // array, so {"context_marker":"x"} becomes {"context_markers":["x"]}. Contexts
                // without that key pass through unchanged.
                if (jsonEventContext.has("context_marker")) {
                    String contextMarker = jsonEventContext.getString("context_marker");

                    jsonEventContext.remove("context_marker");
                    jsonEventContext.put("context_markers", new JSONArray(Collections.singletonList(contextMarker)));
                }
                jsonEvent.put("event_context", jsonEventContext);

                jsonEvents.put(jsonEvent);
            }

            json.put("events", jsonEvents);
            json.put("vendor_id", VendorIdentifier.getOrCreate(context));
            json.put("app_bundle_id", context.getPackageName());
            json.put("app_platform", "ANDROID");
            json.put("app_platform_version", Build.VERSION.RELEASE);
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            json.put("app_version", appVersion);
            // Converts milliseconds to whole epoch seconds by integer division, so 12999 ms gives
            // 12.
            json.put("timestamp", new Date().getTime() / 1000);
            json.put("sdk_version", "25.0.1");
            // A new random UUID is made on each call, so two reports built from the same events
            // still get different ids.
            json.put("id", UUID.randomUUID().toString());
            MobileProtect mpInstance = MobileProtect.INSTANCE;
            json.put("user_identifier", mpInstance.getUserData().getUserIdentifier());
            json.put("is_anti_fraud_enabled", mpInstance.isAntiFraudEnabled());
        } catch (Exception e) {
            Log.d("MP_ANDROID", String.valueOf(e.getMessage()));
        }
        return json;
    }
}
