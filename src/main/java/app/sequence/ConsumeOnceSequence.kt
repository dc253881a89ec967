/*
 * Allows a single iteration, even across threads, by atomically taking and clearing the wrapped
 * sequence on the first iterator call.
 */
package app.sequence

import java.util.concurrent.atomic.AtomicReference

class ConsumeOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {

    private val sequenceRef: AtomicReference<Sequence<T>?> = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet lets exactly one caller get the iterator, and every later call throws.
        return sequenceRef.getAndSet(null)?.iterator() ?: throw IllegalStateException("This sequence can be consumed only once.")
    }
}
