package playback

import app.dxa.log.DxaLogger
import app.frame.Frame
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that stores frames in memory for later encoding.
 * 
 * Frames are accumulated in the video converters until a chunk is complete,
 * then the chunk is saved and a new one begins.
 */
internal class FrameCollector(
    private val downstream: FlowCollector<Unit>,
    private val recorder: VideoChunkWriter,
) : FlowCollector<Frame> {

    override suspend fun emit(value: Frame) {
        val frame = value
        DxaLogger.logCurrentThread()
        recorder.videoConverter.frames.add(frame.picture)
        // The unmasked picture is optional, so the unmasked converter can hold fewer frames than
        // the masked one.
        frame.unmaskedPicture?.let { recorder.unmaskedVideoConverter.frames.add(it) }
        // pendingFrames counts frames since the last save, and reaching chunkLength closes a
        // chunk.
        recorder.pendingFrames++

        if (recorder.pendingFrames >= recorder.chunkLength) {
            // Saved under the current counter before the increment, so the first chunk of a
            // session has index 0.
            recorder.saveChunk(recorder.chunkCounter)
            recorder.chunkCounter++
            recorder.pendingFrames = 0
        }
        downstream.emit(Unit)
    }
}
