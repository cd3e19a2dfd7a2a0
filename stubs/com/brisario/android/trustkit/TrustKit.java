// Stand-in for the TrustKit fork com.brisario.android.trustkit.TrustKit
// (initializeWithNetworkSecurityConfiguration only): hands on to
// com.datatheorem.android.trustkit.TrustKit, which parses the network security configuration and
// sets up pinning. The API key is the fork's own; the upstream TrustKit takes none.
package com.brisario.android.trustkit;

import android.content.Context;

public class TrustKit {
    public static com.datatheorem.android.trustkit.TrustKit initializeWithNetworkSecurityConfiguration(
            Context context, String apiKey, int configurationResourceId) {
        return com.datatheorem.android.trustkit.TrustKit
                .initializeWithNetworkSecurityConfiguration(context, configurationResourceId);
    }
}
