/*
 * Outcomes a session replay request can report; each status string equals its constant name, e.g.
 * THROTTLED maps to "THROTTLED".
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

/**
 * This is the status for a request
 */
@Keep
public enum SrResponseStatus {
    SUCCESS("SUCCESS"),
    THROTTLED("THROTTLED"),
    ERROR("ERROR");

    private final String status;

    SrResponseStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return status;
    }
}
