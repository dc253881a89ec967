/*
 * Drives the home screen's drafts page under Robolectric. Each test writes a one-photo draft
 * profile to the path WorkspaceHelper names, opens MainActivity and taps through to
 * ProjectFragment and its VideoDraftFragment child, then acts on the first list row. A row click
 * opens VideoEditActivity. A long click opens a dialog whose list positions 0 to 3 rename,
 * duplicate, export and delete the draft. The toolbar views switch select mode on and off.
 * Background work is awaited with waitFor, which sleeps and drains the main looper until a
 * condition holds.
 */
package com.jalralin.instashot.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoClip;
import com.torsavia.slideshow.edit.ProjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.draft.VideoWorkspace;
import app.draft.WorkspaceHelper;
import app.profile.VideoProjectProfile;
import app.settings.AppPreferences;
import app.util.FileUtils2;
import app.util3.AppUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The drafts page of the home's project tab, on a draft written where the editor's draft save puts
 * it (the save itself stops at the hidden temp-file prefix, see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsPageTest {
    /**
     * The application context, used both to write drafts and to look up preferences, directories
     * and strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheDraftByItsLabelAndOpensItInTheEditor() throws Exception {
        String path = writeDraft("Trip", true);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);
        // rowText measures and lays out the list first, so the view holder for position 0 exists
        // before its text is read.
        assertEquals("Trip", rowText(list, 0));

        row(list, 0).performClick();
        // The started activity is polled for rather than read at once, so any work the click posts
        // has time to run first.
        waitFor(() -> shadowOf(page.getActivity()).peekNextStartedActivity() != null);

        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        // The page stores the chosen draft's path in preferences as it launches the editor.
        assertEquals(new File(path).getPath(), AppPreferences.getDraftPath(context));
        // The editor started as the page starts it keeps the draft's clip on its timeline.
        ActivityController<VideoEditActivity> editor = Robolectric.buildActivity(VideoEditActivity.class, next).create().start().resume();
        // TimelineManager is a context-wide singleton, so the clips the editor loaded can be read
        // here without a reference to the activity.
        TimelineManager timeline = TimelineManager.getInstance(context);
        assertEquals(1, timeline.getClipCount());
        assertEquals(new File(context.getFilesDir(), "photo.png").getPath(), timeline.getClip(0).getMediaInfo().getPath());
        // Moving the editor through pause, stop and destroy ends its lifecycle before the test
        // returns.
        editor.pause().stop().destroy();
    }

    @Test
    public void renamesTheDraft() throws Exception {
        String path = writeDraft("Trip", true);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);

        // Action 0 of the long-press dialog is rename.
        chooseAction(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // findEditText searches the dialog's decor view depth first for its text field.
        findEditText(dialog.getWindow().getDecorView()).setText("Holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the positive button's handler update both the list row and the
        // profile file.
        idle();

        assertEquals("Holiday", rowText(list, 0));
        // Reading the file back checks that the new label was written to disk and not only shown
        // in the list.
        assertEquals("Holiday", readProfile(path).label);
    }

    @Test
    public void duplicatesTheDraftAtTheTopOfTheList() throws Exception {
        writeDraft("Trip", true);
        // Registers 1000 free blocks for the app root directory so the duplicate has room.
        // duplicateIsRefusedWithoutFreeSpace leaves this out and sees the copy refused.
        ShadowStatFs.registerStats(new File(AppUtils.getAppRootDir(context)), 1000, 1000, 1000);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);

        chooseAction(list, 1);
        // Action 1 duplicates the draft, and the test polls until a second row appears.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The copy takes the label with " 2" appended and is listed above the original.
        assertEquals("Trip 2", rowText(list, 0));
        assertEquals("Trip", rowText(list, 1));
        // Two entries in the profile directory show that the copy was written beside the original.
        assertEquals(2, new File(AppUtils.getVideoProfileDir(context)).list().length);
    }

    @Test
    public void exportsAndDeletesTheDraft() throws Exception {
        String path = writeDraft("Trip", true);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);

        chooseAction(list, 2);
        // Action 2 exports the draft file under its own name into an export folder of the external
        // files directory.
        File exported = new File(new File(context.getExternalFilesDir(null), "export"), new File(path).getName());
        waitFor(exported::isFile);

        // Action 3 deletes the draft. The test waits for the list to empty and then checks that
        // the profile file itself is gone.
        chooseAction(list, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(new File(path).exists());
    }

    @Test
    public void aDraftWhosePhotosAreGoneDoesNotOpen() throws Exception {
        // With keepPhoto false the profile still names photo.png but the file has been deleted, so
        // the page refuses to open the draft.
        writeDraft("Trip", false);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);

        row(list, 0).performClick();
        String missing = context.getString(R.string.all_original_files_miss_in_draft);
        // The toast text is compared with the app's string resource once the click's work has run.
        waitFor(() -> missing.equals(ShadowToast.getTextOfLatestToast()));
        // No editor intent is queued when every source file of the draft is gone.
        assertNull(shadowOf(page.getActivity()).getNextStartedActivity());
    }

    @Test
    public void duplicateIsRefusedWithoutFreeSpace() throws Exception {
        writeDraft("Trip", true);
        VideoDraftFragment page = openDraftsPage();
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);

        chooseAction(list, 1);
        // Without registered free space, draining the looper leaves one row in the list and one
        // file in the profile directory.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new File(AppUtils.getVideoProfileDir(context)).list().length);
    }

    @Test
    public void selectModeShowsInThePageToolbarAndTheBackViewLeavesIt() throws Exception {
        writeDraft("Trip", true);
        VideoDraftFragment page = openDraftsPage();
        // The select-mode controls live in the parent ProjectFragment's view, not in the page's
        // own view.
        View bar = page.getParentFragment().getView();
        TextView title = bar.findViewById(R.id.ah_);
        assertEquals(View.GONE, bar.findViewById(R.id.wc).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.vn).getVisibility());

        // Clicking vp enters select mode. After it, vh is selected, wc and vn are visible and ab9
        // is hidden.
        bar.findViewById(R.id.vp).performClick();
        assertTrue(bar.findViewById(R.id.vh).isSelected());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.wc).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.vn).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.ab9).getVisibility());
        // the title's count format is hidden (ProjectFragment.updateTitle), so it shows empty
        assertEquals("", title.getText().toString());

        // the system back key reaches the page as its back view does
        page.requireActivity().onBackPressed();
        // Back in normal mode, vh is unselected, wc is hidden again, vp is shown and the title is
        // the ip string.
        assertFalse(bar.findViewById(R.id.vh).isSelected());
        assertEquals(View.GONE, bar.findViewById(R.id.wc).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.vp).getVisibility());
        assertEquals(context.getString(R.string.ip), title.getText().toString());
        bar.findViewById(R.id.vh).performClick();
        idle();
        // outside select mode the back view closes the page, and its tabs with it
        assertFalse(page.isAdded());
    }

    /** A draft profile of one photo clip, written to the path the editor's draft save names. */
    private String writeDraft(String label, boolean keepPhoto) throws Exception {
        // The photo is an 8 by 8 PNG in the app's files directory. The editor test later expects
        // this path on the timeline's first clip.
        File photo = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The clip's media state carries the photo's path and its 8 by 8 size. The project name
        // becomes the draft's label.
        ClipState media = new ClipState();
        media.setFilePath(photo.getPath());
        media.setWidth(8);
        media.setHeight(8);
        VideoClip clip = new VideoClip();
        clip.setMediaInfo(media);
        Project project = new Project();
        project.videoClips = Collections.singletonList(clip);
        project.projectName = label;

        String path = WorkspaceHelper.getDraftProfilePath(context);
        VideoWorkspace workspace = new VideoWorkspace(context, path);
        // createDraft builds the profile from the project, and its JSON is then written to the
        // path directly rather than through the editor's save.
        assertTrue(workspace.createDraft(project));
        FileUtils2.writeText(path, new Gson().toJson(workspace.getProfile()));
        // The photo is deleted only after the profile is written, so the profile still names it.
        if (!keepPhoto) {
            assertTrue(photo.delete());
        }
        return path;
    }

    private VideoDraftFragment openDraftsPage() throws Exception {
        // setup takes the main activity through create, start and resume before the recents' more
        // button is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.main_recent_more).performClick();
        idle();
        ProjectFragment projects = (ProjectFragment) main.getSupportFragmentManager().findFragmentByTag(ProjectFragment.class.getName());
        projects.getView().findViewById(R.id.f0).performClick();
        idle();
        VideoDraftFragment page = null;
        // The loop keeps the last VideoDraftFragment among the children. If there is none, page
        // stays null and the next line throws.
        for (Fragment fragment : projects.getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoDraftFragment) {
                page = (VideoDraftFragment) fragment;
            }
        }
        RecyclerView list = page.getView().findViewById(R.id.video_draft_list);
        // The page is returned only once its list shows at least one row, within waitFor's limit.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return page;
    }

    private void chooseAction(RecyclerView list, int action) throws Exception {
        // A long click on row 0 opens the action dialog. A click at list position action then
        // picks that action, and the looper is drained so its handler runs.
        row(list, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick gets null as the view and the action index as both position and id.
        dialog.getListView().performItemClick(null, action, action);
        idle();
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private VideoProjectProfile readProfile(String path) {
        VideoProjectProfile profile = new VideoProjectProfile(context);
        // checkResource loads the file's JSON into the profile and must report success before the
        // label is read.
        assertTrue(profile.checkResource(context, FileUtils2.readFileText(path)));
        return profile;
    }

    private static TextView row(RecyclerView list, int index) {
        // Measuring and laying out the list at 480 by 800 binds view holders for the visible rows;
        // without it, findViewHolderForAdapterPosition can return null. The cast assumes each
        // row's item view is a TextView.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return (TextView) list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String rowText(RecyclerView list, int index) {
        return row(list, index).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and draining the main looper on each round, for
        // about 5 s of wall time. This lets work on other threads post back. The method then fails
        // unless the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
