package app.dialog;

import android.os.Bundle;

/**
 * Called by MessageDialog's positive button with the dismiss mode and arguments.
 */
public interface OnPositiveClickListener {
    void onPositiveClick(int dismissReason, Bundle arguments);
}
