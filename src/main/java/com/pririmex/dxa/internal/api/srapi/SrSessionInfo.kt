/*
 * Holds session ID, start time, creation data center and test flag; Gson reads the JSON key
 * sessionStartTime into sessionStartTimeISO.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class SrSessionInfo(
    val sessionId: String,
    @SerializedName("sessionStartTime") val sessionStartTimeISO: String,
    val creationDataCenter: String,
    val isTestSession: Boolean,
)
