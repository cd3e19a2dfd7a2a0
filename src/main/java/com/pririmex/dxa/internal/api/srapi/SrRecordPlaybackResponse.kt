/*
 * Holds a single SrResponseStatus; as a data class, instances compare by that status.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrRecordPlaybackResponse(
    val status: SrResponseStatus,
)
