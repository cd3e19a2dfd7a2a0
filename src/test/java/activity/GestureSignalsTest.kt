/*
 * Robolectric tests of touch tracking: plain taps, rage, error and dead-tap signals, fling and
 * pinch gestures, pausing detectors, and giving the window callback back. Most tests call
 * tracker() first, which starts an ActivityTracker on a fresh activity and sends every event it
 * emits into one shared list. Taps are built as MotionEvents and dispatched through the activity
 * window's callback, so they reach whatever callback the tracker installed. One end-to-end test
 * runs a whole recording against a local backend and reads the uploaded timeline back. That test
 * checks that the tap coordinates are mapped onto the video frame.
 */
package activity

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import android.media.MediaFormat
import android.os.Looper
import app.activity.RecordingModule
import app.net.SessionReplayClient
import backend.ReplayBackend
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pririmex.dxa.PririmexSR
import com.pririmex.dxa.SessionStartResult
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import playback.connectWifi
import android.view.MotionEvent
import app.device.ActivityWatcher
import app.gesture.TapInteractionData
import gesture.GestureDetector2
import gesture2.SwipeDirection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pinch.ScaleDirection
import signal.AnnotatedSignal
import signal.DeadTapSignal
import signal.RageTapSignal
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GestureSignalsTest {
    private lateinit var activity: Activity
    /**
     * Events can arrive off the test thread, as with dead taps reported while the test sleeps, so
     * the list is synchronized and signals() copies it under the same lock.
     */
    private val events: MutableList<EventData> = Collections.synchronizedList(mutableListOf())
    /**
     * The base time on the uptime clock for every synthetic event; tap() moves it forward so each
     * tap gets a later down time.
     */
    private var time = 0L
    private var tracker: ActivityTracker? = null

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // MotionEvent times are read on the uptime clock, so the base starts from it rather than
        // from wall time.
        time = SystemClock.uptimeMillis()
    }

    @After
    fun tearDown() {
        // Stops only a tracker that tracker() created; the tests that never call it leave this
        // null.
        tracker?.stop()
    }

    /**
     * The factory builds the activity's ActivityWatcher; start() installs it, and the field keeps
     * the tracker so tearDown can stop it.
     */
    private fun tracker() = ActivityTracker { ActivityWatcher(activity, it) }.also {
        it.onEventCallback = { e -> events += e }
        it.start(activity)
        tracker = it
    }

    /**
     * Builds one event with a pointer for each pair, with ids 0, 1, …, so pointer index and id
     * match; down time is the base time and event time is `at`, both defaulting to the same value.
     */
    private fun send(action: Int, vararg points: Pair<Float, Float>, at: Long = time) {
        val props = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second } }
        val event = MotionEvent.obtain(time, at, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        activity.window.callback.dispatchTouchEvent(event)
    }

    /**
     * Moves the base time on by `gap`, then sends a down and an up 50 ms later at the same point;
     * with the default gap, taps in a row start 100 ms apart.
     */
    private fun tap(x: Float, y: Float, gap: Long = 100) {
        time += gap
        send(MotionEvent.ACTION_DOWN, x to y)
        send(MotionEvent.ACTION_UP, x to y, at = time + 50)
    }

    /**
     * Filters a snapshot taken under the list's lock, so a callback adding at the same time can't
     * break the iteration.
     */
    private inline fun <reified T> signals() = synchronized(events) { events.filterIsInstance<T>() }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // A 320x480 window fits the 240x480 video at scale 0.75 (240x360), 60 px below the top.
    @Config(qualifiers = "w320dp-h480dp")
    fun recordedTapsAndSignalsReachTheUploadedTimeline() {
        // The client is pointed at a local backend whose uploaded chunks the test reads back after
        // the stop.
        val backend = ReplayBackend().start()
        SessionReplayClient.serverUrl = backend.url
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) })
        lateinit var module: RecordingModule
        // The factory keeps the module it builds, so the test can reach its recording controller.
        val sr = PririmexSR { a, brand, project -> RecordingModule(a, brand, project).also { module = it } }
        try {
            sr.initializeProject(activity, "brand", "project")
            connectWifi(activity)
            assertTrue(runBlocking { sr.startRecording() } is SessionStartResult.Success)
            // Detection starts on the main thread, and events need the first frame's scaling.
            val writer = module.recordingController
            val end = System.currentTimeMillis() + 20_000
            // Waits until the first frame's scaling exists and the tracker has replaced the window
            // callback, running the main looper in 500 ms steps, for up to 20 s.
            while (writer.scalingMetadata == null || activity.window.callback === activity) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(30)
            }
            // Four taps 100 ms apart at one point: each is recorded, together they form a rage
            // series, and no draw follows any of them.
            repeat(4) { tap(50f, 60f) }
            // The error comes within 500 ms of the last tap, so it is matched to that tap as an
            // error tap.
            sr.logError("boom")
            // Nothing is drawn while the main looper stands still, so the taps turn dead.
            Thread.sleep(800)
            runBlocking { sr.stopRecording() }
            // Stopping the recording must give the activity back its own window callback.
            assertSame(activity, activity.window.callback)

            // Flattens every uploaded chunk's timeline into one list of events.
            val events = backend.chunks.flatMap { JsonParser.parseString(it.timeline).asJsonArray.map { e -> e.asJsonObject } }
            val recorded = events.filter { it["type"].asString in setOf("UserInteraction", "SignalCaptured") }
            // Interaction events have no signalId, so they are counted under "Tap".
            val kinds = recorded.map { it.details["signalId"]?.asString ?: "Tap" }
            // Four taps, one rage tap for the series of four, one error tap for the logged error,
            // and four dead taps, one for each undrawn tap.
            assertEquals(mapOf("Tap" to 4, "RageTap" to 1, "ErrorTap" to 1, "DeadTap" to 4), kinds.groupingBy { it }.eachCount())
            assertEquals("boom", recorded.single { it.details.has("error") }.details["error"].asJsonObject["message"].asString)
            recorded.map { it.details["target"].asJsonObject }.forEach {
                // Worked through: x is 50 × 0.75 / 240 = 0.15625, and y is (60 × 0.75 + 60) / 480
                // = 105 / 480 = 0.21875; the original pixels stay at 50 and 60.
                assertEquals(listOf(50f * 0.75f / 240, (60f * 0.75f + 60) / 480, 50f, 60f), listOf("xNormalizedTo1", "yNormalizedTo1", "xOriginalPx", "yOriginalPx").map { k -> it[k].asFloat })
            }
        } finally {
            // The server URL is process-wide, so it is cleared for the tests that follow.
            SessionReplayClient.serverUrl = null
            backend.stop()
        }
    }

    private val JsonObject.details get() = this["eventDetails"].asJsonObject

    @Test
    fun tapsGiveInteractionsAndRageTaps() {
        tracker()
        tap(50f, 60f)
        // One tap gives exactly one interaction carrying the raw window coordinates.
        val interaction = signals<TapInteractionData>().single()
        assertEquals(50f, interaction.target.x)
        assertEquals(60f, interaction.target.y)

        // Four close quick taps give one rage tap; a fifth stays silent.
        repeat(4) { tap(52f, 62f) }
        // The first tap at (50, 60) lies close enough to join the series, so the rage fires on the
        // fourth of the five taps and the fifth adds nothing.
        assertEquals(1, signals<RageTapSignal>().size)
        // A tap far away starts a new series, and four more close taps give a second one.
        tap(500f, 600f)
        // The tap at (500, 600) plus these three make four close taps, enough for the second rage
        // signal.
        repeat(3) { tap(500f, 600f) }
        assertEquals(2, signals<RageTapSignal>().size)
        // Taps slower than 500 ms apart never rage.
        repeat(5) { tap(10f, 10f, gap = 700) }
        // At 700 ms apart no two taps fall within 500 ms, so the count stays at two.
        assertEquals(2, signals<RageTapSignal>().size)
    }

    @Test
    fun errorTapNeedsAnErrorWithin500msOfTheTap() {
        val tracker = tracker()
        tap(30f, 40f)
        // Error times are given on the wall clock, so the tap is taken as happening at this
        // moment.
        val tapTime = System.currentTimeMillis()
        // Calls each registered error observer directly, 100 ms after the tap, which falls inside
        // the match window.
        tracker.errorListener!!.observers.forEach { it(tapTime + 100, "boom") }
        val error = signals<AnnotatedSignal>().single()
        assertEquals("boom", error.errorMessage)
        assertEquals(30f, error.coordinates().x())
        assertEquals(40f, error.coordinates().y())
        // 800 ms after the tap is too late and 200 ms before it is too early, so neither adds a
        // signal.
        tracker.errorListener!!.observers.forEach { it(tapTime + 800, "late") }
        tracker.errorListener!!.observers.forEach { it(tapTime - 200, "early") }
        assertEquals(1, signals<AnnotatedSignal>().size)
    }

    @Test
    fun tapWithoutDrawIsDeadButTapFollowedByDrawIsNot() {
        tracker()
        // Nothing is drawn after this tap; the 800 ms sleep gives the detector time to report it
        // as dead.
        tap(70f, 80f)
        Thread.sleep(800)
        val dead = signals<DeadTapSignal>().single()
        assertEquals(70f, dead.coordinates().x())

        // The 1000 ms gap keeps this tap out of any series, and the draw dispatched 20 ms later
        // counts as the tap's response, so no second dead tap appears.
        tap(90f, 90f, gap = 1000)
        Thread.sleep(20)
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        Thread.sleep(800)
        assertEquals(1, signals<DeadTapSignal>().size)
    }

    @Test
    fun pausedDetectorsReportNothingUntilResumed() {
        val tracker = tracker()
        // Paused detectors drop the tap, so not even the interaction is reported.
        tracker.detectors.forEach { it.pause() }
        tap(10f, 10f)
        assertTrue(events.isEmpty())
        // Resuming passes a new relay that writes into the same list, and reports begin again.
        tracker.detectors.forEach { it.resume(DataRelay { e -> events += e }) }
        tap(10f, 10f)
        assertEquals(1, signals<TapInteractionData>().size)
    }

    @Test
    fun flingPinchAndMultiFingerTapsReachTheirListeners() {
        // The gesture detector is driven directly, without a tracker or window callback.
        val detector = GestureDetector2(activity)
        val swipes = mutableListOf<SwipeDirection>()
        val scales = mutableListOf<ScaleDirection>()
        var twoFingerTaps = 0
        detector.swipeListeners += { swipes += it }
        detector.scaleEndListeners += { scales += it }
        detector.twoFingerTapListeners += { twoFingerTaps++ }

        // The pointer moves 300 px right and 30 px down in 30 ms, which reads as a fling to the
        // RIGHT.
        send(MotionEvent.ACTION_DOWN, 100f to 300f)
        send(MotionEvent.ACTION_MOVE, 200f to 310f, at = time + 10)
        send(MotionEvent.ACTION_MOVE, 300f to 320f, at = time + 20)
        send(MotionEvent.ACTION_UP, 400f to 330f, at = time + 30)
        assertEquals(listOf(SwipeDirection.RIGHT), swipes)

        // Two fingers spreading apart: a two-finger tap, then a pinch out.
        time += 1000
        send(MotionEvent.ACTION_DOWN, 300f to 300f)
        // The second pointer goes down as pointer index 1, with both fingers now reported.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300f to 300f, 400f to 400f)
        // Each step moves the fingers 20 px further apart on both axes; after six steps they sit
        // at (180, 180) and (520, 520), spread from about 141 px to about 481 px.
        for (i in 1..6) send(MotionEvent.ACTION_MOVE, 300f - 20 * i to 300f - 20 * i, 400f + 20 * i to 400f + 20 * i, at = time + 10L * i)
        // Lifting the second finger ends the gesture: one two-finger tap and one pinch that scaled
        // OUT.
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180f to 180f, 520f to 520f, at = time + 70)
        assertEquals(1, twoFingerTaps)
        assertEquals(listOf(ScaleDirection.OUT), scales)
    }

    @Test
    fun stopRestoresTheWindowCallbackEvenAfterRepeatedStarts() {
        // Starting twice and stopping once must still leave the activity as its own callback, with
        // no wrapper left installed.
        val tracker = tracker()
        tracker.start(activity)
        tracker.stop()
        assertSame(activity, activity.window.callback)
    }
}
