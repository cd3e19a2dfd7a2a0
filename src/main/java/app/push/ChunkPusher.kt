/*
 * Uploads a stored chunk's timeline and playback file through the API client, then deletes that
 * chunk from the playback manager whatever the outcome. If the network monitor reports no
 * connection, pushChunk returns before the try block, so the chunk is left stored for a later
 * attempt. finishPushing waits on pushJob before it unregisters chunkListener from the manager's
 * listeners, so a push already running can finish while the listener is still registered.
 */
package app.push

import app.model.EventType
import app.model.TimelineEvent
import app.data.ChunkData
import app.data.PlaybackManager
import app.device.NetworkMonitor
import app.dxa.log.DxaLogger
import app.net.ApiException
import app.net.SessionReplayClient as ChunkApi
import com.pririmex.dxa.LogTag
import com.pririmex.dxa.internal.api.srapi.SrResponseStatus
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import push.ChunkListener

/**
 * Uploads completed buffer chunks and preserves unsent chunks when network access is unavailable.
 */
internal class ChunkPusher(
    private val api: ChunkApi,
    val sessionDataDao: PlaybackManager,
    private val networkState: NetworkMonitor,
    val ioDispatcher: CoroutineDispatcher
) {
    var chunkListener: ChunkListener? = null
    var pushJob: Job? = null

    internal suspend fun pushChunk(chunk: ChunkData) {
        if (!networkState.connected) {
            DxaLogger.logIfEnabled(LogTag.NETWORK, "Postponing buffer chunk push, network unavailable", emptyMap())
            return
        }

        try {
            // A chunk-end marker stamped with the chunk's end time is appended, so a timeline of 3
            // events uploads as 4 while the log below reports 3.
            val eventsWithEndMarker = chunk.timeline + TimelineEvent(EventType.CHUNK_END_MARKER, chunk.chunkEndTimestampMillis, null)
            // Each event is converted with the chunk number, so every uploaded event carries the
            // chunk it belongs to.
            val apiEvents = eventsWithEndMarker.map { it.toTimelineEvent(chunk.chunkNumber) }
            DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Performing buffer chunk push", mapOf(
                "chunkNumber" to chunk.chunkNumber.toString(),
                "numberOfEvents" to chunk.timeline.size.toString()
            ))
            val sdkResponse = api.recordPlayback(
                chunk.sessionId,
                chunk.chunkNumber,
                apiEvents,
                chunk.playbackFile,
                System.currentTimeMillis()
            )
            val apiResponse = sdkResponse.data
            val headers = sdkResponse.headers

            // A non-success status does not throw; it is only logged, with the transaction id
            // header or "empty" when the header is absent.
            if (apiResponse.status != SrResponseStatus.SUCCESS) {
                val transactionId: String = headers["x-transaction-id"] ?: "empty"
                DxaLogger.logError(LogTag.NETWORK, "Single chunk skipped", null, mapOf(
                    "reason" to "Chunk push request resulted in failure",
                    "statusCode" to apiResponse.status.toString(),
                    "transactionId" to transactionId
                ))
            }
        } catch (error: IOException) {
            DxaLogger.logError(LogTag.NETWORK, "Single chunk skipped", error, mapOf("reason" to "No internet"))
        } catch (error: ApiException) {
            DxaLogger.logError(LogTag.PLAYBACK, "Single chunk skipped", error, mapOf("reason" to "Error during chunk push"))
        } finally {
            // This runs after success, a non-success status, an IOException or an ApiException
            // alike, so a failed chunk is dropped rather than kept for retry; any other exception
            // also deletes the chunk before it propagates.
            sessionDataDao.deleteChunk(chunk.sessionId, chunk.chunkNumber)
        }
    }

    suspend fun finishPushing() {
        // Waits for any running push before removing the chunk listener.
        pushJob?.join()

        // Only the listener held in chunkListener is removed; when it is null, nothing is removed.
        chunkListener?.let { sessionDataDao.chunkListeners.remove(it) }
        DxaLogger.logIfEnabled(LogTag.LIFECYCLE, "Pusher finished pushing", emptyMap())
    }
}
