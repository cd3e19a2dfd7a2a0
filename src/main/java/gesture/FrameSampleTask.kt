package gesture

import java.util.TimerTask

/**
 * Hands the current time and the time of the last draw to every observer of the tracker.
 */
internal class FrameSampleTask(private val tracker: FrameTimeTracker) : TimerTask() {
    override fun run() {
        val now = System.currentTimeMillis()
        tracker.sampleObservers.forEach { it(now, tracker.lastDrawTime) }
    }
}
