package mvp;

import app.edit.presenter.TemplatePresenter;
import app.mvp.view.BaseView;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

/**
 * Template detail screen: shows the download state of the template it previews.
 */
public interface TemplateDetailView extends BaseView<TemplatePresenter> {
    void onDownloadStarted(ServerData data);

    void onDownloadProgress(ServerData data, int progress);

    void onDownloadFinished(ServerData data, boolean success);
}
