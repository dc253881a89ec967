/*
 * Flow that also accepts emitted values and direct value assignment.
 */
package app.flow;

public interface MutableFlow<T> extends Flow, FlowCollector {

    void setValue(T value);
}
