package app.dialog;

/**
 * Called by MessageDialog's negative button with the dismiss mode.
 */
public interface OnNegativeClickListener {
    void onNegativeClick(int dismissReason);
}
