package app.crop;

import com.jalralin.crop.CropImageView;

/**
 * Crop Event Listener.
 */
public interface CropImageViewListener {

    /**
     * The view first ready callback
     * @param view the view
     */
    void onCropViewReady(CropImageView view);

    /**
     * The action when view's change callback
     * @param view     the view
     * @param params   the parameters
     * @param adjusted when adjusted flag
     */
    void onCropChanged(CropImageView view, CropParams params, boolean adjusted);

    /**
     * The action when view's finished callback
     * @param view   the view
     * @param params the parameters
     */
    void onCropFinished(CropImageView view, CropParams params);
}
