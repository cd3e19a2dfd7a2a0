/*
 * Reads the Amplitude API key from the app's string resources using the given context.
 */
package com.pririmex.xm.rnbridge.amplitude;

import android.content.Context;

import com.pririmex.xm.R;

public class AmplitudeConstants {
    public String getAmplitudeApiKey(Context context) {
        return context.getResources().getString(R.string.amplitude_api_key);
    }
}
