/*
 * Callbacks for output size changes, completion and errors identified by an integer code.
 */
package app.export;

/**
 * 输出事件回调
 */
public interface RenderListener {
    void onSizeChanged(int width, int height);

    void onFinished();

    void onError(int errorCode);
}
