/*
 * Mirrors the resumed activity into an ActivityWatcher. Resume stores a weak reference and passes
 * the activity to the watcher's listener, while pause clears the reference and passes null. Other
 * lifecycle events are ignored.
 */
package app.device

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal class ActivityTracker(val watcher: ActivityWatcher) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(resumedActivity: Activity) {
        // A weak reference lets the activity be garbage collected even while the watcher still
        // points at it.
        watcher.activity = WeakReference(resumedActivity)
        watcher.listener?.invoke(resumedActivity)
    }

    override fun onActivityPaused(activity: Activity) {
        watcher.activity = null
        watcher.listener?.invoke(null)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
