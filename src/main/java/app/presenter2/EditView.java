/*
 * Data-side callbacks shared by every edit presenter here: one takes a boolean flag and the other
 * hides loading.
 */
package app.presenter2;

public interface EditView {
    void setLoading(boolean flag);
    void hideLoading();
}
