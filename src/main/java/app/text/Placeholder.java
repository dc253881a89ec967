/*
 * Empty class with only a no-argument constructor and no state.
 */
package app.text;

/**
 * 占位符
 *
 */
public class Placeholder {
    public Placeholder() {

    }
}
