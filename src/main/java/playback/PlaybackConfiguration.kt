package playback

import app.layout.Size

/**
 * Configuration for video chunk recording.
 * 
 * Defines capture and encoding parameters used for video
 * contextual recording.
 */
data class PlaybackConfiguration(
    val fps: Int = 2,
    val secondsPerChunk: Int = 10,
    val videoResolution: Size = Size(240,480),
    val maxRecordMinutes: Int = 30,
)
