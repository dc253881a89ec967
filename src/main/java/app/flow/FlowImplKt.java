package app.flow;

import lang.Unit;

import functions.Function;

import coroutines.Continuation;

final class FlowImplKt {

    public static <T> Flow<T> createFlow(Function<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return new SafeFlow<T>(block);
    }
}
