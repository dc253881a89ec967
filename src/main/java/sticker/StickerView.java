/*
 * Base contract for sticker views: it ties a BaseStickerPresenter subtype to a view that reports
 * whether it is active and exposes its FragmentActivity.
 */
package sticker;

import app.mvp.view.BaseView;

public interface StickerView<P extends BaseStickerPresenter>  extends BaseView<P> {
    boolean isActive();

    androidx.fragment.app.FragmentActivity getActivity();
}
