/*
 * Callback receiving the request code of a dialog that was cancelled.
 */
package app.ui2;

public interface CancelListener {

    void onCancelled(int requestCode);

}
