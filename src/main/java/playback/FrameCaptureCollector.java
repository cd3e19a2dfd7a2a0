/*
 * Flow collector that ignores each emitted value and logs a playback event, Screen Frame Captured,
 * tagged with the recorder's current chunk counter.
 */
package playback;

import com.pririmex.dxa.LogTag;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import app.dxa.log.DxaLogger;

public final class FrameCaptureCollector implements FlowCollector {
    public final VideoChunkWriter recorder;

    public FrameCaptureCollector(VideoChunkWriter recorder) {
        this.recorder = recorder;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        DxaLogger.log(LogTag.PLAYBACK, "Screen Frame Captured",
                MapsKt.mapOf(TuplesKt.to("chunkNumber", String.valueOf(this.recorder.getChunkCounter()))));
        // Returns Unit directly, so emit never suspends.
        return Unit.INSTANCE;
    }
}
