/*
 * Callback that BaseDialogFragment.onCancel invokes with the dialog's resolved request code.
 */
package app.ui2;

public interface DismissListener {

    void onDismissed(int i);

}
