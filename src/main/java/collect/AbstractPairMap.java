/*
 * Declares an abstract subclass of ProgressImageTarget that adds no members.
 */
package collect;

abstract class AbstractPairMap<K, V> extends ProgressImageTarget<K, V> {
}
