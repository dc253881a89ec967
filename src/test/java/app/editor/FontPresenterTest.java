/*
 * Covers two font features. The first test stores a history of eleven styles and has the presenter
 * build its current font list around a newly chosen style. It then checks that the stored history
 * is cut to ten with the chosen style first, and that the returned list has 21 entries. The second
 * test installs a fake media store provider. It checks that the font import panel and the folder
 * browser each report only the font file and never the music row.
 */
package app.editor;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.edit.model.TextModel;
import app.editor.view.FontView;
import app.export.AppPrefs;
import app.model2.BorderStyle;
import app.mvp.view.PanelView;
import app.video.ImportFontPresenter;

import com.jalralin.appwall.SelectionScreen;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presenter.FolderBrowserPresenter;
import views.MaterialView;

@RunWith(RobolectricTestRunner.class)
public class FontPresenterTest {

    @Test
    public void aFontAddedToAHistoryOfElevenKeepsTheTenNewest() {
        Context context = RuntimeEnvironment.getApplication();
        LinkedList<BorderStyle> history = new LinkedList<>();
        // Each history style gets its own opacity, 1 through 11, so no two are alike.
        for (int i = 0; i < 11; i++) {
            BorderStyle style = new BorderStyle();
            style.setOpacity(i + 1);
            history.add(style);
        }
        // The eleven styles are saved before the presenter exists, so getCurrentFonts starts from
        // a history already one over the ten that are kept.
        AppPrefs.setHistory(context, history);

        // The proxy view returns false for boolean methods and null for everything else, so the
        // presenter runs without a real view.
        FontPresenter presenter = new FontPresenter((FontView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FontView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        BorderStyle chosen = new BorderStyle();
        // Opacity 200 sets the chosen style apart from the eleven stored ones.
        chosen.setOpacity(200);
        // The chosen style is handed in through the text model, which getCurrentFonts reads when
        // it builds the list.
        presenter.textModel = new TextModel(chosen);

        LinkedList<BorderStyle> fonts = presenter.getCurrentFonts();

        LinkedList<BorderStyle> stored = AppPrefs.getHistoryList(context);
        // Eleven stored styles plus the chosen one would make twelve; only ten remain, with the
        // chosen style at the head.
        assertEquals(10, stored.size());
        assertEquals(chosen, stored.getFirst());
        // The returned list is checked separately: its 21 entries are not the same count as the
        // ten stored.
        assertEquals(21, fonts.size());
    }

    /** The media store: a font among the files, a song among the audio. */
    public static class MediaRows extends ContentProvider {
        /**
         * Every query returns one row with _id and _data. The path is a font file for the external
         * Files URI and an mp3 for any other URI, so a reader that queried the audio table would
         * see the mp3 path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{1, uri.equals(MediaStore.Files.getContentUri("external"))
                    ? "/sdcard/Fonts/a.ttf" : "/sdcard/Music/a.mp3"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as created; the write methods do nothing
         * because the test only reads.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Builds a proxy of the given view type that appends the first argument of the named method,
     * cast to a list of strings, to shown, and answers every call with false or null by return
     * type.
     */
    @SuppressWarnings("unchecked")
    private <V> V viewKeeping(Class<V> type, String method, List<String> shown) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        shown.addAll((List<String>) args[0]);
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                }));
    }

    @Test
    public void theFontImportPanelsListTheDevicesFontFiles() {
        // Registering the provider under MediaStore.AUTHORITY routes content resolver queries for
        // media store URIs to MediaRows.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaRows.class).create(info);
        List<String> imported = new ArrayList<>();
        List<String> browsed = new ArrayList<>();
        ImportFontPresenter importer = new ImportFontPresenter(viewKeeping(PanelView.class, "showPaths", imported));
        FolderBrowserPresenter browser = new FolderBrowserPresenter(viewKeeping(MaterialView.class, "showMissingFiles", browsed));

        importer.processCreate(null, null, null);
        browser.onCreate(null, null, null);
        browser.onResume();
        // Both presenters load asynchronously, so the test waits until each list has received
        // something before tearing them down.
        SelectionScreen.waitFor(() -> !imported.isEmpty() && !browsed.isEmpty());
        importer.processDestroy();
        browser.onDestroy();

        // Each list must hold exactly the font path, with nothing extra.
        assertEquals(Collections.singletonList("/sdcard/Fonts/a.ttf"), imported);
        assertEquals(Collections.singletonList("/sdcard/Fonts/a.ttf"), browsed);
    }
}
