/*
 * Registered by CallbackRegistry as component callbacks, it reacts only to the UI-hidden trim
 * level. At that level it runs each registered callback in list order while holding the list's
 * lock. Other trim levels, configuration changes and low-memory notices are ignored.
 */
package app.device

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/**
 * Invokes the callbacks of [registry] when the app's UI is hidden.
 */
internal class MemoryTrimListener(val registry: CallbackRegistry) : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onLowMemory() {}

    override fun onTrimMemory(level: Int) {
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                synchronized(registry.callbacks) {
                    for (callback in registry.callbacks) {
                        callback()
                    }
                }
            }
        }
    }
}
