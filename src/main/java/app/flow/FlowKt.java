package app.flow;

import lang.Unit;

import functions.Function;

import coroutines.Continuation;

/**
 * Creates a cold flow from the given suspendable [block].
 * The flow being cold means that the [block] is called every time a terminal operator is applied to the resulting flow.
 */
public final class FlowKt {

    public static <T> Flow<T> flow(Function<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowImplKt.createFlow(block);
    }
}
