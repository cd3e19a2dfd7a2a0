/*
 * Fetches session replay configuration, then creates and closes sessions through
 * SessionReplayClient. Each network, parsing and backend failure is turned into an outcome object
 * instead of an exception. The expected order is initManager first, whose ConfigSuccess carries
 * the SrConfigurationResponse that createSession gates on. After that comes createSession, then
 * closeSession with the SessionInfo it produced. The only shared state is DxaGlobals.sessionData,
 * which a successful createSession sets and a successful closeSession clears.
 */
package app.session

import app.activity.StringSanitizer
import app.device.IsoTimeParser
import app.dxa.log.DxaGlobals
import app.dxa.log.DxaLogger
import app.dxa.log.LogLevel
import app.dxa.log.SessionData
import app.net.ApiException
import app.net.SessionReplayClient
import com.google.gson.JsonSyntaxException
import com.pririmex.dxa.LogTag
import com.pririmex.dxa.internal.api.srapi.SrCloseSessionResponse
import com.pririmex.dxa.internal.api.srapi.SrResponseStatus
import com.pririmex.dxa.internal.api.srapi.SrSessionResponse
import com.pririmex.dxa.internal.api.wafar.SREnablement
import com.pririmex.dxa.internal.api.wafar.SrConfigurationResponse
import java.io.IOException
import java.text.ParseException
import kotlin.random.Random

internal class RemoteSessionRepository(private val apiClient: SessionReplayClient) {
    /**
     * Three gates run in this order: enablement, sampling, then the request. The first two return
     * without any network call and without touching DxaGlobals, so a rejected session leaves no
     * trace beyond a log line.
     */
    internal suspend fun createSession(srConfigurationResponse: SrConfigurationResponse): ResultWrapper {
        // Only the two enablement values that include mobile get past this check. Any other
        // SREnablement value returns SessionNotEnabled before sampling is drawn.
        if (!(srConfigurationResponse.srEnabled == SREnablement.SR_ENABLED_FOR_MOBILE_ONLY ||
                    srConfigurationResponse.srEnabled == SREnablement.SR_ENABLED_FOR_WEB_AND_MOBILE)
        ) {
            val message = "Session Replay is not enabled for this project"
            DxaLogger.logIf(LogTag.LIFECYCLE, message, emptyMap())
            return SessionNotEnabled
        }

        val percentSamplingRate = srConfigurationResponse.samplingRate
        // The draw lies in [0.0, 100.0), so a rate of 100 or more always passes and a rate of 0
        // all but always rejects. With a rate of 25, about one draw in four passes.
        if (!(Random.nextDouble(0.0, 100.0) <= percentSamplingRate)) {
            val message = "Session creation rejected due to sampling"
            DxaLogger.logIf(LogTag.LIFECYCLE, message, emptyMap())
            return SessionSamplingRejected
        }

        try {
            // Failures from the request or from Gson parsing of its body surface as the exceptions
            // caught below. Each of them ends in a StartFailure.
            val sessionResponse = apiClient.createSession().data

            return when (sessionResponse.status) {
                SrResponseStatus.SUCCESS -> {
                    val sessionId = sessionResponse.sessionInfo.sessionId
                    // The start time is parsed before DxaGlobals.sessionData is written. A
                    // malformed timestamp therefore throws ParseException into the last catch and
                    // leaves the globals unchanged.
                    val sessionStartTimeMillis =
                        IsoTimeParser.parseIsoTime(sessionResponse.sessionInfo.sessionStartTimeISO)
                    val message = "Successfully created session: $sessionId"
                    DxaLogger.logIf(LogTag.LIFECYCLE, message, emptyMap())

                    // This global holds the data center and id until closeSession succeeds. A
                    // second successful createSession overwrites it.
                    DxaGlobals.sessionData = SessionData(
                        sessionResponse.sessionInfo.creationDataCenter,
                        sessionId
                    )

                    DxaGlobals.log(
                        logLevel = LogLevel.INFO,
                        logTag = LogTag.LIFECYCLE,
                        message = "Successfully created session",
                        alwaysSend = true
                    )

                    // The SessionInfo pairs the backend id with the start time in epoch
                    // milliseconds. The caller keeps it and later passes it to closeSession.
                    val knownSession = SessionInfo(
                        sessionId,
                        sessionStartTimeMillis
                    )

                    DxaLogger.logIf(
                        LogTag.LIFECYCLE,
                        "Successfully initialized session", mapOf("sessionId" to sessionId)
                    )

                    StartSuccess(knownSession, message)
                }

                else -> {
                    // Every status other than SUCCESS lands here. The status text is sanitized
                    // once for the log and again for the returned reason, so both carry the same
                    // string.
                    DxaLogger.logIf(
                        LogTag.LIFECYCLE,
                        StringSanitizer.sanitize(sessionResponse.status.toString()),
                        emptyMap()
                    )
                    StartFailure(StringSanitizer.sanitize(sessionResponse.status.toString()))
                }
            }
        } catch (e: JsonSyntaxException) {
            // In each catch, the text that is logged and the reason that is returned are the same
            // string. This keeps the log and the caller's message in step.
            DxaLogger.logErrorIf(LogTag.LIFECYCLE, "Cannot parse Pririmex response", e)
            return StartFailure("Cannot parse Pririmex response")
        } catch (e: IOException) {
            DxaLogger.logErrorIf(
                LogTag.LIFECYCLE,
                "Request to API failed. Can't reach host. Check your Internet connection",
                e
            )
            return StartFailure("Request to API failed. Can't reach host. Check your Internet connection")
        } catch (e: ApiException) {
            DxaLogger.logErrorIf(LogTag.LIFECYCLE, StringSanitizer.sanitize(e.message), e)
            return StartFailure(StringSanitizer.sanitize(e.message))
        } catch (e: ParseException) {
            DxaLogger.logErrorIf(
                LogTag.LIFECYCLE,
                "Failed to initialize pririmex SDK. Invalid date format received from backend.",
                e
            )
            return StartFailure("Failed to initialize pririmex SDK. Invalid date format received from backend.")
        }
    }

    /**
     * No gating and no global state here: the config is fetched and wrapped as is. IOException,
     * JsonSyntaxException and ApiException each become a ConfigFailure with the logged text. No
     * date is parsed, so ParseException has no catch.
     */
    internal suspend fun initManager(): ConfigOutcome {
        DxaLogger.logIf(LogTag.LIFECYCLE, "Initializing remote session manager", emptyMap())

        try {
            val srConfigurationResponse = apiClient.getSrConfiguration().data

            DxaLogger.logIf(
                LogTag.LIFECYCLE, "Successfully initialized session manager", emptyMap()
            )

            return ConfigSuccess(srConfigurationResponse)
        } catch (e: IOException) {
            DxaLogger.logErrorIf(
                LogTag.LIFECYCLE,
                "Request to API failed. Can't reach host. Check your Internet connection",
                e
            )

            return ConfigFailure(
                "Request to API failed. Can't reach host. Check your Internet connection"
            )
        } catch (e: JsonSyntaxException) {
            DxaLogger.logErrorIf(LogTag.LIFECYCLE, "Cannot parse Pririmex response", e)
            return ConfigFailure("Cannot parse Pririmex response")
        } catch (e: ApiException) {
            DxaLogger.logErrorIf(LogTag.LIFECYCLE, StringSanitizer.sanitize(e.message), e)
            return ConfigFailure(StringSanitizer.sanitize(e.message))
        }
    }

    /**
     * Only an ERROR status counts as a backend failure. Any other status is treated as a
     * successful close. IOException and ApiException become StopFailure.
     */
    suspend fun closeSession(sessionInfo: SessionInfo): RecordingOutcome {
        try {
            val response = apiClient.closeSession(sessionInfo.sessionId)

            // On this path DxaGlobals.sessionData stays set, so the session data remains available
            // after a failed close.
            if (response.data.status == SrResponseStatus.ERROR) {
                DxaLogger.logErrorIf(
                    LogTag.LIFECYCLE,
                    "Failed to close session on backend"
                )

                return StopFailure("Failed to close session on backend")
            }

            DxaLogger.logIf(
                LogTag.LIFECYCLE, "Successfully closed session", emptyMap()
            )

            // clear out the session data
            DxaGlobals.sessionData = null
            // CaptureStopped is returned only after the global session data has been cleared.
            return CaptureStopped
        } catch (e: IOException) {
            DxaLogger.logErrorIf(
                LogTag.LIFECYCLE,
                "Request to API failed. Can't reach host. Check your Internet connection",
                e
            )

            return StopFailure(
                "Request to API failed. Can't reach host. Check your Internet connection"
            )
        } catch (e: ApiException) {
            DxaLogger.logErrorIf(LogTag.LIFECYCLE, StringSanitizer.sanitize(e.message), e)

            return StopFailure(StringSanitizer.sanitize(e.message))
        }
    }
}
