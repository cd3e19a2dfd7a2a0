package app.device

import android.app.Activity
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * Keeps track of the current activity which is visible to the user and will call [listener] with the
 * new activity every time it changes.
 */
internal class ActivityWatcher(activity: Activity, val listener: ((Activity?) -> Unit)?) {
    var activity: WeakReference<Activity>? = null

    /**
     * Until the first lifecycle event, the constructor's activity counts as current, and the
     * listener is not called for it.
     */
    init {
        val tracker = ActivityTracker(this)
        activity.application.registerActivityLifecycleCallbacks(tracker)
        this.activity = WeakReference(activity)
    }

    /** Lets a property read and set the current activity through this watcher. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Activity? = activity?.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Activity?) {
        activity = value?.let { WeakReference(it) }
        listener?.invoke(value)
    }
}
