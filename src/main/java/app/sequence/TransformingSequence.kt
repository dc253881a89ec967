/*
 * Applies the transformer to each element only as next pulls it, and each iterator call starts a
 * fresh pass over the source.
 */
package app.sequence

class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R = transformer(iterator.next())
        override fun hasNext(): Boolean = iterator.hasNext()
    }
}
