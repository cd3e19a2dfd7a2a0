/*
 * Flow that, on each collect, collects the source through a new ScalingCollector wrapping the
 * downstream collector and the recorder.
 */
package playback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {
    public final Flow source;
    public final VideoChunkWriter recorder;

    public MappedFlow(Flow source, VideoChunkWriter recorder) {
        this.source = source;
        this.recorder = recorder;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = source.collect(new ScalingCollector(collector, recorder), continuation);
        // When the source's collect suspends, COROUTINE_SUSPENDED must go back to the caller so
        // the coroutine can resume later. Any other result means collection finished, and Unit is
        // returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
