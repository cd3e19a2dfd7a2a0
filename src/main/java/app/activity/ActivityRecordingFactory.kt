package app.activity

import app.device.ActivityWatcher

/**
 * Makes a listener-less ActivityWatcher of the current activity.
 */
internal typealias ActivityRecordingFactory = () -> ActivityWatcher
