/*
 * Contract for a cold stream whose collect suspends while pushing values.
 */
package app.flow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface Flow<T> {

    Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> frame);
}
