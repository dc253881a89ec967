/*
 * Declares a menu view bound to ClipTransformPresenter. It takes MenuItem2 entries, a default
 * Drawable and a selected index, and it can clear the selection.
 */
package app.mvp.view;

import android.graphics.drawable.Drawable;

import com.jalralin.mvp.presenter.ClipTransformPresenter;
import com.jalralin.mvp.presenter.MenuItemPresenter.MenuItem2;

import java.util.List;

public interface LibraryListView extends BaseMvpView<ClipTransformPresenter> {
    void showMenu(List<MenuItem2> menuItems, Drawable defaultItem, int selectedIndex);

    void clearSelection();
}
