package app.activity

import android.app.Activity
import app.device.ActivityWatcher

/**
 * Makes an ActivityWatcher that calls the given listener whenever the current activity changes.
 */
internal typealias SessionCallbackFactory = ((Activity?) -> Unit) -> ActivityWatcher
