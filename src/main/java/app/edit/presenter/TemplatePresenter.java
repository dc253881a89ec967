/*
 * Relays download callbacks for one template to the detail view and decides on creation which
 * state that template is in. The template is read as a Parcelable from the saved-instance bundle.
 * Without server data the mode is 1; otherwise LoadManager supplies the download state. Mode 2
 * makes the view show progress 0 immediately.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import presenter.BasePresenter;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;
import mvp.TemplateDetailView;
import strings.StringDecoder;

public class TemplatePresenter extends BasePresenter<TemplateDetailView> implements DataListener {

    /**
     * 0 until checkTemplateMode or setTemplateMode changes it; onCreate only tests for 2.
     */
    private int templateMode = 0;

    public TemplatePresenter(TemplateDetailView view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDownloadStarted(ServerData data) {
        view.onDownloadStarted(data);
    }

    /**
     * A finished download is passed on as success and a cancel as failure; the file path and
     * cancel progress are not forwarded.
     */
    @Override
    public void onDownloaded(ServerData data, String filePath) {
        view.onDownloadFinished(data, true);
    }

    @Override
    public void onDownloadCancelled(ServerData data, int progress) {
        view.onDownloadFinished(data, false);
    }

    @Override
    public void onDownloadProgress(ServerData data, int progress) {
        view.onDownloadProgress(data, progress);
    }

    @Override
    public String getPresenterTag() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void onCreate(Intent args, Bundle savedInstanceState, Bundle localIntent) {
        super.onCreate(args, savedInstanceState, localIntent);
        TemplateData templateData = readTemplateData(savedInstanceState);
        checkTemplateMode(templateData);
        if (templateMode == 2) {
            view.onDownloadProgress(templateData.serverData, 0);
        }
    }

    /**
     * Returns null for a null bundle. Otherwise it returns whatever Parcelable is stored under the
     * decoded key, which may itself be null.
     */
    public TemplateData readTemplateData(Bundle data) {
        TemplateData result;
        if (data != null) {
            result = data.getParcelable(StringDecoder.decode("", ""));
            return result;
        }
        return null;
    }

    /**
     * A null template leaves the mode as it was and returns it unchanged.
     */
    public int checkTemplateMode(TemplateData data) {
        if (data != null) {
            if (data.serverData == null) {
                templateMode = 1;
                return 1;
            }
            templateMode = LoadManager.getInstance().getDownloadState(data.serverData);
        }
        return templateMode;
    }

    public void setTemplateMode(int mode) {
        this.templateMode = mode;
    }
}
