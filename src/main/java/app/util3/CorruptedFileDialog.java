/*
 * Shows a blocking alert saying a file is corrupted, with a download button. If the dialog cannot
 * be built or shown, it shows a toast with the same description text instead. The context passed
 * in is kept for the object's lifetime. It is used for the dialog, and its application context is
 * used for the toast.
 */
package app.util3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import slideshow.videomaker.music.photoslideshow.R;

public class CorruptedFileDialog {

    private final Context context;
    private final String tag = "FileCorruptedDialog";

    public CorruptedFileDialog(Context context) {
        this.context = context;
    }

    /**
     * Uses the application context so the toast does not depend on the window that failed; any
     * exception here is only printed.
     */
    private void showErrorToast() {
        try {
            ToastHelper.showStringResWithGravity(context.getApplicationContext(),
                    R.string.file_corrupted_description,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        try {
            // setCancelable(false) keeps the back key and outside taps from closing the dialog, so
            // the button is the only way to act on it.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.file_corrupted_title)
                    .setMessage(R.string.file_corrupted_description)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.show();
            // The button exists only after show(), so its listener is replaced here; a listener
            // set this way takes over from the builder's, and the dialog is no longer dismissed
            // automatically when the button is tapped.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Throwable e) {
            // Catching Throwable means any failure while building or showing, errors included,
            // ends in the toast.
            e.printStackTrace();
            showErrorToast();
        }
    }
}
