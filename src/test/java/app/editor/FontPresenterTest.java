package app.editor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.edit.model.TextModel;
import app.editor.view.FontView;
import app.export.AppPrefs;
import app.model2.BorderStyle;

import java.lang.reflect.Proxy;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontPresenterTest {

    @Test
    public void aFontAddedToAHistoryOfElevenKeepsTheTenNewest() {
        Context context = RuntimeEnvironment.getApplication();
        LinkedList<BorderStyle> history = new LinkedList<>();
        for (int i = 0; i < 11; i++) {
            BorderStyle style = new BorderStyle();
            style.setOpacity(i + 1);
            history.add(style);
        }
        AppPrefs.setHistory(context, history);

        FontPresenter presenter = new FontPresenter((FontView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FontView.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        BorderStyle chosen = new BorderStyle();
        chosen.setOpacity(200);
        presenter.textModel = new TextModel(chosen);

        LinkedList<BorderStyle> fonts = presenter.getCurrentFonts();

        LinkedList<BorderStyle> stored = AppPrefs.getHistoryList(context);
        assertEquals(10, stored.size());
        assertEquals(chosen, stored.getFirst());
        assertEquals(21, fonts.size());
    }
}
