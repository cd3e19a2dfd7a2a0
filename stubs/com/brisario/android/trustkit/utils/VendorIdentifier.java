// Stand-in for the TrustKit fork's com.brisario.android.trustkit.utils.VendorIdentifier: hands on
// to com.datatheorem.android.trustkit.utils.VendorIdentifier.
package com.brisario.android.trustkit.utils;

import android.content.Context;

public class VendorIdentifier {
    public static String getOrCreate(Context context) {
        return com.datatheorem.android.trustkit.utils.VendorIdentifier.getOrCreate(context);
    }
}
