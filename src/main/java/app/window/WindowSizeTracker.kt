/*
 * Turns each frame's picture size into a window-dimensions event and returns one only when the
 * size differs from the last size seen. lastWindowSize starts null, so the first frame always
 * yields an event. For example, frames of 1080x2400, 1080x2400 and 2400x1080 yield an event, then
 * null, then an event.
 */
package app.window

import android.app.Activity
import app.activity.ActivityRecordingFactory
import app.dxa.log.DxaLogger
import app.frame.Frame
import app.layout.Size
import app.model.WindowDimensionsEventDetails
import app.model.WindowMode
import com.pririmex.dxa.LogTag

/** Tracks window dimensions and multi-window mode changes. */
internal class WindowSizeTracker(currentActivityProvider: ActivityRecordingFactory) {
    private val activityHolder = currentActivityProvider()
    /**
     * Reads through the holder on each size change, so the mode reflects whichever activity it
     * holds at that moment.
     */
    private var currentActivity: Activity? by activityHolder
    var lastWindowSize: Size? = null

    fun updateWindowInfo(frame: Frame): WindowDimensionsEventDetails? {
        val width = frame.picture.width
        val height = frame.picture.height
        val size = Size(width, height)
        if (lastWindowSize == size) return null // size unchanged
        lastWindowSize = size

        // With no current activity, the comparison with true is false, so the mode is reported as
        // REGULAR.
        val isMultiWindowMode = currentActivity?.isInMultiWindowMode == true
        val windowMode = if (isMultiWindowMode) WindowMode.MULTI_WINDOW else WindowMode.REGULAR
        val eventDetails = WindowDimensionsEventDetails(width, height, windowMode)
        DxaLogger.logIfEnabled(LogTag.SIGNAL, "Window Dimensions Set", mapOf("dimensions" to eventDetails.toString()))
        return eventDetails
    }
}
