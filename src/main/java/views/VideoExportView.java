package views;

import androidx.fragment.app.FragmentActivity;

/**
 * Progress dialog of a one-clip export (reverse or precode) driven by VideoExportPresenter and
 * VideoExportPresenter2.
 */
public interface VideoExportView {
    void showProgressBar(boolean visible);

    void loadThumbnail(String path);

    void setProgressText(String text);

    void setMessageText(String text);

    void setButtonText(String text);

    void updateProgress(float progress);

    void showFailure();

    void dismiss();

    boolean isDismissed();

    FragmentActivity getHostActivity();
}
