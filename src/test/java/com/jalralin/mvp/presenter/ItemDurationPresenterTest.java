/*
 * Drives ItemDurationPresenter against a sticker held in the ItemManager singleton, which is
 * cleared before each test. The view is a dynamic proxy that records the first argument of one
 * named method and answers every call with false or null. One test starts the preview loop and
 * advances the shadow clock until the sticker's time reaches 60 000. The other checks that
 * resuming shows the store's sticker as the effect item.
 */
package com.jalralin.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.mvp.view.ItemDurationView;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.StickerItem;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The animation panel's presenter on a sticker of the item store. */
@RunWith(RobolectricTestRunner.class)
public class ItemDurationPresenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyTheStore() {
        // ItemManager is shared for the whole application, so items from an earlier test would
        // otherwise stay in it.
        ItemManager.getInstance(app).clearAll();
    }

    @SuppressWarnings("unchecked")
    private <V> V viewKeeping(Class<V> type, String method, List<Object> calls) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> {
                    if (m.getName().equals(method)) {
                        calls.add(args[0]);
                    }
                    // Methods returning boolean must get false, because a proxy returning null for
                    // a primitive return type throws. Every other method gets null.
                    return m.getReturnType() == boolean.class ? false : null;
                }));
    }

    private BorderedGraphicItem animatedSticker() {
        StickerItem sticker = new StickerItem(app);
        sticker.setEndTime(1_000_000);
        // The sticker gets an end time of 1 000 000 and in-animation type 1 before it is added to
        // the store.
        sticker.getClipInfo().inAnimationType = 1;
        ItemManager.getInstance(app).addItem(sticker);
        return sticker;
    }

    @Test
    public void theAnimationPreviewAdvancesTheItemsTime() throws Exception {
        BorderedGraphicItem sticker = animatedSticker();
        // An empty method name records no call, since no interface method has that name.
        ItemDurationPresenter presenter = new ItemDurationPresenter(viewKeeping(ItemDurationView.class, "", new ArrayList<>()));
        presenter.onCreate(null, null, null);
        presenter.onResume();

        presenter.startLoop();
        // Each round sleeps 10 ms of real time and moves the shadow clock 30 ms, for at most 100
        // rounds, stopping early once the time reaches 60 000.
        for (int i = 0; i < 100 && sticker.getTime() < 60_000; i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        }

        assertTrue(sticker.getTime() >= 60_000);
        presenter.onDestroy();
    }

    @Test
    public void theAnimationPanelKeepsItsItemShownWhenItsScreenResumes() {
        BorderedGraphicItem sticker = animatedSticker();
        List<Object> shown = new ArrayList<>();
        ItemDurationPresenter presenter = new ItemDurationPresenter(viewKeeping(ItemDurationView.class, "setEffectItem", shown));
        presenter.onCreate(null, null, null);

        presenter.onResume();

        assertEquals(sticker, shown.get(shown.size() - 1));
    }
}
