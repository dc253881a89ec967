package app.callback;

/**
 * Callbacks for an export task; onProgress takes an int progress value.
 */
public interface TaskCallback {
    void onStart();//开始导出

    void onProgress(int progress);//导出进度

    void onComplete();//导出完成

    void onCancel();//导出取消

    void onInfo(String func, String info, String extend);

    void onError(Throwable error);//导出失败

    void onStateChanged(int state);//导出状态发生了改变
}
