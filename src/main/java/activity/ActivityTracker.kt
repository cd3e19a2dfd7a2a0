package activity

import android.app.Activity
import com.pririmex.dxa.LogTag
import error.ErrorListenerHub
import gesture.FrameTimeTracker
import gesture.GestureDetector2
import dramedor.DeadTapDetector
import dramedor.ErrorTapDetector
import dramedor.RageTapDetector
import app.device.ActivityWatcher
import app.dxa.log.DxaLogger
import app.activity.SessionCallbackFactory
import app.gesture.GestureRecorder

class ActivityTracker(currentActivityProvider: SessionCallbackFactory) {
    /**
     * Assigning null tears the detectors down. Assigning an activity builds them for that
     * activity.
     */
    var currentActivity: Activity? by ActivityWatcher(currentActivityProvider.activity) {
        if (it == null) {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Destroying Detector", emptyMap())
            stop()
        } else {
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Initialising Detector", mapOf("activityName" to it.componentName.toString()))
            start(it)
        }
    }

    private var timelineRecorder: GestureDetector2? = null
    private var touchRecorder: FrameTimeTracker? = null
    private var recorders: List<GestureObserver> = listOf()
    private var errorListener: ErrorListenerHub? = null
    var eventCallback: ((EventData) -> Unit)? = null

    fun stop() {
        recorders.forEach {
            it.stop()
        }
        timelineRecorder?.let {
            // Restores the window callback that GestureDetector2 displaced, then clears it so it
            // is not restored twice.
            it.activity.window.callback = it.windowCallback
            it.windowCallback = null
        }
        timelineRecorder = null
        touchRecorder?.stop()
        touchRecorder = null
    }

    /**
     * Observers are created only if eventCallback is already set. Setting it later has no effect
     * until the next start.
     */
    fun start(activity: Activity) {
        val timelineRecorder = GestureDetector2(activity).also {
            this.timelineRecorder = it
        }
        val touchRecorder = FrameTimeTracker(activity).also {
            this.touchRecorder = it
        }

        eventCallback?.let { callback ->
            val errorListener: ErrorListenerHub = ErrorListenerHub()
            val list: List<GestureObserver> = listOf(
                RageTapDetector(
                    timelineRecorder,
                    activity.resources.displayMetrics
                ),
                ErrorTapDetector(timelineRecorder, errorListener),
                DeadTapDetector(timelineRecorder, touchRecorder),
                GestureRecorder(timelineRecorder)
            )
            this.recorders = list
            this.errorListener = errorListener
            // Each observer gets its own relay, and all relays wrap the same callback.
            list.forEach { it.start(DataRelay(callback)) }
        }
    }
}
