/*
 * Bundles one session chunk's timeline events with its playback file and end timestamp.
 */
package app.data

import app.model.TimelineEvent
import java.io.File

internal data class ChunkData(
        val sessionId: String,
        val chunkNumber: Int,
        val timeline: List<TimelineEvent>,
        val playbackFile: File,
        val chunkEndTimestampMillis: Long
)
