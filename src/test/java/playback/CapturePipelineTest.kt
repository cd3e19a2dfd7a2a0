package playback

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Picture
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.activity.RecordingModule
import app.device.ActivityWatcher
import app.device.WindowSizeProvider
import app.frame.FrameEmitter
import app.frame.MaskingSession
import app.frame.PictureScaler
import app.layout.Margin
import app.layout.ScalingMetadata
import app.layout.Size
import app.net.SessionReplayClient
import backend.ReplayBackend
import buffer.Scheduler
import com.pririmex.dxa.InitializationResult
import com.pririmex.dxa.PririmexSR
import com.pririmex.dxa.SessionStartResult
import com.pririmex.dxa.SessionStopResult
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import ratio.ShadowRenderer
import ui.holder.ShadowHolder
import ui.mask.MaskAppearance

/** Wi-Fi comes up the host's way: Robolectric calls the SDK's own network callback. */
fun connectWifi(context: Context) {
    val manager = context.getSystemService(ConnectivityManager::class.java)!!
    val connectivity = shadowOf(manager)
    connectivity.setNetworkCallbacksEnabled(true)
    connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    connectivity.setNetworkCapabilities(manager.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A plain Application: the SDK needs none of the app's start-up.
@Config(application = Application::class)
class CapturePipelineTest {
    private val backend = ReplayBackend()
    private lateinit var activity: Activity
    private lateinit var field: EditText
    private lateinit var panel: View

    @Before
    fun setUp() {
        backend.start()
        SessionReplayClient.serverUrl = backend.url
        // The fake encoder copies each input buffer to the output; its buffers hold a 240x480 frame.
        ShadowMediaCodec.addEncoder(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            ShadowMediaCodec.CodecConfig(1 shl 20, 1 shl 20) { input, output -> output.put(input) },
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        field = EditText(activity).apply { setText("secret") }
        panel = View(activity).apply { setBackgroundColor(Color.RED) }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field, LinearLayout.LayoutParams(200, 80))
            addView(panel, LinearLayout.LayoutParams(200, 80))
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        backend.uploadGate?.countDown()
        backend.stop()
    }

    /** Lets the main looper run the frame timer until done holds, a frame interval at a time. */
    private fun runFramesUntil(done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(30)
        }
        assertTrue("timed out", done())
    }

    /** Waits without running the frame timer, for about 15 s at most. */
    private fun waitUntil(stepMs: Long = 50, done: () -> Boolean) {
        repeat((15_000 / stepMs).toInt()) {
            if (done()) return
            Thread.sleep(stepMs)
        }
        assertTrue("timed out", done())
    }

    private fun render(picture: Picture) = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
        .also { Canvas(it).drawPicture(picture) }

    /** Starts a session on its own facade with Wi-Fi up; the main looper stays still, so no frame runs yet. */
    private fun startSession(): Pair<PririmexSR, RecordingModule> {
        lateinit var module: RecordingModule
        val sr = PririmexSR { a, brand, project -> RecordingModule(a, brand, project).also { module = it } }
        assertEquals(InitializationResult.Success, sr.initializeProject(activity, "brand", "project"))
        connectWifi(activity)
        // The network callback comes through the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(runBlocking { sr.startRecording() } is SessionStartResult.Success)
        return sr to module
    }

    @Test
    fun sessionChunksAreEncodedAndUploadedWithTheirTimeline() {
        val gate = CountDownLatch(1)
        backend.uploadGate = gate
        val (sr, module) = startSession()

        // 20 frames at 2 fps close the first chunk; its upload is held in flight while a tap is made.
        runFramesUntil { backend.requests.any { "record-playback" in it } }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 40f, 50f, 0))
        }
        gate.countDown()
        // A later chunk carries the tap: which one depends on how many frames queued meanwhile.
        runFramesUntil { backend.chunks.drop(1).any { "\"type\":\"UserInteraction\"" in it.timeline } }
        val chunk = backend.chunks[0]
        assertEquals("session-1", chunk.info.get("sessionId").asString)
        assertEquals(0, chunk.info.get("chunkNumber").asInt)
        val names = Regex("\"type\":\"(\\w+)\"").findAll(chunk.timeline).map { it.groupValues[1] }.toList()
        assertEquals(listOf("SessionStartMarker", "MetadataCaptured", "WindowDimensions"), names.take(3))
        assertEquals("ChunkEndMarker", names.last())
        assertTrue(chunk.playback.isNotEmpty())
        val playbackDir = File(activity.cacheDir, "pririmex/playback")
        waitUntil { !File(playbackDir, "session-1-0.mp4").exists() }

        // The window is fitted into the 240x480 video with its aspect kept, centred by the margin.
        val window = activity.window.decorView
        val scaling = module.recordingController.scalingMetadata!!
        assertEquals(Size(window.width, window.height), scaling.rawSize)
        assertEquals(minOf(240f / window.width, 480f / window.height), scaling.scaleFactor)
        assertTrue(scaling.scaledSize.width == 240 || scaling.scaledSize.height == 480)
        assertEquals(240f, 2f * scaling.margin.left + scaling.scaledSize.width, 2f)
        assertEquals(480f, 2f * scaling.margin.top + scaling.scaledSize.height, 2f)

        // Stop saves the frames since the last chunk as the next chunk and closes the session.
        // Frames already captured reach the writer and pushed chunks leave first.
        runFramesUntil { module.recordingController.pendingFrames >= 3 }
        var pending = -1
        waitUntil(1000) {
            (pending == module.recordingController.pendingFrames && playbackDir.list()!!.isEmpty())
                .also { pending = module.recordingController.pendingFrames }
        }
        assertEquals(SessionStopResult.Success, runBlocking { sr.stopRecording() })
        assertEquals(backend.chunks.size - 1, backend.chunks.last().info.get("chunkNumber").asInt)
        assertTrue(backend.chunks.size >= 2)
        assertEquals(listOf("session-1"), backend.closedSessions)
    }

    @Test
    fun chunkSavesGetPastLeftoverFilesAndTheFileCap() {
        val writer = startSession().second.recordingController
        waitUntil { writer.saveJob != null }
        fun frame() = Picture().apply { beginRecording(240, 480); endRecording() }
        fun uploaded(chunkNumber: Int) = waitUntil { backend.chunks.any { it.info.get("chunkNumber").asInt == chunkNumber } }
        val playbackDir = File(activity.cacheDir, "pririmex/playback")

        // A file left at the chunk's path is replaced by the new video.
        File(playbackDir, "session-1-5.mp4").writeText("left over")
        writer.videoConverter.frames += frame()
        writer.saveChunk(5)
        uploaded(5)
        waitUntil { playbackDir.list()!!.isEmpty() }
        // With room for one file only the unmasked copy is refused; the masked chunk still goes.
        writer.sessionDataDao.maxPlaybackFiles = 1
        writer.videoConverter.frames += frame()
        writer.unmaskedVideoConverter.frames += frame()
        writer.saveChunk(6)
        uploaded(6)
        // A chunk that gets no file at all ends the session.
        writer.sessionDataDao.maxPlaybackFiles = 0
        writer.videoConverter.frames += frame()
        writer.saveChunk(7)
        waitUntil { backend.closedSessions == listOf("session-1") }
    }

    @Test
    fun textFieldIsMaskedWhileOtherViewsAreDrawn() {
        val sizes = WindowSizeProvider(activity.resources, activity.windowManager)
        val session = MaskingSession(
            ShadowHolder(Scheduler(), ShadowRenderer(MaskAppearance(sizes))), sizes, { ActivityWatcher(activity, null) })
        fun capture(): Bitmap {
            session.mode = 2
            var picture: Picture? = null
            runBlocking { FrameEmitter(session, 0).emitFrames(FlowCollector { picture = it.picture; session.mode = 1 }) }
            return render(picture!!)
        }
        val frame = capture()
        val at = IntArray(2)
        field.getLocationInWindow(at)
        assertEquals(Color.GRAY, frame.getPixel(at[0] + 100, at[1] + 40))
        panel.getLocationInWindow(at)
        assertEquals(Color.RED, frame.getPixel(at[0] + 100, at[1] + 40))
        // Hidden views leave nothing behind.
        panel.visibility = View.INVISIBLE
        assertFalse(capture().getPixel(at[0] + 100, at[1] + 40) == Color.RED)
    }

    @Test
    fun mappedCoordinatesPointAtTheSpotInTheScaledFrame() {
        // A 100x200 window fitted into 240x480 at scale 2 with 20 px side margins.
        val scaling = ScalingMetadata(Margin(20, 40, 20, 40), 2f, Size(100, 200), Size(200, 400), Size(240, 480))
        val raw = Picture()
        raw.beginRecording(100, 200).drawCircle(25f, 150f, 3f, Paint().apply { color = Color.BLUE })
        raw.endRecording()
        val scaled = render(PictureScaler.scalePicture(raw, scaling))
        assertEquals(240, scaled.width)

        val point = CoordinateMapper.toCoordinates(Coordinates(25f, 150f), scaling)
        assertEquals(Coordinates(70f / 240, 340f / 480), point)
        assertEquals(Color.BLUE, scaled.getPixel((point.x * 240).toInt(), (point.y * 480).toInt()))
    }
}
