/*
 * Holds brand, project and session IDs with the chunk number, chunk timestamp and playback data
 * version.
 */
package com.pririmex.dxa.internal.api.srapi

import androidx.annotation.Keep

@Keep
internal data class SrChunkInfo(
    val brandDc: String,
    val brandId: String,
    val projectId: String,
    val sessionId: String,
    val chunkNumber: Number,
    val chunkTimestamp: Number,
    val playbackDataVersion: Number,
)
