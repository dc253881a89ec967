/*
 * Shows a non-cancelable alert whose single positive button opens the app's store page through
 * AppUtils. If building or showing the alert throws, it shows a toast with the same message
 * resource instead.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class RatingDialog {
    private final Context context;
    private final String key = StringDecoder.decode("", "");

    public RatingDialog(Context context) {
        this.context = context;
    }

    private void showErrorToast() {
        try {
            // A failure to show the toast is printed and ignored.
            AppToast.showTextResOffset(context.getApplicationContext(), R.string.ha, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRatingDialog() {
        try {
            // setCancelable(false) means back presses and outside touches do not close the alert.
            final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.hb).setMessage(R.string.ha).setPositiveButton(R.string.e5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface ignored, int which) {
                    AppUtils.openAppPageForVersion(context, context.getPackageName());
                }
            }).create();
            dialog.show();
            // Setting the button's listener after show replaces AlertDialog's default handler, so
            // a tap opens the store page without dismissing the alert.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openAppPageForVersion(context, context.getPackageName());
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorToast();
        }
    }
}
