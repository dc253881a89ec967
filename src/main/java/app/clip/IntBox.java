/*
 * Holds one mutable int in a public field that holders can share.
 */
package app.clip;

public class IntBox {

    public int value;

    public IntBox(int value) {
        this.value = value;
    }

}
