/*
 * Turns an iterator into a sequence guarded so that its one iterator cannot be handed out twice.
 */
package app.sequence

fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()

/**
 * Returns an existing wrapper as is, so no sequence is wrapped twice.
 */
fun <T> Sequence<T>.constrainOnce(): Sequence<T> = when (this) {
    is ConsumeOnceSequence<*> -> this
    else -> ConsumeOnceSequence(this)
}
