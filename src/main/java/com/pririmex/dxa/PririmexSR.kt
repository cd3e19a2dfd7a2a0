/*
 * Exposes the session-replay lifecycle as a process-wide singleton. initializeProject checks the
 * ids, stores shared preferences, gets one cached RecordingModule, publishes its services into
 * DxaGlobals and builds a SessionController from them. Start and stop go to that controller, and
 * their callback variants launch on the IO dispatcher. Pause and resume change the frame recorder
 * and the detectors directly, then swap the controller state. Each lifecycle call checks
 * isInitiated first, because orchestrator is a lateinit property that only initializeProject
 * assigns.
 */
package com.pririmex.dxa

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import activity.DataRelay
import app.activity.RecordingModule
import app.device.PreferencesHolder
import app.dxa.log.DxaGlobals
import app.dxa.log.DxaLogger
import app.dxa.log.ProjectData
import app.push.ChunkPusher
import app.session.IdleState
import app.session.PlaybackStateActive
import app.session.PlaybackStatePaused
import app.session.RemoteSessionRepository
import app.session.SessionController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Core session-replay facade.
 */
@Suppress("TooManyFunctions", "TooGenericExceptionCaught")
@Keep
class PririmexSR(
    /**
     * Factory function that produces a RecordingModule.
     */
    private val getDependencyProvider: (Activity, String, String) -> RecordingModule,
) {
    @Keep
    companion object {
        /**
         * Lazily created singleton instance.
         */
        @Volatile
        private var instance: PririmexSR? = null

        /**
         * Cached dependency provider shared by all instances.
         */
        @Volatile
        private var dependencyProvider: RecordingModule? = null

        /**
         * Returns the singleton, creating it lazily with thread-safe double-checked locking.
         */
        fun instance(): PririmexSR {
            // The first null check skips locking once the instance exists. The second check inside
            // the lock stops two threads that both saw null from each building an instance.
            return instance ?: synchronized(this) {
                // The new instance gets the companion's getDependencyProvider as its factory, so
                // every instance obtained here shares the one cached RecordingModule.
                instance ?: PririmexSR(::getDependencyProvider).also { instance = it }
            }
        }

        /**
         * Clears the cached singleton instance.
         */
        @Suppress("unused")
        internal fun reset() {
            // Only the facade is cleared. dependencyProvider stays cached, so the next instance()
            // reuses the same RecordingModule.
            instance = null
        }

        

        
        /**
         * Only the first call's arguments build the module. Later calls return the cached one and
         * ignore theirs, so a later call with projectId "B" after "A" still gets the module built
         * for "A".
         */
        internal fun getDependencyProvider(activity: Activity, brandId: String, projectId: String): RecordingModule {
            // Double-Checked Locking (DCL) pattern:
            // we check for initialization twice to avoid synchronizing
            // every time but only when the variable is potentially uninitialized.
            return dependencyProvider ?: synchronized(this) {
                dependencyProvider ?: RecordingModule(
                    activity,
                    brandId,
                    projectId
                ).also {
                    dependencyProvider = it
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Orchestration state
    // ----------------------------------------------------------------------

    internal lateinit var orchestrator: SessionController
    /**
     * Set only at the end of a successful initializeProject and never cleared here. Every
     * lifecycle method checks it before touching orchestrator.
     */
    var isInitiated: Boolean = false
        private set
    /**
     * The isInitialized check comes first, so reading this before initializeProject returns false
     * instead of throwing UninitializedPropertyAccessException.
     */
    val hasActiveSession: Boolean
        get() = ::orchestrator.isInitialized && orchestrator.state !is IdleState

    /**
     * Defaults to no tags. The setter pushes the set into the shared DxaLogger before storing it,
     * so the filter applies to all logging.
     */
    var allowedLoggingTags: Set<LogTag> = setOf()
        set(value) {
            DxaLogger.enabledTags = value
            field = value
        }

    /**
     * Adds a listener to DXA log events.
     */
    fun addLogListener(listener: PririmexLogListener ) {
        // Listeners go into DxaLogger's shared list, so they receive events from every caller, not
        // just this instance.
        DxaLogger.listeners.getLoggers().add(listener)
    }
    /**
     * Removes a previously registered listener.
     */
    fun removeLogListener(listener: PririmexLogListener) {
        DxaLogger.listeners.getLoggers().remove(listener)
    }

    // ----------------------------------------------------------------------
    // Lifecycle API – initialize, start/stop/pause/resume
    // ----------------------------------------------------------------------

    /**
     * Public bootstrap entry.
     *
     */
    fun initializeProject(
        activity: Activity,
        brandId: String,
        projectId: String
    ): InitializationResult {

        // Only empty strings are rejected; whitespace-only ids such as " " pass this check.
        if (brandId == "" || projectId == "") {
            DxaLogger.logIfEnabled(
                LogTag.LIFECYCLE,
                "Can't initialize. Both brandId and projectId are required.",
                emptyMap()
            )
            return InitializationResult.ParamsRequired
        }
        // While a session is not idle, the existing orchestrator is kept. Once it is idle, calling
        // again replaces it.
        if (hasActiveSession) {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Can't initialize. Session already running.", emptyMap())
            return InitializationResult.SessionAlreadyRunning
        }
        activity.application.apply {

            // Uses the Application context, so the stored preferences object is not tied to this
            // activity's lifetime.
            PreferencesHolder.sharedPreferences =
                getSharedPreferences(
                    "SharedPrefs",
                    Context.MODE_PRIVATE
                )
        }

        // Goes through the constructor factory, which for instance() returns the cached module.
        val deps = getDependencyProvider(
            activity,
            brandId,
            projectId
        )
        // These globals are overwritten on every successful initialization, so the last call's ids
        // and services win.
        DxaGlobals.logService = deps.apiClient
        DxaGlobals.networkInfo = deps.networkMonitor
        DxaGlobals.projectData = ProjectData(
            projectId,
            brandId,

            )
        DxaGlobals.sdkInfo = deps.buildConfig
        // A new pusher and controller are built on each successful call, both doing their work on
        // Dispatchers.IO.
        val pusher = ChunkPusher(
            deps.apiClient,
            deps.storage,
            deps.networkMonitor,
            Dispatchers.IO
        )

        val remoteSessionRepository = RemoteSessionRepository(deps.apiClient)
        orchestrator = SessionController(
            remoteSessionRepository,
            deps.recordingController,
            pusher,
            deps.appStateObserver,
            deps.deviceTypeDetector,
            Dispatchers.IO
        )

        // Set only after every object above is built. If a constructor throws, isInitiated stays
        // false and later calls return NotInitialized.
        this.isInitiated = true
        DxaLogger.logIfEnabled(
            LogTag.LIFECYCLE,
            "DXA initialization success",
            mapOf(
                "projectId" to projectId
            )
        )
        return InitializationResult.Success
    }

    /**
     * Returns NotInitialized without touching orchestrator. Otherwise the controller decides the
     * result.
     */
    suspend fun startRecording(): SessionStartResult {

        if (!isInitiated) {
            return SessionStartResult.NotInitialized
        }
        return orchestrator.startSession()
    }

    suspend fun stopRecording(): SessionStopResult {
        if (!isInitiated) {
            return SessionStopResult.NotInitialized
        }
        return orchestrator.stopSession()
    }

    fun startRecording(callback: (SessionStartResult) -> Unit) {
        // Each call creates a fresh scope that nothing cancels. The callback runs on an IO thread,
        // so UI callers must switch threads themselves.
        CoroutineScope(Dispatchers.IO).launch { callback(startRecording()) }
    }

    fun stopRecording(callback: (SessionStopResult) -> Unit){
        CoroutineScope(Dispatchers.IO).launch { callback(stopRecording()) }
    }

    /**
     * Not suspending: runs synchronously on the caller's thread and changes the recorder state
     * directly rather than through SessionController.
     */
    fun pauseRecording(): SessionPauseResult {
        if (!isInitiated) {
            return SessionPauseResult.NotInitialized
        }

        when {
            // A paused state is reported as AlreadyPaused with no side effects. Any state that is
            // neither paused nor active counts as NotStarted.
            orchestrator.state is PlaybackStatePaused -> {
                return SessionPauseResult.AlreadyPaused
            }

            orchestrator.state is PlaybackStateActive -> {
                // The recorder mode and the detectors are paused before the state is swapped.
                // Resume reverses the same steps.
                orchestrator.dataCollector.frameRecorder.mode = 3
                orchestrator.dataCollector.activityTracker
                    .detectors.forEach { it.pause() }

                orchestrator.apply {
                    // The paused state is derived from the current active state rather than built
                    // fresh.
                    state = state.toPausedState()
                }
                DxaLogger.logIfEnabled(
                    LogTag.LIFECYCLE,
                    "Successfully paused the session.",
                    emptyMap()
                )
                return SessionPauseResult.Success
            }
            else -> {
                return SessionPauseResult.NotStarted
            }
        }
    }



    fun resumeRecording(): SessionResumeResult {

        if (!isInitiated) {
            return SessionResumeResult.NotInitialized
        }
        when {
            // Resuming is allowed only from the paused state. Active gives NotPaused, and any
            // other state gives NotStarted.
            orchestrator.state is PlaybackStatePaused -> {
                orchestrator.run {
                    // change recording state to resume
                    dataCollector.apply {
                        frameRecorder.mode = 2
                        // With no event callback the detectors stay paused, yet the state below
                        // still becomes active. Each detector gets its own DataRelay wrapping the
                        // same callback.
                        activityTracker.onEventCallback?.let { eventCallback ->
                            activityTracker.detectors.forEach {
                                it.resume(DataRelay(eventCallback))
                            }
                        }
                    }

                    // update orchestrator state
                    state = state.toActiveState()
                }

                DxaLogger.logIfEnabled(
                    LogTag.LIFECYCLE,
                    "Successfully resumed the session.",
                    emptyMap()
                )
                return SessionResumeResult.Success
            }
            orchestrator.state is PlaybackStateActive -> {
                return SessionResumeResult.NotPaused
            }
            else -> {
                return SessionResumeResult.NotStarted
            }
        }
    }

    /**
     * A null error is passed to the observers unchanged.
     */
    fun logError(error: String? = null) {
        //Make sure sdk is initialised before logging the error
        if (!isInitiated) {
            DxaLogger.logError(
                LogTag.SIGNAL,
                "Can't record any events. Not initialized."

            )

            return
        }

        // A paused session is rejected here too, so errors logged while paused are dropped.
        if (orchestrator.state !is PlaybackStateActive) {
            // errors are only recorded during an active session
            DxaLogger.logError(
                LogTag.SIGNAL,
                "Can't record error without starting the session first"
            )
            return
        }
        // Record error
        val errorListener = orchestrator.dataCollector.activityTracker.errorListener
            ?: return
        // The time is read once, so every observer gets the same timestamp for this error.
        val currentTimeMillis = System.currentTimeMillis()
        errorListener.observers.forEach { it(currentTimeMillis, error) }
    }


}
