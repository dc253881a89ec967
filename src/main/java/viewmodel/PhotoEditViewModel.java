package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import edit.EditMode;

/**
 * State of the photo edit screen, shared by PhotoEditActivity and its panels: the screen mode
 * (0 tools, 1 size, 2 color), the canvas size, the brush color, size and drawing mode, and whether
 * the controls are enabled.
 */
public class PhotoEditViewModel extends ViewModel {

    private final MutableLiveData<Integer> mode = new MutableLiveData<>(0);
    private final MutableLiveData<int[]> size = new MutableLiveData<>();
    private final MutableLiveData<int[]> imageSize = new MutableLiveData<>();
    private final MutableLiveData<Integer> processRequests = new MutableLiveData<>();
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> toolVisible = new MutableLiveData<>();
    private final MutableLiveData<Integer> color = new MutableLiveData<>();
    private final MutableLiveData<EditMode> modeEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    private int requestCount;

    public LiveData<Integer> mode() {
        return mode;
    }

    /** The canvas size, width then height. */
    public LiveData<int[]> size() {
        return size;
    }

    public LiveData<int[]> ratioSizeLiveData() {
        return size;
    }

    /** The size of the loaded image, width then height; null until an image is loaded. */
    public LiveData<int[]> imageSizeLiveData() {
        return imageSize;
    }

    public LiveData<Integer> processRequests() {
        return processRequests;
    }

    public LiveData<Integer> progress() {
        return progress;
    }

    /** True while the brush size bar is dragged. */
    public LiveData<Boolean> toolVisible() {
        return toolVisible;
    }

    public LiveData<Integer> color() {
        return color;
    }

    public LiveData<EditMode> modeEvent() {
        return modeEvent;
    }

    public LiveData<Boolean> saveEnabled() {
        return enabled;
    }

    public LiveData<Boolean> getEnabledLiveData() {
        return enabled;
    }

    public void setAction(int action) {
        mode.setValue(action);
    }

    /** Asks the screen to process the image once more; each request carries its own number. */
    public void reset() {
        processRequests.setValue(++requestCount);
    }

    public void setMode(EditMode editMode) {
        modeEvent.setValue(editMode);
    }

    public void setColor(int value) {
        color.setValue(value);
    }

    public void setProgress(int value) {
        progress.setValue(value);
    }

    public void setSeeking(boolean seeking) {
        toolVisible.setValue(seeking);
    }

    /** False while an image loads or saves, true once it is ready; the screen's controls follow it. */
    public void setEnabled(boolean enabled) {
        this.enabled.setValue(enabled);
    }

    public void setImageSize(int width, int height) {
        imageSize.setValue(new int[]{width, height});
        size.setValue(new int[]{width, height});
    }

    public void setRatio(int[] ratio) {
        size.setValue(ratio);
    }

    public void updateSize(int[] sizes) {
        size.setValue(sizes);
    }
}
