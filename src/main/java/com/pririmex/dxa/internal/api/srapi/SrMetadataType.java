/*
 * Kinds of device and app metadata sent with session replay, each serialized by Gson under the
 * string also kept in valueName.
 */
package com.pririmex.dxa.internal.api.srapi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public enum SrMetadataType {
    @SerializedName("SdkVersion")
    SDK_VERSION("SdkVersion"),
    @SerializedName("AppVersion")
    APP_VERSION("AppVersion"),
    @SerializedName("DeviceId")
    DEVICE_ID("DeviceId"),
    @SerializedName("DeviceModel")
    DEVICE_MODEL("DeviceModel"),
    @SerializedName("Platform")
    PLATFORM("Platform"),
    @SerializedName("OperatingSystem")
    OPERATING_SYSTEM("OperatingSystem");

    /**
     * Must stay equal to the SerializedName text so getValueName matches the JSON.
     */
    private final String valueName;

    SrMetadataType(String valueName) {
        this.valueName = valueName;
    }

    public final String getValueName() {
        return valueName;
    }
}
