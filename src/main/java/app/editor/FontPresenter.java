/*
 * Presenter for the font screen of a text editor. It keeps two stored lists of BorderStyle entries
 * in AppPrefs: a history list, and a second list read through getHistoryOrNull and written with
 * setFavorites. It merges the two for display with history entries first. getCurrentFonts clones
 * the model's current style and either moves it to the front of the favorites or pushes it into
 * the capped history. Online resources are fetched through loadThumbnails on create and handed to
 * the view; picking one, or a stored style, updates textModel and refreshes the view.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.edit.model.TextModel;
import app.model2.BorderStyle;
import app.editor.view.FontView;
import app.export.AppPrefs;
import app.prefs2.PrefsFacade;
import com.jalralin.instashot.entity.ResourceItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FontPresenter extends BaseGraphicPresenter<FontView> {

    private final String logTag = StringDecoder.decode("", "");

    public FontPresenter(FontView view) {
        super(view);
    }

    /**
     * Returns the stored history, or null when it is missing or empty, so getAllFonts can skip
     * prepending it.
     */
    private List<BorderStyle> loadRecentFonts(Context context) {
        LinkedList<BorderStyle> fonts = AppPrefs.getHistoryList(context);
        if (fonts != null && fonts.size() > 0) {
            return fonts;
        } else {
            return null;
        }
    }

    /**
     * Builds the second list. With more than 10 stored entries, those absent from the list made by
     * newFontList go to a new history capped at 10, and matching ones go to the favorites. The
     * remainder of that list is then appended, and both lists are saved before the favorites are
     * returned. With 1 to 10 entries the stored list is returned unchanged; with none, an empty
     * list is saved and returned.
     */
    private List<BorderStyle> loadFontList(Context context) {
        LinkedList<BorderStyle> fonts = AppPrefs.getHistoryOrNull(context);
        if (fonts != null && fonts.size() > 0) {
            if (fonts.size() > 10) {
                LinkedList<BorderStyle> list = newFontList();
                LinkedList<BorderStyle> recentFonts = new LinkedList<>();
                LinkedList<BorderStyle> favoriteFonts = new LinkedList<>();
                for (BorderStyle textProperties : fonts) {
                    if (!list.contains(textProperties)) {
                        if (recentFonts.size() < 10) {
                            recentFonts.add(textProperties);
                        }
                    } else {
                        favoriteFonts.add(textProperties);
                    }
                }
                // Removing the matched entries first keeps the appended remainder from repeating
                // what favoriteFonts already holds.
                list.removeAll(favoriteFonts);
                if (list.size() > 0) {
                    favoriteFonts.addAll(list);
                }
                AppPrefs.setFavorites(this.context, favoriteFonts);
                AppPrefs.setHistory(this.context, recentFonts);
                return favoriteFonts;
            }
            return fonts;
        }
        LinkedList<BorderStyle> newFonts = newFontList();
        AppPrefs.setFavorites(this.context, newFonts);
        return newFonts;
    }

    /**
     * Linear scan using each element's equals; a null list gives false.
     */
    private boolean containsFont(LinkedList<BorderStyle> fonts, BorderStyle font) {
        if (fonts != null) {
            Iterator<BorderStyle> it = fonts.iterator();
            while (it.hasNext()) {
                if (it.next().equals(font)) {
                    return true;
                }
            }
        }
        return false;
    }

    private LinkedList<BorderStyle> newFontList() {
        return new LinkedList<>();
    }

    /**
     * Inserts font at the head while keeping at most 10 entries. A longer list is first cut to 10;
     * at 10, the font's earlier copy is removed, or the last entry if it was absent, so adding
     * brings the size back to 10. Example: 12 entries and a new font, cut to 10, drop last to 9,
     * add to reach 10. Below 10, an old copy is removed before re-adding, so no duplicate appears.
     * A null list or font changes nothing.
     */
    private void addRecentFont(LinkedList<BorderStyle> fonts, BorderStyle font) {
        if (fonts != null && font != null) {
            if (fonts.size() >= 10) {
                if (fonts.size() > 10) {
                    fonts.subList(10, fonts.size()).clear();
                    if (fonts.contains(font)) {
                        fonts.remove(font);
                    } else {
                        fonts.removeLast();
                    }
                } else if (fonts.contains(font)) {
                    fonts.remove(font);
                } else {
                    fonts.removeLast();
                }
            } else {
                fonts.remove(font);
            }
            fonts.add(0, font);
        }
    }

    /**
     * Moves font to the head; remove drops only the first equal entry, so the size is unchanged
     * when it was present.
     */
    private void moveToFront(LinkedList<BorderStyle> fonts, BorderStyle font) {
        if (fonts != null && font != null) {
            fonts.remove(font);
            fonts.add(0, font);
        }
    }

    private void loadOnlineFonts() {
        loadThumbnails(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> items) {
                view.showItems(items);
            }
        });
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.onCreate(intent, savedInstanceState, savedInstanceState2);
        loadOnlineFonts();
    }

    @Override
    public void onSizeChanged(int[] sizeArr) {
        super.onSizeChanged(sizeArr);
        textModel.setTextColor(sizeArr);
        view.refreshView();
    }

    /**
     * Returns history entries followed by favorites. The stored entry is a clone, a separate
     * object from the model's current style. If cloning throws, null is used: containsFont then
     * finds nothing and addRecentFont ignores it.
     */
    public LinkedList<BorderStyle> getCurrentFonts() {
        BorderStyle textProperties;
        try {
            textProperties = (BorderStyle) this.textModel.getCurrent().clone();
        } catch (Exception e) {
            e.printStackTrace();
            textProperties = null;
        }

        LinkedList<BorderStyle> recentFonts = AppPrefs.getHistoryList(this.context);
        LinkedList<BorderStyle> favoriteFonts = AppPrefs.getHistoryOrNull(this.context);

        // A style already among the favorites only moves to their front; otherwise it enters the
        // capped history, so this path never adds it to both lists.
        if (containsFont(favoriteFonts, textProperties)) {

            moveToFront(favoriteFonts, textProperties);
            AppPrefs.setFavorites(this.context, favoriteFonts);

        } else {

            addRecentFont(recentFonts, textProperties);
            AppPrefs.setHistory(this.context, recentFonts);
        }

        // History is inserted at index 0, so recent entries come before favorites in the result.
        LinkedList mergedFonts = new LinkedList(favoriteFonts);
        mergedFonts.addAll(0, recentFonts);
        return mergedFonts;
    }

    /**
     * Deletes the first history entry equal to font and saves the list. Returning right after
     * remove matters: continuing the for-each loop after changing the list would throw
     * ConcurrentModificationException. Returns false when nothing matches.
     */
    public boolean removeFont(BorderStyle font) {
        LinkedList<BorderStyle> list = AppPrefs.getHistoryList(this.context);

        for (BorderStyle item : list) {
            if (item.equals(font)) {
                list.remove(item);
                AppPrefs.setHistory(this.context, list);
                return true;
            }
        }

        return false;
    }

    /**
     * Merges the second list with the history, placing history entries first when there are any;
     * loadFontList may also rewrite both stored lists.
     */
    public List<BorderStyle> getAllFonts(Context context) {
        List allFonts = loadFontList(context);

        LinkedList mergedFonts = new LinkedList(allFonts);
        List recText = loadRecentFonts(context);

        if (recText != null) {
            mergedFonts.addAll(0, recText);
        }

        return mergedFonts;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onPropertyChanged(event);
    }

    /**
     * Replaces every model value with those of a TextModel built from font, then relayouts the
     * item and redraws.
     */
    public void applyFont(BorderStyle font) {
        textModel.copyFrom(new TextModel(font));
        textItem.refreshLayout();
        view.refreshView();
    }

    /**
     * Clears the stored track info with null, resets the model and redraws.
     */
    public void resetFont() {
        PrefsFacade.storeTrackInfo(context, null);

        textModel.reset();
        textItem.refreshLayout();
        view.refreshView();
    }

    /**
     * indices feed setTextColor and level feeds setAlignment; unlike applyFont, no relayout is
     * done here.
     */
    public void applyOnlineFont(ResourceItem resource) {
        textModel.setTextColor(resource.indices);
        textModel.setAlignment(resource.level);
        view.refreshView();
    }
}
