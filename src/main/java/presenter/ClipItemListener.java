package presenter;

import com.jalralin.graphicproc.graphicsitems.ImageItem2;

public final class ClipItemListener implements ImageItem2.FilterCallback {

    public final BackgroundPresenter holder;

    public ClipItemListener(BackgroundPresenter holder) {
        this.holder = holder;
    }
}
