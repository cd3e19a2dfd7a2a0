// Stand-in for the servers that cannot be had here: the session-replay service (replay configuration,
// sessions/create, record-playback, close-session, the client log endpoint) and the protection SDK's
// telemetry report endpoint. It keeps what it receives and answers from its own state.
// Start: `val backend = ReplayBackend().start()`, then `SessionReplayClient.serverUrl = backend.url`
// and `TelemetryServerSynchronizer.serverUrl = backend.url`;
// stop with `backend.stop()`.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

class ReplayBackend {
    /** Replay configuration answered to the SDK; set by whoever starts the backend. */
    @Volatile var srEnabled = "SR_ENABLED_FOR_MOBILE_ONLY"
    @Volatile var samplingRate = 100.0
    @Volatile var dataCenter: String? = "us1"
    /** While set, each chunk upload is held in flight until the latch opens. */
    @Volatile var uploadGate: CountDownLatch? = null

    class Chunk(val info: JsonObject, val timeline: String, val playback: ByteArray)
    class Report(val authorization: String?, val body: String)

    val sessions = CopyOnWriteArrayList<String>()
    val chunks = CopyOnWriteArrayList<Chunk>()
    val closedSessions = CopyOnWriteArrayList<String>()
    /** Remote log lines as "LevelName: Message". */
    val logLines = CopyOnWriteArrayList<String>()
    val reports = CopyOnWriteArrayList<Report>()
    /** Every request as "METHOD path?query". */
    val requests = CopyOnWriteArrayList<String>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Base URL of the running backend, e.g. "http://127.0.0.1:40123". */
    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ReplayBackend = apply {
        server.createContext("/") { exchange -> try { route(exchange) } finally { exchange.close() } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        requests.add("${exchange.requestMethod} ${exchange.requestURI}")
        when {
            path.endsWith("/sessionReplayConfig") ->
                answer(exchange, 200, gson.toJson(mapOf("srEnabled" to srEnabled, "samplingRate" to samplingRate, "dataCenter" to dataCenter)))
            path.endsWith("/sessions/create") -> {
                val sessionId = "session-${sessions.size + 1}"
                sessions.add(sessionId)
                val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                answer(exchange, 200, gson.toJson(mapOf("status" to "SUCCESS", "sessionInfo" to mapOf(
                    "sessionId" to sessionId, "sessionStartTime" to time.format(Date()),
                    "creationDataCenter" to dataCenter, "isTestSession" to false))))
            }
            path.endsWith("/sessions/record-playback") -> {
                uploadGate?.await()
                val parts = multipart(body, exchange.requestHeaders.getFirst("Content-Type"))
                val info = gson.fromJson(String(parts.getValue("chunk[info]")), JsonObject::class.java)
                chunks.add(Chunk(info, String(parts.getValue("chunk[timeline]")), parts.getValue("chunk[playback]")))
                answer(exchange, 200, status(isOpen(info.get("sessionId").asString)))
            }
            path.endsWith("/close-session") -> {
                val sessionId = path.split("/").dropLast(1).last()
                val open = isOpen(sessionId)
                if (open) closedSessions.add(sessionId)
                answer(exchange, 200, status(open))
            }
            path.endsWith("/Ajax.php") -> {
                // Unlike standard form decoding, a repeated key keeps only its last value, and a
                // pair with no "=" takes the whole pair as both key and value instead of an empty
                // value.
                val form = String(body).split("&").associate {
                    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
                }
                logLines.add("${form["LevelName"]}: ${form["Message"]}")
                answer(exchange, 200, "\"Success\"")
            }
            path == "/ingest/v1/sdk_events_reports" && exchange.requestMethod == "POST" -> {
                reports.add(Report(exchange.requestHeaders.getFirst("Authorization"), String(body)))
                answer(exchange, 200, "{}")
            }
            else -> answer(exchange, 404, "{}")
        }
    }

    private fun isOpen(sessionId: String) = sessionId in sessions && sessionId !in closedSessions

    private fun status(success: Boolean) = gson.toJson(mapOf("status" to if (success) "SUCCESS" else "ERROR"))

    private fun answer(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Splits a multipart/form-data body into its parts' bytes, by part name. */
    private fun multipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
        // Unlike a full multipart/form-data parser, this reads no part header but the name, takes
        // each part's content after its first blank line and strips one trailing CRLF; ISO-8859-1
        // maps each byte to one char and back, so video bytes come through unchanged.
        val delimiter = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        return text.split(delimiter).filter { "name=\"" in it }.associate { part ->
            val name = part.substringAfter("name=\"").substringBefore("\"")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            name to content.toByteArray(Charsets.ISO_8859_1)
        }
    }
}
