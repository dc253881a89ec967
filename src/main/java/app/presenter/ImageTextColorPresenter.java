/*
 * Manages text color choices kept in two preference lists: a stored list and a list of recent
 * custom styles capped at ten. getColorList normalizes the stored list, then returns recent
 * entries followed by stored ones. updateRecentColors snapshots the current text style and either
 * moves it to the front of the stored list or pushes it into the recent list. The other public
 * methods write colors or whole styles into the shared editor helper and refresh the view.
 */
package app.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;
import app.graphicsconfig.GraphicsConfigStore;
import app.model2.BorderStyle;
import app.model2.TextEditorHelper;
import app.mvp.MaterialView;
import app.settings.AppPreferences;
import com.jalralin.instashot.entity.ColorEntity;

import java.beans.PropertyChangeEvent;
import java.util.LinkedList;
import java.util.List;

public class ImageTextColorPresenter extends BaseTextStylePresenter<MaterialView> {
    private final String tag = "ImageTextColorPresenter";

    public ImageTextColorPresenter(MaterialView view) {
        super(view);
    }

    /**
     * Returns the saved recent list, or null when it is missing or empty, so callers can skip it.
     */
    private List<BorderStyle> loadRecentColors(Context context) {
        LinkedList<BorderStyle> colors = AppPreferences.getCustomerTextProperties(context);
        if (colors != null && colors.size() > 0) {
            return colors;
        }
        return null;
    }

    /**
     * With ten or fewer stored entries the list is returned untouched. With none, the default list
     * is saved and returned.
     */
    private List<BorderStyle> loadColorList(Context context) {
        LinkedList<BorderStyle> colors = AppPreferences.getTextProperties(context);
        if (colors != null && colors.size() > 0) {
            // An oversized list is split: entries absent from the default list go to the recent
            // list, and only the first ten are kept. Entries present in the default list stay
            // stored, and defaults missing from storage are appended; both lists are then written
            // back. createColorList builds an empty list, so every entry counts as non-default:
            // twelve stored entries leave the first ten as recent and an empty stored list.
            if (colors.size() > 10) {
                LinkedList<BorderStyle> pendingColors = createColorList();
                LinkedList<BorderStyle> recentColors = new LinkedList<>();
                LinkedList<BorderStyle> storedColors = new LinkedList<>();
                for (BorderStyle color : colors) {
                    if (!pendingColors.contains(color)) {
                        if (recentColors.size() < 10) {
                            recentColors.add(color);
                        }
                    } else {
                        storedColors.add(color);
                    }
                }
                pendingColors.removeAll(storedColors);
                if (pendingColors.size() > 0) {
                    storedColors.addAll(pendingColors);
                }
                AppPreferences.setTextProperties(this.context, storedColors);
                AppPreferences.setCustomerTextProperties(this.context, recentColors);
                return storedColors;
            }
            return colors;
        } else {
            colors = createColorList();
            AppPreferences.setTextProperties(this.context, colors);
            return colors;
        }
    }

    /**
     * A null list yields false; otherwise each element is compared with BorderStyle.equals.
     */
    private boolean containsColor(LinkedList<BorderStyle> colors, BorderStyle target) {
        if (colors == null) {
            return false;
        } else {
            for (BorderStyle color : colors) {
                if (color.equals(target)) {
                    return true;
                }
            }
            return false;
        }
    }

    private LinkedList<BorderStyle> createColorList() {
        LinkedList<BorderStyle> colors = new LinkedList<>();
        return colors;
    }

    /**
     * Puts newColor at the front and keeps at most ten entries, dropping an equal older copy if
     * there is one, else the last entry. Traces: twelve entries without the color are cut to ten,
     * lose one more and end at ten; ten entries containing it lose that copy and stay at ten; five
     * entries without it grow to six.
     */
    private void addRecentColor(LinkedList<BorderStyle> colors, BorderStyle newColor) {
        if (colors == null || newColor == null) {
            return;
        }
        if (colors.size() >= 10) {
            if (colors.size() > 10) {
                // keep only the first ten entries
                while (colors.size() > 10) {
                    colors.removeLast();
                }
                if (colors.contains(newColor)) {
                    colors.remove(newColor);
                } else {
                    colors.removeLast();
                }
            } else {
                if (colors.contains(newColor)) {
                    colors.remove(newColor);
                } else {
                    colors.removeLast();
                }
            }
        } else {
            if (colors.contains(newColor)) {
                colors.remove(newColor);
            }
        }
        colors.add(0, newColor);
    }

    /**
     * An equal copy is removed first; if there is none, the color is simply inserted at the front.
     */
    private void moveColorToFront(LinkedList<BorderStyle> colors, BorderStyle newColor) {
        if (colors == null || newColor == null) {
            return;
        }
        colors.remove(newColor);
        colors.add(0, newColor);
    }

    private void loadColorItems() {
        loadLocalResources(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> pairs) {
                view.showMaterials(pairs);
            }
        });
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        loadColorItems();
    }

    @Override
    public void onSizeUpdated(int[] value) {
        // The base class handles the update first, then the whole color array becomes the text
        // color.
        super.onSizeUpdated(value);
        editorHelper.setTextColor(value);
        view.refresh();
    }

    /**
     * If cloning the current style fails, color stays null: containsColor finds no match and
     * addRecentColor returns early, so neither list changes. A style already in the stored list
     * only moves to its front; otherwise it enters the recent list. The returned list puts recent
     * entries before stored ones.
     */
    public LinkedList<BorderStyle> updateRecentColors() {
        BorderStyle color = null;
        try {
            color = (BorderStyle) editorHelper.getTextProperty().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinkedList<BorderStyle> recentColors = AppPreferences.getCustomerTextProperties(context);
        if (recentColors == null) {
            recentColors = new LinkedList<>();
        }
        LinkedList<BorderStyle> colors = AppPreferences.getTextProperties(context);
        if (colors == null) {
            colors = new LinkedList<>();
        }
        if (containsColor(colors, color)) {
            moveColorToFront(colors, color);
            AppPreferences.setTextProperties(context, colors);
        } else {
            addRecentColor(recentColors, color);
            AppPreferences.setCustomerTextProperties(context, recentColors);
        }
        LinkedList<BorderStyle> allColors = new LinkedList<>(colors);
        allColors.addAll(0, recentColors);
        return allColors;
    }

    /**
     * Only the recent list is searched. The return right after the removal ends the for-each loop
     * before its iterator advances over the modified list.
     */
    public boolean removeColor(BorderStyle target) {
        LinkedList<BorderStyle> colors = AppPreferences.getCustomerTextProperties(context);
        if (colors == null) {
            return false;
        }
        for (BorderStyle color : colors) {
            if (color.equals(target)) {
                colors.remove(color);
                AppPreferences.setCustomerTextProperties(context, colors);
                return true;
            }
        }
        return false;
    }

    /**
     * loadColorList may rewrite the recent list in preferences, so reading it afterwards picks up
     * the split result. Recent entries are placed first.
     */
    public List<BorderStyle> getColorList(Context context) {
        List<BorderStyle> colors = loadColorList(context);
        LinkedList<BorderStyle> newColors = new LinkedList<>(colors);
        List<BorderStyle> customColors = loadRecentColors(context);
        if (customColors != null) {
            newColors.addAll(0, customColors);
        }
        return newColors;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }

    /**
     * Replaces the bound helper's properties with those of style, through a fresh
     * TextEditorHelper.
     */
    public void applyColor(BorderStyle style) {
        editorHelper.copyFrom(new TextEditorHelper(style));
        currentItem.refreshLayout();
        view.refresh();
    }

    /**
     * Clears the stored text property in GraphicsConfigStore before resetting the helper, then
     * relayouts the item.
     */
    public void resetColor() {
        GraphicsConfigStore.setTextProperty(context, null);
        editorHelper.reset();
        currentItem.refreshLayout();
        view.refresh();
    }

    /**
     * Sets the color array and angle; unlike applyColor, this requests no relayout.
     */
    public void applyColorEntity(ColorEntity value) {
        editorHelper.setTextColor(value.colors);
        editorHelper.setAngle(value.angle);
        view.refresh();
    }
}
