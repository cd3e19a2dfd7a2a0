/*
 * Holds no-argument callbacks that MemoryTrimListener runs when the app's UI is hidden.
 */
package app.device

import android.app.Application

internal class CallbackRegistry(application: Application) {
    val callbacks = arrayListOf<() -> Unit>()

    init {
        application.registerComponentCallbacks(MemoryTrimListener(this))
    }
}
