package com.jalralin.track;

/**
 * A second timeline that scrolls and zooms together with the seek bar it is linked to.
 */
public interface ExternalTimeline {

    void notifyScroll(int dx, int dy);

    void refreshRenderSize();

    void setPerSecondScale(float scale);

    void setSmoothScrolling(boolean smooth);

    void sync();

    void stop();

    void stopAllDrags();

    void cancel();

    boolean isExternallyBusy();

    boolean isFinished();

    boolean isIdle();
}
