/*
 * Wraps one chunk so that invoking the object pushes it through its owner.
 */
package app.push

import app.data.ChunkData

internal class PushChunkLambda(
    private val owner: ChunkPusher,
    private val chunk: ChunkData
) {
    suspend operator fun invoke() {
        owner.pushChunk(chunk)
    }
}
