/*
 * A new FrameCollector is built for each collect call, while the single recorder is shared by all
 * of them.
 */
package playback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects the source through a FrameCollector that wraps the downstream collector and
 * the recorder.
 */
public final class TransformedFlow implements Flow {
    public final Flow source;
    public final VideoChunkWriter recorder;

    public TransformedFlow(Flow source, VideoChunkWriter recorder) {
        this.source = source;
        this.recorder = recorder;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = source.collect(new FrameCollector(collector, recorder), continuation);
        // Returning COROUTINE_SUSPENDED unchanged follows the suspend-function convention: the
        // caller suspends and resumes once the source's collection finishes. Any other result
        // means collection completed synchronously and is reported as Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
