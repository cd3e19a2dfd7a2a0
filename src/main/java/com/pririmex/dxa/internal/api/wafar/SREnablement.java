/*
 * Where session replay is enabled: unknown, off, web only, mobile only, or both. Each enablement
 * string equals its constant's name.
 */
package com.pririmex.dxa.internal.api.wafar;

import androidx.annotation.Keep;

@Keep
public enum SREnablement {
    SR_UNKNOWN("SR_UNKNOWN"),
    SR_DISABLED("SR_DISABLED"),
    SR_ENABLED_FOR_WEB_ONLY("SR_ENABLED_FOR_WEB_ONLY"),
    SR_ENABLED_FOR_MOBILE_ONLY("SR_ENABLED_FOR_MOBILE_ONLY"),
    SR_ENABLED_FOR_WEB_AND_MOBILE("SR_ENABLED_FOR_WEB_AND_MOBILE");

    private final String enablement;

    SREnablement(String enablement) {
        this.enablement = enablement;
    }

    public final String getEnablement() {
        return enablement;
    }
}
