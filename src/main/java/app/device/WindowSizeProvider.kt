/*
 * Returns the screen size in pixels, computing it once and reusing the cached value afterwards.
 */
package app.device

import android.content.res.Resources
import android.view.WindowManager
import app.layout.Size

internal class WindowSizeProvider(val resources: Resources, val windowManager: WindowManager?) {
    // Screen size is computed lazily and cached.
    var cachedSize: Size? = null

    fun getScreenSize(): Size {
        val size =
            if (cachedSize == null) {
                // With a WindowManager the current window's bounds are used; otherwise it falls
                // back to the display metrics from resources.
                if (windowManager != null) {
                    Size(
                        windowManager.currentWindowMetrics.bounds.width(),
                        windowManager.currentWindowMetrics.bounds.height(),
                    )
                } else {
                    Size(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
                }
            } else {
                cachedSize!!
            }
        // This runs on every call, but after the first call it only stores the cached value back,
        // so later window changes are not picked up.
        cachedSize = size
        return size
    }
}
