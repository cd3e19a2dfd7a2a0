package push

import app.push.ChunkPusher

/**
 * Registered in PlaybackManager.chunks while a session runs; each saved chunk is handed to its
 * uploader.
 */
internal class ChunkListener(val uploader: ChunkPusher)
