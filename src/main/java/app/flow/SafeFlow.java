package app.flow;

import lang.Unit;

import functions.Function;

import coroutines.Continuation;

import coroutines.intrinsics.CoroutineSingletons;

final class SafeFlow<T> extends SafeFlowBase<T> {

    private final Function<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;


    public SafeFlow(Function<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.block = (Function<FlowCollector<? super T>, Continuation<? super Unit>, Object>) block;
    }

    @Override
    public Object doCollect(FlowCollector<? super T> collector, Continuation<? super Unit> frame) {
        Object result = block.invoke(collector, frame);
        // Pass the suspension marker through; otherwise collection has completed
        return result == CoroutineSingletons.getCoroutineSuspended() ? result : Unit.INSTANCE;
    }
}
