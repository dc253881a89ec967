package app.gallery;

/**
 * 路径回调接口
 */
public interface PathCallback {
    /**
     * 选择路径之后的回调
     * 
     * @param selectedPath 选中的路径
     */
    void onPathSelected(String selectedPath);
}
