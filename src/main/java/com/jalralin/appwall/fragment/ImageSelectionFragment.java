/*
 * Shows a fragment with a grid of images from one folder at a time, a collapsible folder list, a
 * button that opens the system gallery and a camera capture path. The presenter pushes folders in
 * through showFolders and loads thumbnails through loadThumbnail. Taps on the grid go through
 * touchListener, and folder rows go through itemClickListener. A picked item, gallery result or
 * camera result becomes a Uri: in event mode it is posted on the event bus as a UriFlag and the
 * fragment pops itself; otherwise it goes to handlePickedUri. The arguments bundle sets the mode,
 * and setupWallGrid in onActivityCreated reworks the grid that onViewCreated built.
 */
package com.jalralin.appwall.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.jalralin.appwall.DirectoryListLayout;
import com.jalralin.appwall.adapter.DirectoryWallAdapter;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.video.VideoPressFragment;
import com.jalralin.instashot.widget.MyRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import app.gallery.GridSizeUtils;
import app.gallery.GridSpacingDecoration;
import app.gallery.ListSpacingDecoration;
import app.gallery.ThumbnailLoader;
import app.export.AppPrefs;
import app.slideshow.adapter.ThumbnailListAdapter;
import app.model.UriFlag;
import app.ui4.FragmentChecks;
import app.ui4.FragmentUtils;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.FragmentAnimUtils;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util3.GalleryIntents;
import app.util2.ViewUtils;
import app.util2.ClickThrottle;

import com.jalralin.mvp.presenter.VideoPickerPresenter;

import permissions.PermissionUtils;

import model.FolderGroup;
import model.MediaItem2;

import notch.NotchPadding;
import notch.NotchSupport;

import preview.PhotoPreviewFragment;

import app.report.CrashReporter;

import strings.StringDecoder;

import glide.media.SimpleChildClickListener;

import app.mvp.view2.ShapeEditView;
import ui.thumbnail.PhotoThumbnailAdapter;

import slideshow.videomaker.music.photoslideshow.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the MVP view for VideoPickerPresenter, the click handler for the header buttons and the
 * ThumbnailLoader that the thumbnail adapters call back into.
 */
public class ImageSelectionFragment
        extends BaseMvpFragment<ShapeEditView, VideoPickerPresenter>
        implements ShapeEditView, View.OnClickListener, ThumbnailLoader {
    /**
     * Serves as both the AppLog tag for every error line in onActivityResult and the screen name
     * given to CrashReporter in onResume.
     */
    private final String logTag = StringDecoder.decode("", "");

    @BindView(R.id.akh)
    RecyclerView mWallRecyclerView;
    @BindView(R.id.lm)
    AppCompatTextView mDirectoryTextView;
    @BindView(R.id.a1k)
    AppCompatTextView mNoPhotoTextView;
    @BindView(R.id.a9d)
    RelativeLayout mSelectDirectoryLayout;
    @BindView(R.id.lk)
    DirectoryListLayout mDirectoryLayout;
    @BindView(R.id.ll)
    MyRecyclerView mDirectoryListView;
    @BindView(R.id.a9g)
    View allowAllPhotoView;
    @BindView(R.id.ag7)
    TextView btnSetting;
    @BindView(R.id.akg)
    AppCompatImageView mWallBackImageView;
    @BindView(R.id.a04)
    AppCompatImageView mMoreWallImageView;

    /**
     * Holds the folder rows shown in mDirectoryListView; a row tap is handled by
     * itemClickListener, which loads that folder into wallAdapter.
     */
    private XBaseAdapter<FolderGroup<MediaItem2>> directoryAdapter;
    /**
     * Holds the grid of the current folder's items, built in onViewCreated as a
     * PhotoThumbnailWallAdapter; both listeners and showFolders read or refill it.
     */
    private ThumbnailListAdapter wallAdapter;
    /**
     * Handed to wallAdapter at construction, so its selection and enabled flags, set from the
     * arguments, apply to the grid.
     */
    private PhotoThumbnailAdapter mediaPicker;
    /**
     * Set only on the file-based camera path in launchCamera; onActivityResult turns it into a Uri
     * for request 100 when useMediaStore is false.
     */
    private String cameraImagePath;
    /**
     * Stops onChildClicked from handling a second pick; it is reset to false when the tapped item
     * turns out not to be usable, so another tap can try again.
     */
    private boolean isPicking = false;
    /**
     * True on Android 10 (Q) and later; it picks between insertImageUri and a FileProvider file in
     * launchCamera, and picks which saved value onActivityResult reads back.
     */
    private boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Stored by launchCamera even when null; it is read back as the result Uri when useMediaStore
     * is true.
     */
    private Uri cameraImageUri;
    /**
     * Filled once by the static block below and passed to requestStoragePermission.
     */
    private static String[] permissions;

    // The requested permission set depends on the platform version.
    static {
        // API 33 gets a two-entry array, API 34 and above a three-entry array, and every earlier
        // version a single entry.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 33) {
            permissions = new String[]{StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")};
        } else if (sdk >= 34) {
            permissions = new String[]{StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")};
        } else {
            permissions = new String[]{StringDecoder.decode("", "")};
        }
    }

    /**
     * Builds a path in the app's external pictures directory, named by formatting the current time
     * with a locale-default pattern; the file itself is not created here. mkdir creates only the
     * last directory level. The method returns null when the storage state of that path differs
     * from the expected state, and launchCamera then sends no capture intent.
     */
    private File createImageFile() throws IOException {
        String name = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault()).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, name);
        String state = EnvironmentCompat.getStorageState(file);
        String expectedState = StringDecoder.decode("", "");
        if (!expectedState.equals(state)) {
            return null;
        }
        return file;
    }

    /**
     * Inserts an empty row into the external image collection when the external storage state
     * matches, otherwise into the internal one. It returns the new content Uri for the camera to
     * write into, or whatever null the resolver gives back.
     */
    private Uri insertImageUri() {
        ContentResolver resolver;
        Uri uri;
        ContentValues values;
        String state = Environment.getExternalStorageState();
        if (state.equals(StringDecoder.decode("", ""))) {
            resolver = context.getContentResolver();
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            values = new ContentValues();
        } else {
            resolver = context.getContentResolver();
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            values = new ContentValues();
        }
        return resolver.insert(uri, values);
    }

    /**
     * Closes the preview and the video press fragments if either is showing, each with a circular
     * reveal centred at half the screen width and half the max surface size over 300 ms. The two
     * checks are independent, so both can be closed in one call.
     */
    private void revealPanels() {
        if (this.getActivity() != null) {
            if (FragmentChecks.hasVisibleFragment(activity,
                    PhotoPreviewFragment.class)) {
                FragmentAnimUtils.circularHideFragmentInActivity(
                        activity,
                        PhotoPreviewFragment.class,
                        app.util3.AppUtils.getScreenWidth(context) / 2,
                        app.util3.AppUtils.getMaxSurfaceSize(context) / 2,
                        300L);
            }
        }
        if (this.getActivity() != null) {
            if (FragmentChecks.hasVisibleFragment(activity,
                    VideoPressFragment.class)) {
                FragmentAnimUtils.circularHideFragmentInActivity(
                        activity,
                        VideoPressFragment.class,
                        app.util3.AppUtils.getScreenWidth(context) / 2,
                        app.util3.AppUtils.getMaxSurfaceSize(context) / 2,
                        300L);
            }
        }
    }

    /**
     * Reads an int from the arguments, giving 0 when there are no arguments or the key is absent;
     * onChildClicked tests it against 0 together with getMaxCount.
     */
    private int getRequestedCount() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getInt(StringDecoder.decode("", ""), 0);
        }
        return 0;
    }

    /**
     * Same as getRequestedCount for the other count; 0 means no value was supplied.
     */
    private int getMaxCount() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getInt(StringDecoder.decode("", ""), 0);
        }
        return 0;
    }

    /**
     * Its value is copied into every UriFlag this fragment posts.
     */
    private boolean isFromEditor() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getBoolean(StringDecoder.decode("", ""), false);
        }
        return false;
    }

    /**
     * Together with isCheckLimited it hides the gallery button in onViewCreated.
     */
    private boolean isSingleChoice() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getBoolean(StringDecoder.decode("", ""), false);
        }
        return false;
    }

    /**
     * Chooses between posting a UriFlag and closing, and calling handlePickedUri, in both
     * onActivityResult and onChildClicked.
     */
    private boolean isEventMode() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getBoolean(StringDecoder.decode("", ""), false);
        }
        return false;
    }

    /**
     * In onChildClicked a true value lets a pick through only when either count is 0.
     */
    private boolean isCheckLimited() {
        if (this.getArguments() != null) {
            return this.getArguments()
                    .getBoolean(StringDecoder.decode("", ""), false);
        }
        return false;
    }

    /**
     * Wired to btnSetting at the end of onViewCreated; it opens the app's system settings page
     * through FragmentUtils.
     */
    private void onSettingClick(View view) {
        FragmentUtils.openAppSettings(this.activity);
    }

    /**
     * The presenter gets this fragment as its view and answers through showFolders, loadThumbnail
     * and setShapeEnabled.
     */
    @Override
    protected VideoPickerPresenter createPresenter(ShapeEditView mvpView) {
        return new VideoPickerPresenter(mvpView);
    }

    /**
     * Pads the root view's top by the notch info so the header is not drawn under a display
     * cutout.
     */
    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.padTop(getView(), notchInfo);
    }

    /**
     * Wires the header clicks, builds the adapters and sets up both lists. mediaPicker has to
     * exist before wallAdapter, because the wall adapter takes it as a constructor argument.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWallBackImageView.setOnClickListener(this);
        mMoreWallImageView.setOnClickListener(this);
        mSelectDirectoryLayout.setOnClickListener(this);

        directoryAdapter = new DirectoryWallAdapter(context, this);
        // An anonymous subclass whose only change is to turn placeholders off.
        mediaPicker = new PhotoThumbnailAdapter(context, true, this, null) {
            @Override
            public boolean shouldUsePlaceholder() {
                return false;
            }
        };
        mediaPicker.setSelectionEnabled(isSelectionEnabledArg());
        mediaPicker.setEnabled(isPickerEnabledArg());
        wallAdapter = new PhotoThumbnailWallAdapter(context, mediaPicker, 0);
        mDirectoryListView.setAdapter(directoryAdapter);
        directoryAdapter.setOnItemClickListener(itemClickListener);
        // Grid taps are handled by touchListener, not by an adapter click listener; see
        // onInterceptTouchEvent for how preview-button taps are kept apart.
        mWallRecyclerView.addOnItemTouchListener(touchListener);

        // The same integer resource gives the span count here and in setupWallGrid, so the
        // decoration and the layout manager agree on columns.
        int spanCount = context.getResources()
                .getInteger(R.integer.b7);
        // This decoration is swapped for a ListSpacingDecoration when setupWallGrid runs from
        // onActivityCreated.
        mWallRecyclerView.addItemDecoration(
                new GridSpacingDecoration(
                        context, spanCount));
        mDirectoryTextView.setMaxWidth(
                GridSizeUtils.getAvailableWidth(context));
        ((SimpleItemAnimator) mWallRecyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        mWallRecyclerView.setLayoutManager(
                new GridLayoutManager(context, spanCount));
        mWallRecyclerView.setAdapter(wallAdapter);
        mDirectoryLayout.setOnExpandListener(
                new DirectoryListLayout.ExpandListener() {
                    @Override
                    public void onExpandChanged(View v, boolean expanded) {
                    }
                });
        // Sets the title from the presenter's current folder before any folders arrive;
        // showFolders sets it again once data is loaded.
        String directory = presenter.getCurrentFolderName();
        String directoryName = presenter.getFolderTitle(directory);
        mDirectoryTextView.setText(directoryName);
        boolean showMoreWall;
        // Worked case: single-choice false and check-limited false gives true, and the gallery
        // button is shown; either flag true hides it.
        if (!this.isSingleChoice() && !isCheckLimited()) {
            showMoreWall = true;
        } else {
            showMoreWall = false;
        }
        ViewUtils.setVisibleOrGone(mMoreWallImageView, showMoreWall);
        // The permission banner follows shouldShowAllPhotoPermission, the same test the wall
        // adapter uses for isFirstItemAllowed.
        ViewUtils.setVisibleOrGone(allowAllPhotoView, shouldShowAllPhotoPermission());
        btnSetting.setOnClickListener(
                v -> onSettingClick(v));
    }

    /**
     * True only on API 34 and above, when the first decoded permission is held and the other two
     * are not both held.
     */
    private boolean shouldShowAllPhotoPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""))
                && !PermissionUtils.hasPermissions(context, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
    }

    /**
     * Does nothing unless some activity resolves the capture intent. On Q and above the output
     * target is a MediaStore row; below that it is a FileProvider Uri for a file in app storage,
     * whose authority (package name plus suffix) has to match the provider declared for the app.
     * The intent is sent only with a non-null Uri, with write permission granted to the camera,
     * under request code 100, which onActivityResult handles.
     */
    private void launchCamera() {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File file = null;
            Uri uri = null;
            if (useMediaStore) {
                uri = this.insertImageUri();
            } else {
                try {
                    file = this.createImageFile();
                } catch (IOException e) {
                    // A failed file creation leaves file null, so no Uri is built and no intent is
                    // sent.
                    e.printStackTrace();
                }

                if (file != null) {
                    cameraImagePath = file.getAbsolutePath();
                    String authority =
                            context.getPackageName() + StringDecoder.decode("", "");
                    uri = FileProvider.getUriForFile(
                            context, authority, file);
                }
            }

            cameraImageUri = uri;
            if (uri != null) {
                intent.putExtra(StringDecoder.decode("", ""), uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                this.startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Replaces the single GridSpacingDecoration added in onViewCreated with a list spacing one, so
     * the two don't stack. It then installs a fresh grid layout manager, lets the adapter
     * recompute its cell size and rebinds every item.
     */
    private void setupWallGrid() {
        int spanCount = context.getResources()
                .getInteger(R.integer.b7);

        for (int i = 0; i < mWallRecyclerView.getItemDecorationCount(); ++i) {
            this.mWallRecyclerView.removeItemDecorationAt(i);
        }

        mWallRecyclerView.addItemDecoration(
                new ListSpacingDecoration(
                        context, spanCount));
        mWallRecyclerView.setLayoutManager(
                new GridLayoutManager(context, spanCount));
        wallAdapter.refreshItemSize();
        wallAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry point so callers outside this class can pop the fragment.
     */
    public void exitWall() {
        this.closeWall();
    }

    /**
     * Uses request code 1001 with the version-dependent array; onChildClicked calls it when a
     * listed item's file is missing but reports a non-zero size.
     */
    public void requestStoragePermission() {
        PermissionUtils.requestPermissions(
                this.activity, 1001, permissions);
    }

    /**
     * The first back press only collapses an open folder list; the next one clears the remembered
     * folder and pops the fragment. Both paths return true, so the host never handles back itself
     * while this fragment decides.
     */
    @Override
    public boolean onBackPressed() {
        if (this.mDirectoryLayout.getVisibility() == View.VISIBLE) {
            this.mDirectoryLayout.collapse();
            return true;
        } else {
            this.clearRecentDirectory();
            this.closeWall();
            return true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cy;
    }

    /**
     * While the presenter loads a picked clip the wall takes no taps.
     */
    @Override
    public void setShapeEnabled(boolean enabled) {
        mWallRecyclerView.setEnabled(!enabled);
    }

    /**
     * Replaces the folder rows. When the list is non-empty, the presenter picks the current
     * folder, which is loaded into the grid, and the title is refreshed. Worked case: zero folders
     * leaves the grid as it was and makes the no-photo text VISIBLE; any folder hides it.
     */
    @Override
    public void showFolders(
            List<FolderGroup<MediaItem2>> folders) {
        directoryAdapter.setNewData(folders);
        if (folders.size() > 0) {
            VideoPickerPresenter presenter = this.presenter;
            FolderGroup<MediaItem2> currentFolder =
                    presenter.findCurrentFolder(folders);
            wallAdapter.updateData(currentFolder);
            String defaultDirectory = this.presenter.getCurrentFolderName();
            String text = this.presenter.getFolderTitle(defaultDirectory);
            mDirectoryTextView.setText(text);
        }

        int visibility = folders.size() > 0 ? View.GONE : View.VISIBLE;
        setNoPhotoVisibility(visibility);
    }

    /**
     * Called by the thumbnail adapters as their ThumbnailLoader; it hands the target view and
     * pixel size to the presenter.
     */
    @Override
    public void loadThumbnail(MediaItem2 item,
                              ImageView imageView, int width, int height) {
        presenter.loadThumbnail(item, imageView, width, height);
    }

    /**
     * Handles only request 18, and only when the first result is a grant; an empty result array
     * from a cancelled dialog does nothing. A grant starts the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        int permissionGranted = PackageManager.PERMISSION_GRANTED;
        if (requestCode == 18) {
            if (grantResults.length > 0 &&
                    grantResults[0] == permissionGranted) {
                this.launchCamera();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to CrashReporter under logTag each time the fragment resumes.
        CrashReporter.setCurrentScreen(this.activity, this.logTag);
    }

    /**
     * Runs after onViewCreated has built the grid, so setupWallGrid can swap the decoration and
     * layout manager set there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupWallGrid();
    }

    /**
     * Returns at once if the fragment is no longer alive. Otherwise it adds PhotoPreviewFragment
     * over container r9 with the item path in its arguments, using the class name as both tag and
     * back-stack name so back pops it. commitAllowingStateLoss avoids the exception thrown when
     * committing after state is saved, and any other failure is only printed.
     */
    private void openPreview(MediaItem2 mediaItem) {
        if (!isAlive()) {
            return;
        }

        try {
            Bundle data = BundleBuilder.create()
                    .putString(StringDecoder.decode("", ""), mediaItem.getPath())
                    .getBundle();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment rootFragment = Fragment.instantiate(context,
                    PhotoPreviewFragment.class.getName(), data);
            fragmentManager.beginTransaction()
                    .add(R.id.r9,
                            rootFragment, PhotoPreviewFragment.class.getName())
                    .addToBackStack(
                            PhotoPreviewFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles two request codes: 100 is the camera and 5 is the gallery; any other code is logged
     * and ignored. resultCode -1 is Activity.RESULT_OK. Worked cases: a camera result that is not
     * OK yields a null Uri and returns quietly; a gallery result of 0 (cancelled) is logged and
     * returns; an OK gallery result with no data Uri shows the R.string.nu toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String log = StringDecoder.decode("", "") + resultCode;
        AppLog.error(logTag, log);
        // A detached fragment has no activity to grant permission through or to pop from, so the
        // result is dropped.
        if (this.getActivity() == null) {
            log = StringDecoder.decode("", "");
            AppLog.error(logTag, log);
            return;
        }
        Uri uri;
        if (requestCode == 100) {
            if (resultCode == -1) {
                if (useMediaStore) {
                    uri = cameraImageUri;
                } else {
                    uri = FileUtils.pathToUri(cameraImagePath);
                }
            } else {
                uri = null;
            }
        } else {
            if (requestCode != 5) {
                log = StringDecoder.decode("", "") + requestCode;
                AppLog.error(logTag, log);
                return;
            }
            if (resultCode != -1) {
                log = StringDecoder.decode("", "");
                AppLog.error(logTag, log);
                return;
            }
            if (data == null || data.getData() == null) {
                Context context = this.context;
                String message = context.getResources().getString(R.string.nu);
                AppToast.showTextDuration(context, message, Toast.LENGTH_SHORT);
                log = StringDecoder.decode("", "");
                AppLog.error(logTag, log);
                return;
            }
            uri = data.getData();
        }

        if (uri == null) {
            return;
        }
        // Grants read access on the result Uri to this app's own package; if that throws, the Uri
        // is normalized through AppUtils and the code goes on with that value.
        try {
            Activity activity = getActivity();
            String packageName = context.getPackageName();
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            activity.grantUriPermission(packageName, uri, flags);
        } catch (Exception e) {
            e.printStackTrace();
            uri = AppUtils.normalizeUri(uri);
        }
        if (uri != null) {
            if (isEventMode()) {
                eventBus.post(new UriFlag(uri, this.isFromEditor()));
                this.exitWall();
            } else {
                this.handlePickedUri(uri);
            }
        }
    }

    /**
     * The back arrow pops the fragment, then clears the remembered folder. The header toggles the
     * folder list. The gallery button starts a system pick with request code 5, which
     * onActivityResult handles.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int idBack = R.id.akg;
        if (id == idBack) {
            this.closeWall();
            this.clearRecentDirectory();
        } else {
            int idSelectDirectory = R.id.a9d;
            if (id == idSelectDirectory) {
                this.mDirectoryLayout.toggle();
            } else if (id == R.id.a04) {
                String pickType =
                        StringDecoder.decode("", "");
                int requestCode = 5;
                GalleryIntents.startGalleryFromFragment(this, pickType, requestCode);
            }
        }
    }

    /**
     * Pops this fragment's class from the host activity's fragments.
     */
    private void closeWall() {
        FragmentUtils.popFragmentByClass(activity,
                ImageSelectionFragment.class);
    }

    /**
     * Only when hosted by MainActivity, resets the stored folder name that itemClickListener
     * writes when a folder is chosen.
     */
    private void clearRecentDirectory() {
        if (this.activity instanceof MainActivity) {
            AppPrefs.setPresetName(context, (String) null);
        }
    }

    private void handlePickedUri(Uri uri) {
    }

    /**
     * Checks for null because the presenter can report folders when the view is not bound.
     */
    private void setNoPhotoVisibility(int visibility) {
        AppCompatTextView noPhotoView = mNoPhotoTextView;
        if (noPhotoView != null) {
            noPhotoView.setVisibility(visibility);
        }
    }

    /**
     * An RxJava Consumer that captures the adapter position at subscribe time, so accept uses the
     * item that was under the touch.
     */
    abstract static class ItemClickConsumer
            implements io.reactivex.functions.Consumer<View> {
        int position;

        ItemClickConsumer(int pos) {
            position = pos;
        }
    }

    /**
     * False when there are no arguments or the key is absent; it decides
     * PhotoThumbnailWallAdapter.isEnabled.
     */
    private boolean isWallEnabledArg() {
        BaseBundle bundle = this.getArguments();
        return bundle != null && bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Reads the flag only when the key is present, and gives false otherwise; it sets
     * mediaPicker.setEnabled in onViewCreated.
     */
    private boolean isPickerEnabledArg() {
        BaseBundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey(StringDecoder.decode("", "")))
            return bundle.getBoolean(StringDecoder.decode("", ""));
        return false;
    }

    /**
     * Same shape as isPickerEnabledArg; it sets mediaPicker.setSelectionEnabled.
     */
    private boolean isSelectionEnabledArg() {
        BaseBundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey(StringDecoder.decode("", "")))
            return bundle.getBoolean(StringDecoder.decode("", ""));
        return false;
    }

    /**
     * Separates taps on a cell's preview button, which open PhotoPreviewFragment, from taps on the
     * rest of the cell, which pick the item.
     */
    private SimpleChildClickListener touchListener =
            new SimpleChildClickListener() {
                private Runnable pendingAction;

                // Returns true when the touch lands on an item's visible preview button.
                private boolean isTouchOnButton(
                        RecyclerView recyclerView,
                        MotionEvent event,
                        float rawX,
                        float rawY) {
                    if (wallAdapter == null) {
                        return false;
                    } else
                        {
                        View itemView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        View button = null;
                        if (itemView == null) {
                            return false;
                        } else
                            {
                            button = itemView.findViewById(R.id.a4a);
                            if (itemView != null && button != null) {
                                float left = rawX - itemView.getLeft();
                                float top = rawY - itemView.getTop();
                                int position = recyclerView.getChildAdapterPosition(itemView);
                                // Clicks on the button pass a one-second throttle, so repeats
                                // within that second are dropped; each accepted click opens the
                                // preview of the item at the captured position.
                                ClickThrottle.throttleClicksWithin(button, 1L, TimeUnit.SECONDS)
                                        .subscribe(new ItemClickConsumer(position) {
                                            private void reveal() {
                                                ImageSelectionFragment.this.revealPanels();
                                            }

                                            @Override
                                            public void accept(View clickedView) {
                                                MediaItem2 item = ImageSelectionFragment.this.wallAdapter.getItem(position);
                                                if (item != null) {
                                                    ImageSelectionFragment.this.openPreview(item);
                                                    pendingAction = () -> reveal();
                                                }
                                            }
                                        });
                                boolean result = false;
                                if (button != null) {
                                    int vis = button.getVisibility();
                                    int visible = View.VISIBLE;
                                    if (vis == visible) {
                                        float bl = button.getLeft();
                                        if (left >= bl) {
                                            float br = button.getRight();
                                            if (left <= br) {
                                                float bt = button.getTop();
                                                if (top >= bt) {
                                                    float bb = button.getBottom();
                                                    if (top <= bb) {
                                                        result = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                return result;
                            } else
                                {
                                return false;
                            }
                        }
                    }
                }

                // A pick of an item whose file exists becomes a file Uri. In event mode with the
                // limit check on, it is posted only when either count is 0. Worked case: max 5 and
                // requested 2 posts nothing and leaves the fragment open. A missing file with a
                // non-zero size asks for storage permission; a null item or zero size shows the
                // R.string.o1 toast.
                @Override
                public void onChildClicked(RecyclerView.Adapter adapter,
                                           View v, int pos) {
                    if (wallAdapter == null) {
                        return;
                    }
                    if (!isPicking) {
                        isPicking = true;
                        MediaItem2 mediaItem = wallAdapter.getItem(pos);
                        if (mediaItem != null && FileUtils2.fileExists(mediaItem.getPath())) {
                            Uri uri = FileUtils.pathToUri(mediaItem.getPath());
                            if (isEventMode()) {
                                int maxCount = getMaxCount();
                                int reqCount = getRequestedCount();
                                if (isCheckLimited()) {
                                    if (maxCount == 0 ||
                                            reqCount == 0) {
                                        eventBus.post(new UriFlag(uri, isFromEditor()));
                                        exitWall();
                                    }
                                    return;
                                }
                                UriFlag item = new UriFlag(uri, isFromEditor());
                                eventBus.post(item);
                                exitWall();
                            } else {
                                handlePickedUri(uri);
                            }
                        } else {
                            if (mediaItem != null &&
                                    mediaItem.getSize() != 0L) {
                                ImageSelectionFragment.this.requestStoragePermission();
                            } else {
                                String message = context.getString(R.string.o1);
                                AppToast.showTextDuration(context, message, Toast.LENGTH_SHORT);
                            }
                            isPicking = false;
                        }
                    }
                }

                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter,
                                            View v, int pos) {
                    super.onItemLongClick(adapter, v, pos);
                }

                // On a down or up event over the visible preview button, it returns false so the
                // RecyclerView doesn't take the event as a cell pick and the button receives its
                // own click. Every other event goes to the base child-click detection.
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView,
                                                     MotionEvent e) {
                    int action = e.getAction();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        float rawX = e.getX();
                        float rawY = e.getY();
                        boolean touchOnButton = isTouchOnButton(recyclerView,
                                e, rawX, rawY);
                        if (touchOnButton) {
                            return false;
                        }
                    }

                    return super.onInterceptTouchEvent(recyclerView, e);
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                    super.onTouchEvent(recyclerView, e);
                }
            };

    /**
     * Ignores positions outside the folder list. For a real folder it loads the folder's items
     * into the grid, shows its title and stores its path in AppPrefs, which clearRecentDirectory
     * later clears. The list collapses even when the row has no folder.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener =
            new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter,
                                        View view, int position) {
                    if (directoryAdapter != null) {
                        if (position < 0 || position >= directoryAdapter.getItemCount()) {
                            return;
                        }
                        FolderGroup<MediaItem2> folderGroup =
                                directoryAdapter.getItem(position);
                        if (folderGroup != null) {
                            wallAdapter.updateData(folderGroup);
                            VideoPickerPresenter presenter = ImageSelectionFragment.this.presenter;
                            String directoryName = folderGroup.getPath();
                            String displayName = presenter.getFolderTitle(directoryName);
                            mDirectoryTextView.setText(displayName);
                            Context context = ImageSelectionFragment.this.context;
                            String directoryName2 = folderGroup.getPath();
                            AppPrefs.setPresetName(context, directoryName2);
                        }
                        DirectoryListLayout mDirectoryLayout = ImageSelectionFragment.this.mDirectoryLayout;
                        if (mDirectoryLayout != null) {
                            mDirectoryLayout.collapse();
                        }
                    }
                }
            };

    /**
     * An inner class, so its overrides can read the fragment's arguments and permission state at
     * the moment the adapter asks.
     */
    private class PhotoThumbnailWallAdapter
            extends ThumbnailListAdapter {
        public PhotoThumbnailWallAdapter(
                Context context, PhotoThumbnailAdapter picker, int mode) {
            super(context, picker, mode);
        }

        /**
         * Follows the same permission test that shows the banner in onViewCreated.
         */
        @Override
        public boolean isFirstItemAllowed() {
            return shouldShowAllPhotoPermission();
        }

        /**
         * Mirrors isWallEnabledArg, so no arguments or an absent key leaves the wall adapter
         * disabled.
         */
        @Override
        public boolean isEnabled() {
            boolean enabled = isWallEnabledArg();
            if (enabled) {
                return true;
            }
            return false;
        }

        /**
         * A fixed value of 8, separate from the span-count resource that the layout manager uses.
         */
        @Override
        protected int getColumnCount() {
            return 8;
        }
    }
}
