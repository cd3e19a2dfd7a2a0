/*
 * Robolectric tests of the session-replay facade: the checks in initializeProject, starting and
 * stopping sessions against a local backend, each failed start result, pause and resume, log
 * listeners with tag filtering, and the React Native module. Each test gets a backend, a facade
 * and a log listener; setUp points the client at the backend and adds the listener, and tearDown
 * stops any recording, then clears the listener, tags, URL and backend. Most tests must call
 * init() before start(), and start() before stop, pause or resume can succeed. eventually() and
 * promise() wait for work that finishes on other threads.
 */
package com.pririmex.dxa

import android.app.Activity
import android.app.Application
import android.os.Looper
import app.activity.RecordingModule
import app.device.IsoTimeParser
import app.net.SessionReplayClient
import backend.ReplayBackend
import com.daldevan.DaldeVanModule
import com.daldevan.DaldeVanPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.time.Instant
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The SDK runs without the app's own start.
@Config(application = Application::class)
class SessionReplayTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts its own backend.
     */
    private val backend = ReplayBackend().start()
    private lateinit var activity: Activity
    // Each test has its own facade, whose module is made for this test's activity.
    private var sr = PririmexSR { a, brand, project -> RecordingModule(a, brand, project) }
    private val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Stores each delivered log line as "tag message".
     */
    private val listener = PririmexLogListener { tag, _, message -> logs += "$tag $message" }

    @Before
    fun setUp() {
        SessionReplayClient.serverUrl = backend.url
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        sr.addLogListener(listener)
    }

    @After
    fun tearDown() {
        // Stops only an initialized facade, so the backend receives any close before it is shut
        // down.
        runBlocking { if (sr.isInitiated) sr.stopRecording() }
        sr.removeLogListener(listener)
        // The tag set is cleared whether or not the test changed it.
        sr.allowedLoggingTags = setOf()
        SessionReplayClient.serverUrl = null
        backend.stop()
    }

    private fun init() = assertSame(InitializationResult.Success, sr.initializeProject(activity, "brand", "project"))

    private fun start() = runBlocking { sr.startRecording() }

    /**
     * Polls for up to 10 s, running the main looper on each round, so that work posted to it can
     * finish.
     */
    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun initializeProjectChecksIdsAndRunningSession() {
        // An empty brand or an empty project is refused, and the facade stays uninitialized.
        assertSame(InitializationResult.ParamsRequired, sr.initializeProject(activity, "", "project"))
        assertSame(InitializationResult.ParamsRequired, sr.initializeProject(activity, "brand", ""))
        assertEquals(false, sr.isInitiated)
        init()
        assertTrue(start() is SessionStartResult.Success)
        // While a session runs, a new init is refused; after the stop it succeeds again.
        assertSame(InitializationResult.SessionAlreadyRunning, sr.initializeProject(activity, "brand", "project"))
        runBlocking { sr.stopRecording() }
        init()
    }

    @Test
    fun startRecordingCreatesSessionOnBackend() {
        init()
        val result = start() as SessionStartResult.Success
        // The session id returned is the one the backend created.
        assertEquals(backend.sessions.single(), result.sessionInfo.sessionId)
        // A second start changes nothing and creates no further session.
        assertSame(SessionStartResult.AlreadyStarted, start())
        assertEquals(1, backend.sessions.size)
        // The backend's start time is read on the 24-hour clock, so the noon hour stays at noon.
        assertEquals(Instant.parse("2026-12-17T12:30:00Z").toEpochMilli(), IsoTimeParser.parseIsoTime("2026-12-17T12:30:00.000"))
    }

    @Test
    fun startRecordingFailuresLeaveControllerIdle() {
        // Before init, both start and stop answer NotInitialized.
        assertSame(SessionStartResult.NotInitialized, start())
        assertSame(SessionStopResult.NotInitialized, runBlocking { sr.stopRecording() })
        init()
        // Each backend flag makes its own start fail, and a failed start leaves the controller
        // idle, so the next start can be tried.
        backend.srEnabled = "SR_DISABLED"
        assertSame(SessionStartResult.SessionReplayNotEnabled, start())
        backend.srEnabled = "SR_ENABLED_FOR_WEB_AND_MOBILE"
        backend.samplingRate = 0.0
        // A sampling rate of 0 rejects every start.
        assertSame(SessionStartResult.SamplingRejected, start())
        backend.samplingRate = 100.0
        backend.dataCenter = null
        // Without a data center the start fails with the backend's message.
        assertEquals(SessionStartResult.Fail("Brand DC has not been set"), start())
        backend.dataCenter = "eu1"
        // A backend started and stopped at once leaves a URL that no server answers, so the
        // request fails and no session is created.
        SessionReplayClient.serverUrl = ReplayBackend().start().let { down -> down.url.also { down.stop() } }
        val down = start() as SessionStartResult.Fail
        assertTrue(down.error!!.startsWith("Request to API failed"))
        assertTrue(backend.sessions.isEmpty())
        SessionReplayClient.serverUrl = backend.url
        assertTrue(start() is SessionStartResult.Success)
        // A one percent rate lets about one start in a hundred through.
        runBlocking { sr.stopRecording() }
        backend.samplingRate = 1.0
        // At 1 % the chance that all 2000 tries fail is 0.99^2000, about 2 × 10⁻⁹; any() stops at
        // the first success.
        assertTrue((1..2000).any { start() is SessionStartResult.Success })
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun startRecordingOnTabletAnswersUnsupportedDevice() {
        init()
        assertSame(SessionStartResult.UnsupportedDevice, start())
        assertTrue(backend.sessions.isEmpty())
    }

    @Test
    fun stopRecordingClosesSessionOnBackend() {
        init()
        // A stop before any start answers NotStarted.
        assertSame(SessionStopResult.NotStarted, runBlocking { sr.stopRecording() })
        val sessionId = (start() as SessionStartResult.Success).sessionInfo.sessionId
        assertSame(SessionStopResult.Success, runBlocking { sr.stopRecording() })
        // The backend received a close for exactly this session.
        assertEquals(listOf(sessionId), backend.closedSessions)
        assertSame(SessionStopResult.NotStarted, runBlocking { sr.stopRecording() })
        // A closed session can't be closed again, and a new one can start.
        assertTrue(start() is SessionStartResult.Success)
    }

    @Test
    fun pauseAndResumeFollowSessionState() {
        // Before init, pausing answers NotInitialized, and logError sends its refusal to the
        // listener under SIGNAL.
        assertSame(SessionPauseResult.NotInitialized, sr.pauseRecording())
        sr.logError("too early")
        assertTrue(logs.contains("SIGNAL Can't record any events. Not initialized."))
        init()
        assertSame(SessionPauseResult.NotStarted, sr.pauseRecording())
        assertSame(SessionResumeResult.NotStarted, sr.resumeRecording())
        start()
        assertSame(SessionResumeResult.NotPaused, sr.resumeRecording())
        assertSame(SessionPauseResult.Success, sr.pauseRecording())
        // While paused, an error is refused with a message to the listener.
        sr.logError("paused")
        assertTrue(logs.contains("SIGNAL Can't record error without starting the session first"))
        assertSame(SessionPauseResult.AlreadyPaused, sr.pauseRecording())
        assertSame(SessionResumeResult.Success, sr.resumeRecording())
        // A second resume answers NotPaused.
        assertSame(SessionResumeResult.NotPaused, sr.resumeRecording())
    }

    @Test
    fun logListenersGetAllowedTagsAndLogsArePosted() {
        // Only LIFECYCLE lines reach the listeners.
        sr.allowedLoggingTags = setOf(LogTag.LIFECYCLE)
        init()
        assertTrue(logs.contains("LIFECYCLE DXA initialization success projectId=project"))
        start()
        // No NETWORK lines reach the listener during the start.
        assertTrue(logs.none { it.startsWith("NETWORK") })
        // The backend still gets the session-creation log line as INFO, carrying the client
        // version field.
        eventually { backend.logLines.any { it.startsWith("INFO: ") && "Successfully created session" in it && "\"clientDxaVersion\":\"0.3.3\"" in it } }
        // Once the listener is removed, pausing delivers nothing to it.
        sr.removeLogListener(listener)
        sr.pauseRecording()
        assertTrue(logs.none { "paused" in it })
    }

    @Test
    fun daldeVanModuleAnswersThroughReactHost() {
        // The module uses the process's facade, which caches the module of the first activity it
        // gets: both are dropped, so they are made for this test's activity.
        PririmexSR.reset()
        PririmexSR::class.java.getDeclaredField("dependencyProvider").apply { isAccessible = true }.set(null, null)
        sr = PririmexSR.instance()
        // The React context has no current activity yet, so init fails until onHostResume.
        val context = ReactApplicationContext(activity)
        val module = DaldeVanPackage().createNativeModules(context).single() as DaldeVanModule
        assertEquals("No current activity", module.initializeProject("brand", "project").getString("result"))
        context.onHostResume(activity)
        val tags = Arguments.createArray().apply { pushString("LIFECYCLE"); pushString("foo") }
        // The unknown tag "foo" is dropped, and the array returned holds only the tags that were
        // accepted.
        assertEquals(listOf("LIFECYCLE"), module.setLoggingTags(tags).toArrayList())
        assertEquals("Success", module.initializeProject("brand", "project").getString("result"))
        // startRecording takes a null options argument and answers through the promise with a map
        // of result and session id.
        val started = promise { module.startRecording(null, it) }
        assertEquals("Success", started["result"])
        assertEquals(backend.sessions.single(), started["sessionId"])
        assertEquals("Success", module.pauseRecording().getString("result"))
        assertEquals("Success", module.resumeRecording().getString("result"))
        assertEquals("Success", module.logError("boom").getString("result"))
        assertEquals("Success", promise { module.stopRecording(it) }["result"])
        assertEquals(listOf(started["sessionId"]), backend.closedSessions)
        // The client type the module stores is the one the SDK sends.
        assertTrue(backend.requests.any { "/sessions/create?" in it && "Q_CLIENTTYPE=DXAMobileAndroidReactNative" in it })
    }

    /**
     * Turns a React promise into a CompletableFuture and waits up to 10 s; a rejection ends the
     * wait with an exception from get, and a resolved value is cast to a map.
     */
    private fun promise(call: (Promise) -> Unit): Map<*, *> {
        val future = CompletableFuture<Any?>()
        call(object : Promise {
            override fun resolve(value: Any?) { future.complete(value) }
            override fun reject(code: String, message: String) { future.completeExceptionally(Exception(message)) }
            override fun reject(code: String, throwable: Throwable) { future.completeExceptionally(throwable) }
            override fun reject(throwable: Throwable) { future.completeExceptionally(throwable) }
        })
        return future.get(10, TimeUnit.SECONDS) as Map<*, *>
    }
}
