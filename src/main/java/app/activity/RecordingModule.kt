/*
 * Builds the whole recording object graph for one Activity when the module is constructed. Every
 * dependency is created eagerly as a property initializer, so declaration order matters: each
 * property can only use properties declared above it, for example maskingSession needs
 * shadowHolder, which in turn needs scheduler and shadowRenderer. Window size, masking, activity
 * tracking and device info all feed into the VideoChunkWriter, which writes its results through
 * the PlaybackManager. No methods are defined here, so other code shares state only by reading
 * these properties.
 */
package app.activity

import activity.ActivityTracker
import android.app.Activity
import app.data.PlaybackManager
import app.data.PlaybackStorage
import app.data.Registry
import app.device.ActivityWatcher
import app.device.AppBuildConfig
import app.device.CallbackRegistry
import app.device.NetworkMonitor
import app.device.WindowSizeProvider
import app.device2.DeviceInfoProvider
import app.frame.MaskingSession
import app.layout.VideoExporter
import app.net.SessionReplayClient
import app.session.DeviceTypeDetector
import app.window.WindowSizeTracker
import buffer.Scheduler
import kotlinx.coroutines.Dispatchers
import playback.CoordinateMapper
import playback.VideoChunkWriter
import ratio.ShadowRenderer
import ui.holder.ShadowHolder
import ui.mask.MaskAppearance

class RecordingModule(
    activity: Activity,
    brandId: String,
    projectId: String
) {
    // ===== Core infrastructure =====
    val buildConfig = AppBuildConfig()
    private val resources = activity.resources
    private val windowManager = activity.windowManager

    // ===== UI / masking =====
    private val windowSizeProvider = WindowSizeProvider(
        resources = resources,
        windowManager = windowManager
    )

    /**
     * Each call builds a new ActivityWatcher with no listener, and MaskingSession receives this
     * factory rather than a ready-made watcher.
     */
    private val activityWatcherFactory = {
        ActivityWatcher(activity, null)
    }

    /**
     * Takes the listener that each new watcher is given, so ActivityTracker can plug in its own
     * callback.
     */
    private val listenerWatcherFactory = { listener: (Activity?) -> Unit ->
        ActivityWatcher(activity, listener)
    }

    private val activityUtilsFactory = {
        ActivityWatcher(activity, null)
    }

    private val scheduler = Scheduler()
    private val maskAppearance = MaskAppearance(windowSizeProvider)
    private val shadowRenderer = ShadowRenderer(maskAppearance)
    private val shadowHolder = ShadowHolder(scheduler, shadowRenderer)
    /**
     * Comes last in the masking chain because it needs shadowHolder and windowSizeProvider from
     * above, and it is later used as the frameRecorder of the recording controller.
     */
    private val maskingSession = MaskingSession(
        shadowHolder,
        windowSizeProvider,
        activityWatcherFactory
    )

    /**
     * Receives the factory that takes a listener, while WindowSizeTracker on the next line
     * receives one that builds watchers without a listener.
     */
    private val activityTracker = ActivityTracker(listenerWatcherFactory)
    private val windowSizeTracker = WindowSizeTracker(activityUtilsFactory)

    // ===== Device / storage =====
    private val deviceInfoProvider = DeviceInfoProvider(
        application = activity.application,
        buildConfig = buildConfig
    )

    /**
     * This same instance is passed to recordingController and exposed within the module.
     */
    internal val storage = PlaybackManager(
        playbackStorage = PlaybackStorage(activity.application),
        timelineBuffer = Registry()
    )

    internal val networkMonitor = NetworkMonitor(activity.application)
    internal val appStateObserver = CallbackRegistry(activity.application)

    val deviceTypeDetector = DeviceTypeDetector(activity.resources)

    // ===== Recording controller =====
    internal val recordingController = VideoChunkWriter(
        frameRecorder = maskingSession,
        activityTracker = activityTracker,
        windowDimensionsDetector = windowSizeTracker,
        metadataDetector = deviceInfoProvider,
        coordinateMapper = CoordinateMapper(),
        sessionDataDao = storage,
        provideVideoConverter = { VideoExporter() },
        mainThreadDispatcher = Dispatchers.Main,
        videoDispatcher = Dispatchers.IO.limitedParallelism(1),
        defaultDispatcher = Dispatchers.Default
    )

    /**
     * Shares buildConfig with deviceInfoProvider, so both read the same AppBuildConfig
     * instance.
     */
    val apiClient = SessionReplayClient(brandId, projectId, buildConfig)
}
