/*
 * Window modes for session replay, serialized as "Regular" or "Multi-Window"; getValueName returns
 * the same text, including the hyphen that the constant name lacks.
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum SrWindowMode {
    @SerializedName("Regular")
    REGULAR("Regular"),
    @SerializedName("Multi-Window")
    MULTI_WINDOW("Multi-Window");

    private final String valueName;

    SrWindowMode(String valueName) {
        this.valueName = valueName;
    }

    public final String getValueName() {
        return valueName;
    }
}
