package app.flow;

import lang.Unit;

import coroutines.Continuation;

public interface Flow<T> {

    Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> frame);
}
