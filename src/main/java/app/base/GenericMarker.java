/*
 * Empty generic marker interface with no members that use N.
 */
package app.base;

public interface GenericMarker<N> {
}
