/*
 * Starts recording for one session. It resets the recorder's session id and counters, wipes the
 * playback cache directory and the timeline buffer, and records a start marker and device
 * metadata. It then launches two coroutines in the given scope: a frame flow that records each new
 * window size, derives the recorder's scalingMetadata from it, and passes frames through
 * MappedFlow and TransformedFlow into FrameCaptureCollector; and a job that installs
 * EventRecordingReference on the activity tracker and starts detection. Event recording needs the
 * scalingMetadata that the frame flow writes.
 */
package playback

import app.activity.DxaConfiguration
import app.dxa.log.DxaLogger
import app.frame.Frame
import app.frame.FrameEmitter
import app.layout.Margin
import app.layout.ScalingMetadata
import app.layout.Size
import app.model.EventType
import app.model.TimelineEvent
import com.pririmex.dxa.LogTag
import java.io.File
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Initializes recording and starts the capture pipeline for a new session:
 * 
 * 1. Clearing storage and old data,
 * 2. Recording initial metadata,
 * 3. Starting frame capture at the configured FPS,
 * 4. Starting event detection.
 * 
 * Frame transformations pipelined:
 * 1. Detect window dimension changes and record them to the event timeline
 * 2. Scale to video resolution
 * 3. Store for video generation
 */
internal class StartSessionLambda(
    private val recorder: VideoChunkWriter,
    private val sessionId: String,
    private val dxaConfiguration: DxaConfiguration,
    private val config: PlaybackConfiguration,
) {
    /**
     * Returns once both coroutines are launched; the frame flow keeps running in the job stored in
     * recorder.saveJob.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        recorder.sessionId = sessionId
        recorder.chunkCounter = 0
        // Both counters restart at zero, so chunk indices and the per-chunk frame count do not
        // carry over from an earlier session.
        recorder.pendingFrames = 0

        val playbackManager = recorder.sessionDataDao
        val playbackDir = File(playbackManager.playbackStorage.cachePath + "/pririmex/playback/")
        if (!playbackDir.exists()) {
            playbackDir.mkdirs()
        }
        // Clear Storage
        playbackDir.deleteRecursively()
        // deleteRecursively removes the directory itself as well, so it is created again, now
        // empty.
        playbackDir.mkdirs()
        // The buffer is cleared while holding its monitor, so this does not interleave with other
        // code that synchronizes on the same buffer object.
        synchronized(playbackManager.timelineBuffer) {
            playbackManager.timelineBuffer.map.clear()
        }

        // The start marker is recorded without a sentinel check, while the metadata below is
        // guarded. Because sessionId was just assigned, that guard fails only when the caller
        // passed the sentinel itself.
        recorder.sessionDataDao.recordEvent(
            recorder.sessionId,
            TimelineEvent(EventType.SESSION_START_MARKER, System.currentTimeMillis(), null),
        )

        // Metadata
        val metadata = recorder.metadataDetector.getDeviceInfo()
        if (recorder.sessionId == "no_session_id") {
            DxaLogger.logError(LogTag.LIFECYCLE, "No session running. Can't record metadata capture: $metadata")
        } else {
            recorder.sessionDataDao.recordEvent(
                recorder.sessionId,
                TimelineEvent(EventType.METADATA_CAPTURED, System.currentTimeMillis(), metadata),
            )
        }

        // Frame Flow
        recorder.saveJob =
            scope.launch {
                val maskingSession = recorder.frameRecorder
                val fps = recorder.chunkConfig.fps
                maskingSession.enabled = true
                maskingSession.mode = 2
                // This is integer division: fps 2 gives 500 ms and fps 3 gives 333 ms. fps must be
                // positive, because zero throws ArithmeticException.
                val frameIntervalMs = (1000 / fps).toLong()

                DxaLogger.logIfEnabled(
                    LogTag.LIFECYCLE,
                    message = "Starting frame flow",
                    properties =
                        mapOf(
                            "fps" to fps.toString(),
                            "maskViews" to maskingSession.enabled.toString(),
                        ),
                )

                // flowOn applies to the operators above it. The emitter runs on the main-thread
                // dispatcher, onStart, onEach and MappedFlow run on the default dispatcher,
                // TransformedFlow runs on the video dispatcher, and the collector runs in the
                // launching coroutine's context.
                flow<Frame>(FrameEmitter(maskingSession, frameIntervalMs))
                    .flowOn(recorder.mainThreadDispatcher)
                    .onStart {
                        // The last size is cleared at every collection start, so the detector
                        // holds no size from before this flow ran.
                        recorder.windowDimensionsDetector.lastWindowSize = null
                    }.onEach { frame ->
                        val dimensions = recorder.windowDimensionsDetector.updateWindowInfo(frame)
                        // scalingMetadata is replaced only in this branch, and invoke never clears
                        // it, so until the first non-null dimensions it keeps whatever value it
                        // had before.
                        if (dimensions != null) {
                            if (recorder.sessionId == "no_session_id") {
                                DxaLogger.logError(
                                    LogTag.LIFECYCLE,
                                    "No session running. Can't record Window Dimension Details.",
                                    additionalInfo = mapOf("windowDetails" to dimensions.toString()),
                                )
                            } else {
                                recorder.sessionDataDao.recordEvent(
                                    recorder.sessionId,
                                    TimelineEvent(
                                        EventType.WINDOW_DIMENSIONS,
                                        System.currentTimeMillis(),
                                        dimensions,
                                    ),
                                )
                            }

                            val windowWidthPx = dimensions.windowWidthPx
                            val windowHeightPx = dimensions.windowHeightPx
                            val videoFrameSize = config.videoResolution

                            val videoWidth = videoFrameSize.width.toFloat()
                            val videoHeight = videoFrameSize.height.toFloat()
                            val windowWidth = windowWidthPx.toFloat()
                            val windowHeight = windowHeightPx.toFloat()

                            // This is a fit that keeps the aspect ratio. With the default 240x480
                            // video and a 1080x1920 window, the factor is min(0.222, 0.25) =
                            // 0.222, which gives a 240x426.67 scaled frame with 0 horizontal and
                            // 53.33 vertical padding.
                            val scaleFactor = min(videoWidth / windowWidth, videoHeight / windowHeight)

                            val scaledWidth = windowWidth * scaleFactor
                            val scaledHeight = windowHeight * scaleFactor

                            val horizontalPadding = videoWidth - scaledWidth
                            val leftMargin = horizontalPadding / 2
                            val verticalPadding = videoHeight - scaledHeight
                            val topMargin = verticalPadding / 2

                            // Each part is truncated on its own. In the example, top and bottom
                            // 26.67 both become 26 and the scaled height becomes 426, so the parts
                            // sum to 478 of the 480 target.
                            recorder.scalingMetadata =
                                ScalingMetadata(
                                    margin =
                                        Margin(
                                            left = leftMargin.toInt(),
                                            top = topMargin.toInt(),
                                            right = (horizontalPadding - leftMargin).toInt(),
                                            bottom = (verticalPadding - topMargin).toInt(),
                                        ),
                                    scaleFactor = scaleFactor,
                                    rawSize = Size(width = windowWidthPx, height = windowHeightPx),
                                    scaledSize = Size(width = scaledWidth.toInt(), height = scaledHeight.toInt()),
                                    targetSize = videoFrameSize,
                                )
                        }
                    }.let {
                        // 1. Scale to video resolution
                        MappedFlow(it, recorder)
                    }.flowOn(recorder.defaultDispatcher)
                    .let {
                        // 2. Store for video generation
                        TransformedFlow(it, recorder)
                    }.flowOn(recorder.videoDispatcher)
                    .collect(FrameCaptureCollector(recorder))
            }

        // Flow to track the timeline events
        scope.launch(recorder.mainThreadDispatcher) {
            val detector = recorder.activityTracker
            // Ensure callback is set up or updated
            detector.onEventCallback = EventRecordingReference(recorder)
            // A null activity is only logged; the callback stays installed and detection is not
            // started below.
            if (detector.stateHolder.activity?.get() == null) {
                DxaLogger.logIfEnabled(LogTag.SIGNAL, "startDetection called when current activity is null", emptyMap())
            }
            // The reference is read a second time, so start runs only if an activity is present at
            // this point.
            detector.stateHolder.activity?.get()?.let { detector.start(it) }
        }
    }
}
