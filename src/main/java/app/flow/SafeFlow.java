package app.flow;

import lang.Unit;

import kotlin.jvm.functions.Function2;

import coroutines.Continuation;

import coroutines.intrinsics.CoroutineSingletons;

final class SafeFlow<T> extends SafeFlowBase<T> {

    private final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;


    public SafeFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) block;
    }

    @Override
    public Object doCollect(FlowCollector<? super T> collector, Continuation<? super Unit> frame) {
        Object result = block.invoke(collector, frame);
        // Pass the suspension marker through; otherwise collection has completed
        return result == CoroutineSingletons.getCoroutineSuspended() ? result : Unit.INSTANCE;
    }
}
