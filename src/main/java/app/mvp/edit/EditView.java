package app.mvp.edit;

import mvp.MvpView;

/**
 * View of an edit screen driven by presenter P.
 */
public interface EditView<P> extends MvpView<P> {
}
