package app.util3;

/**
 * Hears the buttons of a dialog that DialogHelper shows; each hook does nothing until overridden.
 */
public abstract class DialogCallback {

    public void onPositive() {
    }

    public void onNegative() {
    }

    public void onDismiss() {
    }
}
