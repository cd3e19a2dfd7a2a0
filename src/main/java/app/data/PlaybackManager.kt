/*
 * Buffers timeline events per session in a shared registry and manages chunk files named
 * session-chunk.mp4 under the cache's pririmex/playback folder. Appends lock the registry object
 * itself.
 */
package app.data

import app.dxa.log.DxaLogger
import app.model.TimelineEvent
import com.pririmex.dxa.LogTag
import java.io.File
import push.ChunkListener

internal class PlaybackManager(
        val playbackStorage: PlaybackStorage,
        val timelineBuffer: Registry) {

    val chunkListeners = mutableListOf<ChunkListener>()

    var maxPlaybackFiles = 180

    fun recordEvent(sessionId: String, event: TimelineEvent) {
        // Locking makes the lookup-then-insert atomic, so concurrent first events for a session
        // cannot each create a list and drop one.
        synchronized(timelineBuffer) {
            val events = timelineBuffer.map[sessionId]
            if (events == null) {
                timelineBuffer.map[sessionId] = mutableListOf(event)
            } else {
                events.add(event)
            }
        }
    }

    fun createPlaybackFile(sessionId: String, chunkNumber: Int?): File? {

        // refuse to create a new file once the playback directory holds too many
        val root = File(playbackStorage.cachePath + "/pririmex/playback/")
        // Counts every entry in the folder, not only this session's files; a listing that returns
        // null counts as zero.
        val size = if (root.exists()) root.listFiles()
                ?.map { FileHandle(File(it.absolutePath)) }
                ?.size ?: 0 else 0
        // With the default 180, a folder holding 180 entries refuses the 181st file.
        if (size >= maxPlaybackFiles) {
            DxaLogger.logError(LogTag.PLAYBACK, "Max number of playback files reached. Aborting saving a new one.")
            return null
        }

        val rootDir = File(playbackStorage.cachePath + "/pririmex/playback/")
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }

        // A null chunkNumber yields a name ending in -null.mp4; an existing file is emptied by
        // delete-and-recreate, while a new name is returned uncreated.
        val chunk = File(rootDir, "$sessionId-$chunkNumber.mp4")
        if (chunk.exists()) {
            chunk.delete()
            chunk.createNewFile()
        }

        return chunk
    }

    fun deleteChunk(sessionId: String, chunkNumber: Int) {
        // Only the file goes: the chunk took its own events when it was cut, and events buffered
        // since then belong to the next chunk.
        val rootDir = File(playbackStorage.cachePath + "/pririmex/playback/")
        if (rootDir.exists()) {
            val chunk = File(rootDir, "$sessionId-$chunkNumber.mp4")
            chunk.delete()
        }
    }
}
