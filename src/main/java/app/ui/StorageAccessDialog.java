/*
 * Dialog asking the user for storage or camera access, reporting the choice through an optional
 * listener. The message is set once, when the view is created, from the current permission state.
 * Tapping the message or the close icon dismisses the dialog, then calls onAllowClicked or
 * onCloseClicked. A cancel, such as back or an outside tap, also reports a close.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.BaseDialogFragment;
import permissions.PermissionUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class StorageAccessDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    private TextView messageText;
    private ActionListener listener;

    private void updateMessage() {
        // Asks for camera access only when storage is granted and camera is not; every other
        // state, including both granted, shows the storage text.
        if (PermissionUtils.hasPermissions(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !PermissionUtils.hasPermissions(appContext, android.Manifest.permission.CAMERA)
        ) {
            messageText.setText(R.string.allow_camera_access);
        } else {
            messageText.setText(R.string.allow_storage_access);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.allow_storage_access_dialog, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The message text is also the allow button, so a tap on it counts as allowing access.
        messageText = view.findViewById(R.id.btn_allow_storage_access);
        closeButton = view.findViewById(R.id.btn_close);

        messageText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        updateMessage();
    }

    @Override
    protected BaseDialogFragment.DialogLayoutBuilder buildLayout(BaseDialogFragment.DialogLayoutBuilder dialogLayoutBuilder) {
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling counts as a close, so the listener treats back or an outside tap like the
        // close icon.
        super.onCancel(dialogInterface);
        if (listener != null) {
            listener.onCloseClicked();
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first; if it throws, the stack trace is printed and the listener is
        // still called.
        try {
            // dismiss() does not call onCancel, so a close tap reports only once.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int id = view.getId();
        if (id == R.id.btn_allow_storage_access) {
            if (listener != null) {
                listener.onAllowClicked();
            }
        } else if (id == R.id.btn_close) {
            if (listener != null) {
                listener.onCloseClicked();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    /**
     * Optional; with no listener set, taps and cancels just dismiss.
     */
    public void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    public interface ActionListener {
        void onCloseClicked();

        void onAllowClicked();
    }
}
