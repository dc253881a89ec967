/*
 * Two-button confirmation dialog whose layout, title and confirm label come from resources. The
 * title and label depend on whether the device runs API level TIRAMISU or later. A tap on either
 * button dismisses the dialog and then calls the optional ConfirmListener. Both the cancel button
 * and a system cancel end in onCancelled.
 */
package app.ui2;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.BaseDialogFragment;
import strings.StringDecoder;

public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = StringDecoder.decode("", "");

    private ImageView cancelButton;

    private ConfirmListener confirmListener;
    private TextView confirmButton;


    /**
     * Views are looked up after onCreateView has inflated the layout, so these ids must exist in
     * that layout.
     */
    @Override
    public void onViewCreated(
            View v, Bundle savedInstanceState
    ) {
        super.onViewCreated(v, savedInstanceState);

        confirmButton = v.findViewById(slideshow.videomaker.music.photoslideshow.R.id.fu);
        cancelButton = v.findViewById(slideshow.videomaker.music.photoslideshow.R.id.g_);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TextView titleTv = v.findViewById(slideshow.videomaker.music.photoslideshow.R.id.agq);

        titleTv.setText(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        getString(
                                slideshow.videomaker.music.photoslideshow.R.string.oe
                        ) : getString(
                                slideshow.videomaker.music.photoslideshow.R.string.oj
                        )
        );

        confirmButton.setText(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        getString(
                                slideshow.videomaker.music.photoslideshow.R.string.ab
                        ) : getString(
                                slideshow.videomaker.music.photoslideshow.R.string.ah
                        )
        );
    }

    @Override
    protected DialogBuilder createBuilder(DialogBuilder builder) {
        return null;
    }


    /**
     * May be left null; every callback checks for null first.
     */
    public void setListener(ConfirmListener t) {
        confirmListener = t;
    }


    /**
     * A back press or outside tap reports through the same callback as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (confirmListener != null) {
            confirmListener.onCancelled();
        }
    }

    /**
     * Dismiss runs first, and its exception is caught and printed, so the button's callback still
     * runs.
     */
    @Override
    public void onClick(View v) {
        try {
            dismiss();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Dispatches by view id; any other id does nothing beyond the dismiss.
        switch (v.getId()) {
            case slideshow.videomaker.music.photoslideshow.R.id.fu:
                if (confirmListener != null) {
                    confirmListener.onConfirmed();
                }
                break;
            case slideshow.videomaker.music.photoslideshow.R.id.g_:
                if (confirmListener != null) {
                    confirmListener.onCancelled();
                }
                break;
            default:
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirmed();

        void onCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(slideshow.videomaker.music.photoslideshow.R.layout.al, container, false);
    }
}
