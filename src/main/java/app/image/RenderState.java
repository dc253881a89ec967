/*
 * Holds a label and a layer index, starting on layer zero with the label set to the app version
 * from ConfigProvider.
 */
package app.image;

import app.config3.ConfigProvider;

public class RenderState {
    private String label;
    private int layer;

    public RenderState() {
        layer = 0;
        label = ConfigProvider.getInstance().getAppVersion();
    }
}
