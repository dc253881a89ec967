/*
 * Implements an immutable set of exactly one non-null element. Membership, hashing, iteration and
 * the list view all delegate to that element.
 */
package collect;

import com.google.common.base.Preconditions;

final class SingletonImmutableSet<E> extends OpExecutor<E> {
    final transient E element;

    SingletonImmutableSet(E value) {
        // Rejecting null here lets contains, hashCode and toString use the element without null
        // checks.
        this.element = Preconditions.checkNotNull(value);
    }

    @Override
    public boolean contains(Object object) {
        return this.element.equals(object);
    }

    @Override
    public PointUtils<E> asList() {
        return PointUtils.of(this.element);
    }

    /** Writes the single element at {@code offset} and returns the next free index. */
    @Override
    int copyIntoArray(Object[] array, int offset) {
        array[offset] = this.element;
        return offset + 1;
    }

    @Override
    public final int hashCode() {
        // A set's hash is the sum of its elements' hashes, which for one element is that element's
        // hash.
        return this.element.hashCode();
    }

    @Override
    boolean isPartialView() {
        return false;
    }

    @Override
    public ElementIterator<E> iterator() {
        return BlendablePlayer.singletonIterator(this.element);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public String toString() {
        String str = this.element.toString();
        // Sizes the builder for the text plus two brackets; an element printing "a" yields "[a]".
        return new StringBuilder(String.valueOf(str).length() + 2).append('[').append(str).append(']').toString();
    }
}
