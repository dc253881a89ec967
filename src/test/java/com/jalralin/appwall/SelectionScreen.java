/*
 * Test fixture that writes two small PNG photos to app storage and serves them through a content
 * provider registered under the media store authority. It then taps the main screen's create entry
 * to reach the media selection fragment. The static rows list is shared by the fixture and the
 * provider: openFromHome fills it before registering the provider, and each query reads it, so a
 * row's id is its index plus one. waitFor pumps the main looper while background loaders finish.
 */
package com.jalralin.appwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.MainActivity;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Two photos written to app storage and listed in the device's media store, and the media
 * selection screen opened from the home's create entry.
 */
public class SelectionScreen {
    /**
     * Static so that MediaRows, which Robolectric instantiates itself, can read the paths the
     * fixture wrote. Each openFromHome clears it.
     */
    static final List<String> rows = new ArrayList<>();
    /**
     * The same list object under an instance name, so it changes whenever rows does.
     */
    public final List<String> images = rows;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public VideoSelectionCenterFragment center;

    /** The media store's image table: one row per photo the test wrote. */
    public static class MediaRows extends ContentProvider {
        /**
         * The bare image table URI returns a row for every photo. A URI ending in an id returns
         * only that photo; for example, id 2 yields the second photo. Any other URI gets an empty
         * cursor with the same columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "date_modified", "_size"});
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (int i = 0; i < rows.size(); i++) {
                    // equals is tested first, so parseId never runs on the bare table URI, whose
                    // last segment is not a number. Ids start at 1, so index i matches id i + 1.
                    if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == i + 1) {
                        // date_modified counts down as 100 - i, giving the first photo the larger
                        // value. _size is the file's real length on disk.
                        cursor.addRow(new Object[]{i + 1, rows.get(i), "image/png", 100 - i, new File(rows.get(i)).length()});
                    }
                }
            }
            return cursor;
        }

        /**
         * Only query has content. onCreate reports the provider ready, and the write methods
         * change nothing, returning null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public void openFromHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the activity starts, so permission checks
        // made by the screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing first keeps paths from an earlier test out of the ids.
        rows.clear();
        rows.add(writeImage(context, "Trip", "sea.png", 0xff2060c0));
        rows.add(writeImage(context, "Home", "cat.png", 0xffc08020));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to MediaRows.
        // This is done before the activity is built, so its first loads already see the photos.
        Robolectric.buildContentProvider(MediaRows.class).create(info);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The create tap commits a fragment transaction. Idling lets it run, so the selection
        // fragment can be found by its class-name tag.
        activity.findViewById(R.id.main_create).performClick();
        ShadowLooper.idleMainLooper();
        center = (VideoSelectionCenterFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VideoSelectionCenterFragment.class.getName());
    }

    /** Runs the main thread until the condition holds; loaders and imports work off it. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of an idle plus a 50 ms sleep give background work about five seconds
        // to post back before the final assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test as an assertion error instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String writeImage(Context context, String folder, String name, int color) throws Exception {
        // The folder name becomes the photo's parent directory inside app-specific external
        // storage; mkdirs is a no-op if it already exists.
        File dir = new File(context.getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8 by 8 bitmap of one colour keeps the file tiny while still a valid PNG, and the
        // colour makes each photo distinct.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
