package app.data

import android.app.Application

internal class PlaybackStorage(application: Application) {
    /**
     * Resolved once; playback files live under its pririmex/playback subfolder.
     */
    val cachePath: String = application.cacheDir.absolutePath
}
