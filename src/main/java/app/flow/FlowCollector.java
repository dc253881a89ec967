package app.flow;

import lang.Unit;

import coroutines.Continuation;

public interface FlowCollector<T> {

    Object emit(T value, Continuation<? super Unit> frame);
}
