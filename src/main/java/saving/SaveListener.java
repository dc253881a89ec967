package saving;

/**
 * Told how saving an edited image ended: the saved file's path, or the failure.
 */
public interface SaveListener {

    void onSaveSuccess(String filePath);

    void onSaveFailed(Exception exception);
}
