/*
 * Names of session replay event types. Each constant's Gson name and its valueName hold the same
 * text, so the JSON output and getValueName agree.
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum SrEventName {
    @SerializedName("ChunkEndMarker")
    CHUNK_END_MARKER("ChunkEndMarker"),
    @SerializedName("SessionStartMarker")
    SESSION_START_MARKER("SessionStartMarker"),
    @SerializedName("SignalCaptured")
    SIGNAL_CAPTURED("SignalCaptured"),
    @SerializedName("WindowDimensions")
    WINDOW_DIMENSIONS("WindowDimensions"),
    @SerializedName("UserInteraction")
    USER_INTERACTION("UserInteraction"),
    @SerializedName("MetadataCaptured")
    METADATA_CAPTURED("MetadataCaptured");

    /**
     * Returned unchanged by getValueName; keep it equal to the constant's SerializedName when
     * editing.
     */
    private final String valueName;

    SrEventName(String valueName) {
        this.valueName = valueName;
    }

    public final String getValueName() {
        return valueName;
    }
}
