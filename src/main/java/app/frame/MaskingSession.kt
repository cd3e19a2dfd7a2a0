/*
 * Holds the mutable state shared by the frame loop: the renderer, window size, activity watcher,
 * masking flag, mode and last emitted frame.
 */
package app.frame

import app.activity.ActivityRecordingFactory
import app.device.ActivityWatcher
import app.device.WindowSizeProvider
import ui.holder.ShadowHolder

internal class MaskingSession (
  val maskedViewRenderer: ShadowHolder,
  val windowSizeProvider: WindowSizeProvider,
  currentActivityProvider: ActivityRecordingFactory,
) {
  val activityWatcher: ActivityWatcher = currentActivityProvider()
  var enabled = true
  internal var mode = 1
  internal var frame: Frame? = null
}
