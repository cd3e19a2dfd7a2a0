/*
 * One timeline entry: the event type, its time, optional details and a chunk number.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class SrTimelineEvent(
    val type: SrEventName,

    @SerializedName("timestamp")
    val timestampInMilliseconds: Long,

    val eventDetails: SrEventDetails?,
    val chunkNumber: Number
)
