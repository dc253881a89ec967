/*
 * Self-typed interface; with pairs a class with an Initializer and returns T for chaining.
 */
package app.config;

import callbacks.Initializer;

public interface Extensible<T extends Extensible<T>> {
    <U> T with(Class<U> type, Initializer<? super U> initializer);
}
