/*
 * Two outcomes of posting logs, each carrying a status string that matches its capitalized name.
 */
package com.pririmex.dxa.internal.api.log;

import androidx.annotation.Keep;

@Keep
public enum PostLogResponseStatus {
    SUCCESS("Success"),
    FAILURE("Failure");

    private final String status;

    PostLogResponseStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
