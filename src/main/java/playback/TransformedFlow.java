package playback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects the source through a FrameCollector that wraps the downstream collector and
 * the transformer.
 */
public final class TransformedFlow implements Flow {
    public final Flow source;
    public final VideoChunkWriter transformer;

    public TransformedFlow(Flow source, VideoChunkWriter transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = source.collect(new FrameCollector(collector, transformer), continuation);
        // The suspended marker is returned as is so the caller suspends. A synchronous finish
        // returns Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
