/*
 * Turns a session's recorded frames into a numbered video chunk and hands it, with the session's
 * buffered timeline events, to every registered chunk listener for upload. saveChunk encodes the
 * masked frames and, if present, the unmasked ones, then looks for "<sessionId>-<chunk>.mp4" in
 * the playback cache directory, drains the event buffer and launches one upload coroutine per
 * listener. Every failure path calls onSaveComplete before returning.
 */
package playback

import activity.ActivityTracker
import com.pririmex.dxa.LogTag
import app.data.ChunkData
import app.data.PlaybackManager
import app.device2.DeviceInfoProvider
import app.frame.MaskingSession
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import app.dxa.log.DxaLogger
import app.model.TimelineEvent
import app.activity.VideoConverterProviderReference
import app.layout.ScalingMetadata
import app.layout.VideoExporter
import app.window.WindowSizeTracker
import app.push.PushChunkLambda

internal class VideoChunkWriter(
    val frameRecorder: MaskingSession,
    val activityTracker: ActivityTracker,
    val windowDimensionsDetector: WindowSizeTracker,
    val metadataDetector: DeviceInfoProvider,
    val coordinateMapper: CoordinateMapper,
    val sessionDataDao: PlaybackManager,
    val provideVideoConverter: VideoConverterProviderReference,
    val mainThreadDispatcher: MainCoroutineDispatcher,
    val videoDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher
) {

    var chunkLength: Int = 20
    var chunkCounter: Int = 0
    // variables for video creation
    lateinit var videoConverter: VideoExporter
    lateinit var unmaskedVideoConverter: VideoExporter
    var scalingMetadata: ScalingMetadata? = null

    var pendingFrames = 0
    var saveJob: Job? = null
    var onSaveComplete: (() -> Unit)? = null

    /**
     * The value "no_session_id" marks that no session is running; saveChunk refuses to save while
     * it is set.
     */
    var sessionId: String = "no_session_id"
    var chunkConfig = PlaybackConfiguration()

    /**
     * videoConverter and unmaskedVideoConverter must be assigned before this runs, since they are
     * lateinit.
     */
    fun saveChunk(chunkNumber: Int) {
        var videoSuccess = false
        if (sessionId == "no_session_id") {
            DxaLogger.logError(
                LogTag.PLAYBACK,
                "Failed to save the playback file due to no session running."
            )
            onSaveComplete?.invoke()
            return
        }
        // videoSuccess stays false when there are no masked frames, so the chunk fails below even
        // if unmasked frames were encoded.
        if (videoConverter.frames.isNotEmpty()) {
            val file = sessionDataDao.createPlaybackFile(sessionId, chunkNumber) ?: run {
                onSaveComplete?.invoke()
                return
            }
            videoSuccess = videoConverter.encodeVideo(chunkConfig.fps, file)
        }

        if (unmaskedVideoConverter.frames.isNotEmpty()) {
            val unmaskedFile =
                sessionDataDao.createPlaybackFile("unmasked-$sessionId", chunkNumber)
            // The unmasked encoding result is not checked, and a null file skips that encoding.
            unmaskedFile?.let { unmaskedVideoConverter.encodeVideo(chunkConfig.fps, it) }
        }

        if (!videoSuccess) {
            DxaLogger.logError(LogTag.PLAYBACK, "Video creation failed due to unknown reason.")
            onSaveComplete?.invoke()
            return
        } else {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Video file created", mapOf("chunkNumber" to chunkNumber.toString()))
        }

        // One timestamp is taken for the chunk and shared by every ChunkData built below.
        val currentTime = System.currentTimeMillis()
        val playbackStorage = sessionDataDao.playbackStorage
        // The upload file is located again by path here rather than taken from createPlaybackFile.
        val location = playbackStorage.cachePath + "/pririmex/playback/"

        val pathLocation = File(location)

        val absolutePath: String = pathLocation.absolutePath
        if (!pathLocation.exists()) {
            pathLocation.mkdirs()
        }
        // For example, session "abc" and chunk 3 give
        // "<cachePath>/pririmex/playback/abc-3.mp4".
        val fileName = "$sessionId-$chunkNumber.mp4"
        val cacheFilePath = "$absolutePath/$fileName"

        val file: File? = File(cacheFilePath).takeIf { it.exists() }

        // Checked before the events are drained, so on this path they stay for the next chunk.
        if (file == null) {
            DxaLogger.logError(
                LogTag.PLAYBACK,
                "Received Chunk Ready Notification while there were no files in the storage."
            )
            onSaveComplete?.invoke()
            return
        }

        // take a copy of the session's buffered events and empty the buffer
        val timelineBuffer = sessionDataDao.timelineBuffer
        // Copying and clearing inside the lock makes the drain atomic with respect to any other
        // code locking timelineBuffer; the copy is a new list, so clear does not empty it. For
        // example, three buffered events give a three-item list and an empty buffer.
        val events: List<TimelineEvent> = synchronized(timelineBuffer) {
            val sessionEvents = timelineBuffer.map[sessionId]
            if (sessionEvents != null) {
                val copy = sessionEvents.map { it }
                sessionEvents.clear()
                copy
            } else {
                emptyList()
            }
        }

        // Each entry launches its own upload with an identical ChunkData. pushJob keeps only the
        // latest launch.
        for (listener in sessionDataDao.chunkListeners) {
            val chunkData = ChunkData(sessionId, chunkNumber, events, file, currentTime)
            val uploader = listener.uploader
            // launch returns at once; uploads run on the uploader's ioDispatcher and are not
            // awaited here.
            uploader.pushJob = CoroutineScope(uploader.ioDispatcher).launch {
                PushChunkLambda(uploader, chunkData)()
            }
        }
    }
}
