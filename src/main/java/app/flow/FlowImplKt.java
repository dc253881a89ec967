/*
 * Builds flows by wrapping a suspending producer block in SafeFlow, which runs it when the flow is
 * collected.
 */
package app.flow;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

final class FlowImplKt {

    public static <T> Flow<T> createFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return new SafeFlow<T>(block);
    }
}
