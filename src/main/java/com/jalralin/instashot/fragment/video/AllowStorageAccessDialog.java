/*
 * Shows a storage-access prompt with an allow button and a close button and reports the choice to
 * a single listener. Either button dismisses the dialog and then calls onAllowAccess or onClose;
 * cancelling the dialog also calls onClose. With no listener set, the buttons only dismiss.
 */
package com.jalralin.instashot.fragment.video;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.BaseDialogFragment;

public class AllowStorageAccessDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView btnAllowAccess;
    private ImageView btnClose;

    /**
     * Optional; each callback checks it for null, so the dialog works without one.
     */
    private AccessListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(slideshow.videomaker.music.photoslideshow.R.layout.allow_storage_access_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnAllowAccess = view.findViewById(slideshow.videomaker.music.photoslideshow.R.id.btn_allow_storage_access);
        btnClose = view.findViewById(slideshow.videomaker.music.photoslideshow.R.id.btn_close);

        btnAllowAccess.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        btnClose.setColorFilter(Color.parseColor("#e2e2e2"));
    }

    /**
     * The layout is inflated directly in onCreateView, and this builder hook returns null.
     */
    @Override
    protected DialogLayoutBuilder buildLayout(DialogLayoutBuilder builder) {
        return null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first and its exceptions are caught and printed, so the listener is
        // still told of the click even if dismiss throws, such as after state has been saved.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clicks from any other view only dismiss.
        switch (v.getId()) {
            case slideshow.videomaker.music.photoslideshow.R.id.btn_allow_storage_access:
                if (listener != null) {
                    listener.onAllowAccess();
                }
                break;
            case slideshow.videomaker.music.photoslideshow.R.id.btn_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(AccessListener listener) {
        this.listener = listener;
    }

    public interface AccessListener {
        void onClose();

        void onAllowAccess();
    }
}
