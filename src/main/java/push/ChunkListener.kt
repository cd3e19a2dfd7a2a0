package push

import app.push.ChunkPusher

/**
 * Registered in PlaybackManager.chunkListeners while a session runs; each saved chunk is handed to
 * its uploader.
 */
internal class ChunkListener(val uploader: ChunkPusher)
