/*
 * Builds gesture detection, frame timing and event observers for the current activity, and tears
 * them down again. The provider's lambda calls start for a non-null activity and stop for null,
 * and currentActivity delegates to the resulting stateHolder. start always calls stop first, so
 * the window callback saved in the old gesture detector is restored before a new one is made.
 */
package activity

import android.app.Activity
import com.pririmex.dxa.LogTag
import errorsignal.ErrorListenerHub
import gesture.FrameTimeTracker
import gesture.GestureDetector2
import dramedor.DeadTapDetector
import dramedor.ErrorTapDetector
import dramedor.RageTapDetector
import app.device.ActivityWatcher
import app.dxa.log.DxaLogger
import app.activity.SessionCallbackFactory
import app.gesture.GestureRecorder

class ActivityTracker internal constructor(currentActivityProvider: SessionCallbackFactory) {
    internal val stateHolder: ActivityWatcher = currentActivityProvider {
        if (it == null) {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Destroying Detector", emptyMap())
            stop()
        } else {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Initialising Detector", mapOf("activityName" to it.componentName.toString()))
            start(it)
        }
    }

    var currentActivity: Activity? by stateHolder

    private var gestureDetector: GestureDetector2? = null
    private var frameTimeTracker: FrameTimeTracker? = null
    /**
     * Replaced only by start when onEventCallback is set; stop stops each entry but leaves the
     * list in place.
     */
    var detectors: List<GestureObserver> = listOf()
    var errorListener: ErrorListenerHub? = null
    var onEventCallback: ((EventData) -> Unit)? = null

    fun stop() {
        detectors.forEach {
            it.stop()
        }
        gestureDetector?.let {
            // Restores the window callback saved in the detector, then clears that saved
            // reference.
            it.activity.window.callback = it.windowCallback
            it.windowCallback = null
        }
        gestureDetector = null
        // A cancelled timer cannot run again, so start builds a new FrameTimeTracker each time.
        frameTimeTracker?.stop()
        frameTimeTracker = null
    }

    /**
     * Observers are created only if onEventCallback is already set. Setting it later has no effect
     * until the next start. A tracker that is already running is stopped first, so the window
     * callback is wrapped only once.
     */
    fun start(activity: Activity) {
        stop()
        val gestureDetector = GestureDetector2(activity).also {
            this.gestureDetector = it
        }
        val frameTimeTracker = FrameTimeTracker(activity).also {
            this.frameTimeTracker = it
        }

        onEventCallback?.let { callback ->
            val errorListener: ErrorListenerHub = ErrorListenerHub()
            val list: List<GestureObserver> = listOf(
                RageTapDetector(
                    gestureDetector,
                    activity.resources.displayMetrics
                ),
                ErrorTapDetector(gestureDetector, errorListener),
                DeadTapDetector(gestureDetector, frameTimeTracker),
                GestureRecorder(gestureDetector)
            )
            this.detectors = list
            this.errorListener = errorListener
            // Each observer gets its own DataRelay, all forwarding to the same callback captured
            // at start.
            list.forEach { it.start(DataRelay(callback)) }
        }
    }
}
