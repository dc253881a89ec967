package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Base of flows built from a block: collecting hands the collector to {@link #doCollect}.
 */
abstract class SafeFlowBase<T> implements Flow<T> {

    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> frame) {
        return doCollect(collector, frame);
    }

    public abstract Object doCollect(FlowCollector<? super T> collector, Continuation<? super Unit> frame);
}
