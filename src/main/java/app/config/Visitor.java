/*
 * Callback interface with one visit method taking any Extensible value.
 */
package app.config;

public interface Visitor {
    void visit(Extensible<?> value);
}
