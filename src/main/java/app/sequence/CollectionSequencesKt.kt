/*
 * Lazy and eager helpers over Sequence. map wraps the source in TransformingSequence without
 * reading it, while toCollection, toMutableList and toList drain it at once into an ArrayList.
 */
package app.sequence

import app.collections.toReadOnlyList

/**
 * Each iterator call goes back to the sequence, so a once-only sequence throws on a second pass.
 */
fun <T> Sequence<T>.asIterable(): Iterable<T> = object : Iterable<T> {
    override fun iterator() = this@asIterable.iterator()
}

fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> = TransformingSequence(this, transform)

fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    for (item in this) destination.add(item)
    return destination
}

fun <T> Sequence<T>.toList(): List<T> = toMutableList().toReadOnlyList()

fun <T> Sequence<T>.toMutableList(): MutableList<T> = toCollection(ArrayList<T>())
