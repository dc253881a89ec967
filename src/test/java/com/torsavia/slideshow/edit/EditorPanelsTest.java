/*
 * Drives the editor's tool panels against a project of three generated picture clips. Before each
 * test, the shared timeline, the undo history and the menu throttle's timestamps are reset, three
 * one-colour PNGs are written and inserted as clips, and VideoEditActivity is started; it is torn
 * down afterwards. Each test opens a panel by clicking the menu item with a given string tag,
 * first advancing the clock so the throttle accepts the click. It then either taps a list item or
 * calls the panel's presenter directly. Results are read back from the shared TimelineManager and
 * the effect stores.
 */
package com.torsavia.slideshow.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalralin.instashot.EditorStart;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.fragment.StickerFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.mvp.presenter.NoOpCallback;
import com.jalralin.mvp.presenter.VideoImportPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;
import com.torsavia.slideshow.edit.loaddata.BaseTemplateLoader;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.PipEffectLoadClient;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import app.edit.presenter.EffectTabPresenter;
import app.edit.presenter.VideoTrimPresenter;
import app.editor.playback.HistoryManager;
import app.history.ResourceIds;
import app.pip.PipEffectStore;
import app.ui3.EffectCache;
import app.util.IoUtils;
import app.util.Throttle;
import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import slideshow.videomaker.music.photoslideshow.R;
import views.EffectTabView;
import views.PhotoDurationView;

/**
 * The editor's tool menu and the canvas, duration, animation, frame-effect, video-effect and
 * transition panels, from the editor started on three picture clips. The timeline's cells parse a
 * hidden colour (CellClipView) when they are laid out, so the editor is started without a layout
 * pass; a list item is tapped after laying out that list alone.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {
    /**
     * The application context, used to reach the app's singletons.
     */
    private Context context;
    /**
     * The shared project the editor edits; the assertions read clip state from it.
     */
    private TimelineManager clips;
    /**
     * Kept so that closeEditor can take the editor's lifecycle back down.
     */
    private ActivityController<VideoEditActivity> controller;
    private VideoEditActivity editor;

    @Before
    public void startEditorOnPictures() throws Exception {
        context = RuntimeEnvironment.getApplication();
        clips = TimelineManager.getInstance(context);
        // The project, the menu throttle's times and the bus are process-wide: start each test afresh.
        clips.clear();
        HistoryManager.getInstance(context).clearAll();
        // lastTimestamps is a static map read by reflection; clearing it stops a click from an
        // earlier test from blocking this test's first click.
        Field times = Throttle.class.getDeclaredField("lastTimestamps");
        times.setAccessible(true);
        ((Map<?, ?>) times.get(null)).clear();
        // Three different colours, so the three clips are different pictures.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            File file = EditorStart.writePicture("picture" + i + ".png", colors[i]);
            MediaInfo info = EditorStart.pictureInfo(file);
            // Each picture is turned into a clip by the import presenter and inserted at index i,
            // giving clips 0, 1 and 2 in order.
            clips.insertClip(i, new VideoImportPresenter(context, new NoOpCallback(), 1).buildClip(info), false);
        }
        // The selection's extras all go under the one hidden key "": the last, the clip index, is kept.
        Intent intent = new Intent(context, VideoEditActivity.class).putExtra("", 0);
        // The chain is setup() without visible(), which keeps the window from being attached and
        // laid out.
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).create().start().postCreate(null).resume();
        editor = controller.get();
        // Runs the work the editor posted while starting up.
        idle();
    }

    @After
    public void closeEditor() {
        // Takes the lifecycle back down so that each test gets a new editor.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void menuTapsOpenTheirPanels() {
        // 80 (text) opens VideoTextFragment, whose presenter stops at TextItem's hidden colour.
        Object[][] entries = {{"13", PhotoCanvasFragment.class}, {"52", PhotoMusicFragment.class},
                {"16", AnimationFragment.class}, {"10", FrameEffectFragment.class},
                {"82", VideoEffectFragment.class}, {"81", StickerFragment.class}, {"83", VideoPiplineFragment.class}};
        for (Object[] entry : entries) {
            tapMenu((String) entry[0]);
            assertNotNull((String) entry[0], editor.getSupportFragmentManager().findFragmentByTag(((Class<?>) entry[1]).getName()));
            // Popping the back stack removes the panel, so each tap starts from the bare editor.
            editor.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void secondMenuTapWithinTheThrottleOpensNothing() {
        tapMenu("16");
        // Unlike tapMenu, this click does not advance the clock, so it falls inside the throttle
        // window and FrameEffectFragment is never added.
        menuItem("10").performClick();
        idle();
        assertNotNull(panel(AnimationFragment.class));
        assertNull(panel(FrameEffectFragment.class));
    }

    @Test
    public void canvasListsRatiosAndAPickSetsRatioAndBackground() {
        tapMenu("13");
        RecyclerView ratios = panel(PhotoCanvasFragment.class).getView().findViewById(R.id.a5c);
        assertEquals(6, ratios.getAdapter().getItemCount());
        // tapItem lays out this list alone and sends a tap to the centre of entry 0.
        tapItem(ratios, 0);
        // Entry 0 leaves clip 0's getRotation at 7; entry 3 sets the global ratio to 0.5625, which
        // is 9/16, and the rotation to 1.
        assertEquals(7, clips.getClip(0).getRotation());
        tapItem(ratios, 3);
        assertEquals(0.5625f, clips.getGlobalRatio(), 0.0001f);
        assertEquals(1, clips.getClip(0).getRotation());
    }

    @Test
    public void durationPickChangesTheTotal() {
        setPhotoDuration(4000000L);
        // Three clips at 4,000,000 each give a total of 12,000,000.
        assertEquals(3 * 4000000L, clips.getTotalDuration());
    }

    @Test
    public void aTransitionPickKeepsThePhotoDurationSet() {
        setPhotoDuration(4000000L);
        // The transition list stops at EffectDataManager:67: the pick goes to the panel's presenter.
        new EffectTabPresenter(view(EffectTabView.class)).selectEffect(1000, true);
        assertEquals(3 * 4000000L, clips.getTotalDuration());
    }

    /**
     * The duration panel's seek bar parses a hidden colour while it is inflated
     * (ProgressTextSeekBar:22), so its presenter is driven with the project the editor holds.
     */
    private void setPhotoDuration(long duration) {
        // The view is a proxy stub, so the presenter runs without inflating the panel.
        VideoTrimPresenter presenter = new VideoTrimPresenter(view(PhotoDurationView.class));
        presenter.onCreate(null, null, null);
        // The total before the trim, so the wait can tell when the asynchronous trim has applied.
        long before = clips.getTotalDuration();
        presenter.startTrimAsync(duration);
        // Polls until the total moves; a duration that leaves the total unchanged would time out
        // here.
        waitFor(() -> clips.getTotalDuration() != before);
    }

    /**
     * Proxy methods return false when their return type is boolean and null otherwise; a view
     * method returning another primitive would fail on unboxing null.
     */
    private <T> T view(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
    }

    @Test
    public void animationListsTheBundledEntriesAndAPickAnimatesTheClips() {
        tapMenu("16");
        AnimationFragment panel = panel(AnimationFragment.class);
        RecyclerView list = panel.getView().findViewById(R.id.a60);
        // The list gets its adapter only after the animation data loads, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        List<AnimationData> entries = ((com.torsavia.slideshow.edit.adapter.AnimationAdapter) list.getAdapter()).getData();
        assertEquals(4, entries.size());
        // Each item parses a hidden colour when bound (AnimationAdapter:73): the pick goes to the presenter.
        AnimationData slideIn = entries.get(1);
        // The entry is applied through the presenter, and every clip's in-animation type must then
        // match the entry's.
        panel.presenter.applyModeChange(slideIn.animationType, slideIn.animationStyle);
        for (int i = 0; i < clips.getClipCount(); i++) {
            assertEquals(slideIn.animationType, clips.getClip(i).getTransitionInfo().inAnimationType);
        }
    }

    @Test
    public void frameEffectsListTheBundledEntriesAndAPickIsApplied() throws Exception {
        tapMenu("10");
        FrameEffectFragment panel = panel(FrameEffectFragment.class);
        // The loader's file name and charset are hidden (EffectLoadClient ~114/126): the bundled
        // catalogue is handed on as the loader would.
        BaseData model = (BaseData) new Gson().fromJson(readRaw(R.raw.h),
                Class.forName("com.torsavia.slideshow.edit.loaddata.EffectLoadClient$EffectModel"));
        ((BaseTemplateLoader) LoadManager.getInstance().effectClient).setData(model);
        panel.presenter.onModelLoaded(2, model);
        RecyclerView list = panel.getView().findViewById(R.id.a61);
        // The bundled catalogue yields three list items.
        assertEquals(3, list.getAdapter().getItemCount());
        EffectData picked = LoadManager.getInstance().effectClient.getEffectList().get(1);
        panel.presenter.applyEffect(picked);
        // Applying the effect stores it in the EffectCache singleton, which must then hold the
        // picked entry.
        assertEquals(picked, EffectCache.getInstance(context).getEffectData());
    }

    @Test
    public void videoEffectsListTheBundledEntriesAndAPickIsApplied() {
        tapMenu("82");
        VideoEffectFragment panel = panel(VideoEffectFragment.class);
        // The loader's file name and charset are hidden (PipEffectLoadClient ~112/123).
        PipEffectLoadClient.PipEffectModel model = new Gson().fromJson(readRaw(R.raw.l), PipEffectLoadClient.PipEffectModel.class);
        // The shared pip-effect loader is given the parsed model before the panel's presenter is
        // notified.
        LoadManager.getInstance().pipEffectClient.setData(model);
        panel.presenter.onModelLoaded(4, model);
        RecyclerView list = panel.getView().findViewById(R.id.a60);
        // Three list items come from the bundled catalogue.
        assertEquals(3, list.getAdapter().getItemCount());
        PipEffectData picked = model.effectDataList.get(0);
        panel.presenter.applyPipEffect(picked);
        // The applied entry must be the one that PipEffectStore now holds.
        assertEquals(picked, PipEffectStore.getInstance(context).getPipEffectData());
    }

    @Test
    public void animationNoneClearsTheClipsAnimations() {
        tapMenu("16");
        AnimationFragment panel = panel(AnimationFragment.class);
        RecyclerView list = panel.getView().findViewById(R.id.a60);
        waitFor(() -> list.getAdapter() != null);
        // An animation of type 2 is set first, so the a9l click has something to clear; afterwards
        // both the in and out types read 0 on every clip.
        panel.presenter.applyModeChange(2, 0);
        panel.getView().findViewById(R.id.a9l).performClick();
        for (int i = 0; i < clips.getClipCount(); i++) {
            assertEquals(0, clips.getClip(i).getTransitionInfo().inAnimationType);
            assertEquals(0, clips.getClip(i).getTransitionInfo().outAnimationType);
        }
    }

    @Test
    public void transitionIconOpensTransitionsAndAPickSetsTheClipsTransition() throws Exception {
        // A tap on a transition icon reaches the timeline's dispatcher from its single-tap handler,
        // which needs the laid-out cells: the tap is handed to the dispatcher as that handler does.
        HistoryManager history = HistoryManager.getInstance(context);
        // Two recorded actions give undo history; canUndo is checked again after the tap, so the
        // dispatch is expected to leave that history in place.
        history.recordAction(ResourceIds.CLIP_OP);
        history.recordAction(ResourceIds.CLIP_OP);
        assertTrue(history.canUndo());
        TimelineSeekBar timeline = editor.findViewById(R.id.aeu);
        // eventDispatcher and its dispatchDoubleTap are private, so both are reached by
        // reflection; the tap is sent with the timeline and index 0.
        Field field = TimelineSeekBar.class.getDeclaredField("eventDispatcher");
        field.setAccessible(true);
        Object dispatcher = field.get(timeline);
        Method doubleTap = dispatcher.getClass().getDeclaredMethod("dispatchDoubleTap", View.class, int.class);
        doubleTap.setAccessible(true);
        doubleTap.invoke(dispatcher, timeline, 0);
        idle();
        assertTrue(history.canUndo());
        // The dispatch is expected to have added TransitionFragment under its class name.
        TransitionFragment panel = panel(TransitionFragment.class);
        // The catalogue's charset is hidden (EffectDataManager:67): the pick goes to the presenter.
        panel.presenter.selectEffect(1000, true);
        // Picking 1000 sets a repeat count of 1000 on clips 0 and 1, and a positive effective time
        // on clip 0.
        assertEquals(1000, clips.getClip(0).getOverlapInfo().getRepeatCount());
        assertEquals(1000, clips.getClip(1).getOverlapInfo().getRepeatCount());
        assertTrue(clips.getClip(0).getOverlapInfo().getEffectiveTimeUs() > 0);
    }

    private View menuItem(String type) {
        ViewGroup menu = editor.findViewById(R.id.edit_menu);
        // A tag with no matching menu item gives null, and the caller's click then throws.
        return menu.findViewWithTag(type);
    }

    private void tapMenu(String type) {
        // Moving the fake clock 2 seconds past the last click lets the throttle accept this click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        menuItem(type).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T panel(Class<T> cls) {
        return (T) editor.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    private static void layOut(View view) {
        // An exact 1080 x 300 size lays out only this list, creating the item views that
        // findViewByPosition needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 300);
    }

    private static void tapItem(RecyclerView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        layOut(list);
        // A position that was not laid out within 1080 px gives null, and the tap then throws.
        View item = list.getLayoutManager().findViewByPosition(position);
        // Item bounds are relative to the list: an item at left 360 with width 180 is tapped at x
        // = 450.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private String readRaw(int id) {
        // Reads the raw resource as UTF-8 text.
        return IoUtils.readStream(context.getResources().openRawResource(id), "UTF-8");
    }

    private static void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of a 20 ms sleep plus an idle, about 2 seconds: the sleep gives
        // background threads time to finish, and the idle runs what they posted.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
