package playback

import app.dxa.log.DxaLogger
import app.frame.Frame
import app.frame.PictureScaler
import com.pririmex.dxa.LogTag
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that scales frames to the video resolution.
 * 
 * Frames are downscaled with the current scaling metadata, which keeps the
 * aspect ratio. While no scaling metadata is available, frames are passed on unscaled.
 */
internal class ScalingCollector(
    private val downstream: FlowCollector<Frame>,
    private val recorder: VideoChunkWriter,
) : FlowCollector<Frame> {
    override suspend fun emit(value: Frame) {
        var frame = value
        // This holds the scaling metadata, which is null until the frame flow has detected window
        // dimensions at least once.
        val scalingMetadata = recorder.scalingMetadata
        if (scalingMetadata == null) {
            DxaLogger.logError(LogTag.PLAYBACK, "Can't scale frame. Not possible to compute desired size")
            recorder.onSaveComplete?.invoke()
        } else {
            frame =
                Frame(
                    picture = PictureScaler.scalePicture(frame.picture, scalingMetadata),
                    unmaskedPicture = frame.unmaskedPicture?.let { PictureScaler.scalePicture(it, scalingMetadata) },
                )
        }
        // Reached in both branches, so a frame without scaling metadata still goes downstream at
        // its original size.
        downstream.emit(frame)
    }
}
