/*
 * Runs the phone-only session lifecycle through the `state` field. startSession holds startMutex,
 * rejects calls unless the state is IdleState, sets Starting and runs SessionStartLambda on
 * ioDispatcher. handleConfiguration creates the remote session. On StartSuccess it sets the state
 * to Active, connects a ChunkListener between chunkPusher and the writer's DAO, configures the
 * writer and launches recording. stopSession and endSession stop the writer, flush its last chunk,
 * finish pushing, close the remote session and return the state to Idle.
 */
package app.session

import app.activity.DxaConfiguration
import app.device.CallbackRegistry
import app.dxa.log.DxaLogger
import push.ChunkListener
import app.push.ChunkPusher
import com.pririmex.dxa.LogTag
import com.pririmex.dxa.SessionStartResult
import com.pririmex.dxa.SessionStopResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import playback.PlaybackConfiguration
import playback.StartSessionLambda
import playback.VideoChunkWriter

/**
 * Moves `state` from Idle to Starting on start, to Active once the remote session exists, and back
 * to Idle on failure or close.
 */
internal class SessionController(
    val remoteSessionManager: RemoteSessionRepository,
    val dataCollector: VideoChunkWriter,
    private val chunkPusher: ChunkPusher,
    val appStateObserver: CallbackRegistry,
    private val deviceDetector: DeviceTypeDetector,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Written by startSession, handleConfiguration and endSession. startSession proceeds only from
     * IdleState, so a second call during Starting or Active returns AlreadyStarted.
     */
    var state: SessionState = IdleState

    /**
     * Concurrent startSession calls queue on this lock, and concurrent stopSession calls queue on
     * stopMutex, which is a separate lock.
     */
    private val startMutex = Mutex()
    private val stopMutex = Mutex()

    /**
     * stopSession removes this exact instance from the callback list, so the same object must be
     * the one that was registered; invoking it launches stopSession on Dispatchers.IO.
     */
    val stopListener: () -> Unit = StopSessionLauncher(this)

    suspend fun startSession(): SessionStartResult = startMutex.withLock {
        // Only PHONE goes on; any other type is logged and returns UnsupportedDevice without
        // changing state.
        when (val deviceType = deviceDetector.detectDeviceType()) {
            DeviceType.PHONE -> {
                if (state !is IdleState) return@withLock SessionStartResult.AlreadyStarted
                state = SessionStateStarting
                // The start work runs on ioDispatcher while startMutex is still held, so a second
                // startSession waits for it to finish.
                withContext(ioDispatcher) { SessionStartLambda(this@SessionController).start() }
            }

            else -> {
                DxaLogger.logError(
                    LogTag.LIFECYCLE, "Device is not supported.", additionalInfo = mapOf(
                        "deviceType" to deviceType.name
                    )
                )
                SessionStartResult.UnsupportedDevice
            }
        }
    }

    suspend fun stopSession(): SessionStopResult = stopMutex.withLock {
        // Locks on the list object itself, so other code touching these callbacks must synchronize
        // on the same list.
        synchronized(appStateObserver.callbacks) {
            appStateObserver.callbacks.remove(stopListener)
        }
        // Paused and Active both finish through SessionResumeLambda with the stored session info.
        when (val s = state) {
            is IdleState, is SessionStateStarting -> SessionStopResult.NotStarted
            is PlaybackStatePaused -> withContext(ioDispatcher) { SessionResumeLambda(this@SessionController, s.sessionInfo).end() }

            is PlaybackStateActive -> withContext(ioDispatcher) { SessionResumeLambda(this@SessionController, s.sessionInfo).end() }
        }
    }

    internal suspend fun handleConfiguration(
        dxaConfiguration: DxaConfiguration,
        configSuccess: ConfigSuccess,
    ): ResultWrapper {
        // The caller always gets this result back unchanged, whether creation succeeded or not.
        val remoteResult = remoteSessionManager.createSession(configSuccess.srConfiguration)

        // Any result other than StartSuccess puts the state back to IdleState.
        when (remoteResult) {
            is StartSuccess -> {
                // This single PlaybackConfiguration is shared by the Active state, the writer and
                // StartSessionLambda.
                val chunkConfig = PlaybackConfiguration()
                val startedSession = remoteResult.sessionInfo
                // A new session starts Active: its writer records from the start.
                state = PlaybackStateActive(
                    playbackConfig = chunkConfig,
                    dxaConfiguration = dxaConfiguration,
                    sessionInfo = startedSession
                )
                DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Pusher starts pushing", emptyMap())
                // The same listener is kept on chunkPusher and appended to the DAO's
                // chunkListeners; each successful start appends another entry.
                val chunkListener = ChunkListener(chunkPusher)
                chunkPusher.chunkListener = chunkListener
                dataCollector.sessionDataDao.chunkListeners.add(chunkListener)

                val sessionId = startedSession.sessionId
                // endSession clears this callback back to null.
                dataCollector.onSaveComplete = ListenerReleaseLambda(this)
                dataCollector.chunkConfig = chunkConfig
                // Fixed writer settings: chunkLength 20 and maxPlaybackFiles 180, in
                // VideoChunkWriter's own units.
                dataCollector.chunkLength = 20
                dataCollector.sessionDataDao.maxPlaybackFiles = 180
                // Two separate converters are requested, one for the masked field and one for the
                // unmasked field.
                dataCollector.videoConverter = dataCollector.provideVideoConverter()
                dataCollector.unmaskedVideoConverter = dataCollector.provideVideoConverter()
                // Recording is launched in a new scope on the writer's defaultDispatcher, not in
                // the caller's scope, so handleConfiguration returns without waiting for it.
                CoroutineScope(dataCollector.defaultDispatcher).launch {
                    StartSessionLambda(
                        recorder = dataCollector,
                        sessionId = sessionId,
                        dxaConfiguration = dxaConfiguration,
                        config = chunkConfig
                    )(this)
                }
            }

            else -> state = IdleState
        }

        return remoteResult
    }


    suspend fun endSession(sessionInfo: SessionInfo): SessionStopResult {
        // Stop recording immediately
        dataCollector.activityTracker.stop()
        dataCollector.activityTracker.onEventCallback = null
        dataCollector.onSaveComplete = null
        dataCollector.frameRecorder.mode = 1
        // The pending save job is cancelled first, then saveChunk writes the current chunkCounter
        // before the counters and sessionId are reset for the next session.
        dataCollector.saveJob?.cancel()
        dataCollector.saveChunk(dataCollector.chunkCounter)
        dataCollector.sessionId = "no_session_id"
        dataCollector.chunkCounter = 0
        dataCollector.pendingFrames = 0
        chunkPusher.finishPushing()

        // The remote close comes after pushing is finished; state becomes IdleState whatever the
        // close returns.
        val stopResult = remoteSessionManager.closeSession(sessionInfo)
        state = IdleState
        return stopResult.toResult()
    }
}
