/*
 * Mutable holder for one public String field, set by the constructor.
 */
package app.text;

public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
