package app.model;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

/**
 * Event: a theme was chosen, by its server data; fromDetail tells whether it came from the detail page.
 */
public class Selection {
    public final String path;
    public final ServerData serverData;
    public final boolean fromDetail;

    public Selection(String path, ServerData serverData, boolean fromDetail) {
        this.path = path;
        this.serverData = serverData;
        this.fromDetail = fromDetail;
    }
}
