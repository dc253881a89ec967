package app.flow;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

/**
 * Creates a cold flow from the given suspendable [block].
 * The flow being cold means that the [block] is called every time a terminal operator is applied to the resulting flow.
 */
public final class FlowKt {

    public static <T> Flow<T> flow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowImplKt.createFlow(block);
    }
}
