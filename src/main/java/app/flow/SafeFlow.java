/*
 * Adapts a Function2 producer to the flow base class: doCollect invokes the block with the
 * collector and continuation, then returns either the coroutine suspension marker or Unit.
 */
package app.flow;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

final class SafeFlow<T> extends SafeFlowBase<T> {

    private final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;


    public SafeFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) block;
    }

    @Override
    public Object doCollect(FlowCollector<? super T> collector, Continuation<? super Unit> frame) {
        // A value the block returns, other than the marker, is discarded in favor of Unit.
        Object result = block.invoke(collector, frame);
        // Pass the suspension marker through; otherwise collection has completed
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
