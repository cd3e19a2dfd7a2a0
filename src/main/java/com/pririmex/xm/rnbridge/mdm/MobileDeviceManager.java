package com.pririmex.xm.rnbridge.mdm;

import android.content.RestrictionsManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.WritableNativeMap;

import java.util.Objects;
import java.util.Set;

public class MobileDeviceManager {

    private static String LOG = "XMMobileDeviceManager";


    /**
     * Checks if the device is managed and that there are key value pairs associated with a corporate profile
     *
     * @return Boolean
     */
    public boolean isMDMSupported(RestrictionsManager restrictionsManager) {
        try {
            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
            // An empty bundle returns false. A null manager or bundle lands in the catch and also
            // counts as unsupported.
            return appRestrictions.size() > 0;
        } catch (NullPointerException e) {
            Log.w(LOG, "Could not find any restrictions", e);
            return false;
        }
    }

    /**
     * Gets all the data from MDM as a WriteableMap
     * @return WritableMap
     */
    public WritableNativeMap getData(RestrictionsManager restrictionsManager) {
        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        WritableNativeMap restrictionMap = new WritableNativeMap();
        Set<String> keys = appRestrictions.keySet();

        // Every value is flattened with toString, so booleans, numbers and arrays reach JavaScript
        // as strings.
        for (String key : keys ) {
            try {
                Object value = appRestrictions.get(key);
                // A null value throws here and is caught below, so that key is left out of the map
                // with only a warning.
                Objects.requireNonNull(value);
                restrictionMap.putString(key, value.toString());
            } catch (Exception e) {
                Log.w(LOG, "Could not read key: "+key);
            }
        }

        return restrictionMap;
    }

    /**
     * Gets a boolean value from MDM
     * @param restrictionsManager the manager to read the restrictions from
     * @param key the restriction key
     * @param defaultValue the value returned when the key can't be read
     * @return the boolean value
     */
    public boolean getBoolean(RestrictionsManager restrictionsManager, String key, boolean defaultValue) {
        try {
            Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
            // A missing key yields defaultValue. A null manager or bundle is caught below and
            // yields it too.
            return appRestrictions.getBoolean(key, defaultValue);
        } catch (NullPointerException e) {
            Log.w(LOG, "Could not read key: "+key, e);
            return defaultValue;
        }

    }
}
