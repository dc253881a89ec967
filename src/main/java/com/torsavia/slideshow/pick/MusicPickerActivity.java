/*
 * Loads local audio through MediaScanner, either at once or after the runtime permission is
 * granted on API 33 and above, and shows one folder group's songs in a list. onMediaLoaded stores
 * the groups, findSelectedFolder picks the starting index, and selectFolder hands that group's
 * items to SongAdapter. Tapping a row marks it selected and starts a preview through playSong. The
 * selected row hosts the shared seek bar view and the add and play buttons, while AudioPlayer
 * callbacks keep the bar, the time text and the row's play icon in step. Typing filters the first
 * group's titles, and clearing the field reloads the group at selectedFolderIndex; adding a song
 * posts a SelectMusicEvent and finishes.
 */
package com.torsavia.slideshow.pick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.jalralin.baseutils.widget.ScrollOnOFFLinearLayoutManager;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.player.NativeLibLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.application.BaseGlitchActivity;
import com.torsavia.slideshow.utils.view.AudioSeekBar;
import com.torsavia.slideshow.utils.view.MarqueeTextView;
import com.torsavia.slideshow.utils.view.InputSurface;

import app.ui3.AudioPlayer;
import app.ui3.PrefsHelper;
import app.util.IoUtils;
import model.FolderGroup;
import model.MediaItem2;
import app.model.SelectMusicEvent;
import notch.NotchPadding;
import notch.NotchSupport;
import permissions.PermissionUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import thumb.ThumbRequest;
import app.ui4.FragmentUtils;
import app.util2.AppUtils;
import app.util2.EmptyAttachListener;
import app.util2.EventBusHelper;
import app.util2.ThumbnailLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a local song, grouped by folder, with search and preview playback.
 */
public class MusicPickerActivity extends BaseGlitchActivity implements MediaScanner.LoadCallback, View.OnClickListener, TextWatcher, AudioPlayer.PlayerListener, InputSurface.SeekCallbacks {

    /**
     * Intent extra key that findSelectedFolder compares against folder names; its text comes from
     * StringDecoder.
     */
    public static final String EXTRA_FOLDER = StringDecoder.decode("", "");

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // resolve vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // List of available folders
    private List<FolderGroup<MediaItem2>> folders;

    // Main song list adapter
    private SongAdapter songAdapter;

    // Adapter for folders list
    private FolderAdapter folderAdapter;

    // Root container
    private View rootView;

    // Main song list
    private RecyclerView songRecycler;

    // Search text field
    private EditText searchEdit;

    // Clear text button
    private View clearButton;

    // Folder list container
    private View folderPanel;

    // Folder list
    private RecyclerView folderRecycler;

    // Text view showing folder title
    private TextView folderTitle;

    // Expand/collapse button
    private View folderToggle;

    // Icon next to folder title
    private ImageView arrowIcon;

    // Empty view
    private View emptyView;

    // Dynamically inflated playback timeline with play/pause
    private View seekBarView;

    // Playback timeline view
    private AudioSeekBar seekBar;

    // Playback timeline time view
    private TextView timeView;

    // Whether folder list has no items
    private boolean foldersEmpty;

    // Root content view
    private View contentView;

    // Media player used for song preview
    private AudioPlayer player;

    // Path of currently previewed song
    private String currentSongId = "";

    /**
     * Set by filterSongs whenever a search result replaces the list. afterTextChanged reads it
     * when the field becomes empty to reload the folder once, then clears it, so emptying an
     * already empty field does not reload again.
     */
    private boolean pendingFilterRestore;
    /**
     * Index into folders last applied by selectFolder, used to bring the folder's list back after
     * a search is cleared.
     */
    private int selectedFolderIndex;


    /**
     * Registered on the content view in onCreate and removed in onDestroy.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect localRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(localRect);
            final int screenHeight = contentView.getBottom();
            // Compares the content view's bottom with the bottom of the visible window frame. For
            // example, with a bottom of 2000 and a frame bottom of 1200 while the keyboard is up,
            // the difference is 800 and focus stays. Once the keyboard hides, the frame bottom
            // returns to 2000, the difference is 0, and the search field loses focus.
            final int heightDifference = screenHeight - localRect.bottom;
            if (heightDifference <= 0) {
                searchEdit.clearFocus();
            }

        }
    };


    /**
     * Updates the toggle icon to indicate the current folder panel state.
     */
    private void updateToggleIcon(boolean collapsed) {
        if (folderToggle == null) {
            return;
        }
        // Callers pass true when the panel is being hidden, so one drawable marks the collapsed
        // state and the other the expanded state.
        arrowIcon.setImageResource(collapsed ? R.drawable.a7c : R.drawable.k6);
    }

    /**
     * Filters songs by title using the search query.
     */
    private void filterSongs(String query) {
        // The selected row may not survive the filter, so the preview is stopped and the selection
        // cleared before the list is replaced.
        resetPlayback();
        songAdapter.setSelectedSongId(null);

        List<FolderGroup<MediaItem2>> currentFolders = folders;
        SongAdapter adapter = songAdapter;
        List<MediaItem2> sourceSongs = null;

        if (currentFolders != null && !currentFolders.isEmpty()) {
            // Query and titles are both lower-cased with Locale.ENGLISH, so matching ignores case
            // and does not change with the device locale. For example, "Rock" matches the title
            // "Classic ROCK Mix".
            String normalizedQuery = query.toLowerCase(Locale.ENGLISH);
            FolderGroup<MediaItem2> firstFolder = currentFolders.get(0);

            if (firstFolder != null && firstFolder.getItems() != null) {
                // Sized to the group's item count, which is the largest possible result.
                sourceSongs = new ArrayList<>(firstFolder.getItems().size());

                for (MediaItem2 item : firstFolder.getItems()) {
                    if (item.getTitle().toLowerCase(Locale.ENGLISH).contains(normalizedQuery)) {
                        sourceSongs.add(item);
                    }
                }
            }
        }

        // songs is assigned together with the adapter data because getSong, findSong and
        // updatePlayingState read songs rather than the adapter's own list. If there are no
        // folders, both are set to null.
        pendingFilterRestore = true;
        adapter.songs = sourceSongs;
        adapter.setNewData(sourceSongs);
    }

    /**
     * Returns the index of the folder to show first.
     */
    private int findSelectedFolder(List<FolderGroup<MediaItem2>> mediaFolders) {
        if (mediaFolders != null) {
            String selectedPath = PrefsHelper.getStringPref(StringDecoder.decode("", ""), null);
            if (selectedPath != null) {
                int index = 0;
                for (FolderGroup<MediaItem2> folder : mediaFolders) {
                    // Null or empty groups are skipped for matching but still advance index, so
                    // the returned value stays a position in mediaFolders.
                    if (folder != null && folder.getItems() != null && !folder.getItems().isEmpty()) {
                        // A group matches when the parent directory of its first item equals the
                        // stored preference. For example, a stored "/sdcard/Music" with groups
                        // [All, Download, Music], where Music starts with "/sdcard/Music/a.mp3",
                        // returns 2.
                        String folderPath = IoUtils.getParentPath(folder.getItems().get(0).getPath());
                        if (selectedPath.equals(folderPath)) {
                            return index;
                        }
                    }
                    index++;
                }
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String folder = intent.getStringExtra(EXTRA_FOLDER);
                if (folder != null && mediaFolders != null) {
                    int index = 0;
                    for (FolderGroup<MediaItem2> f : mediaFolders) {
                        if (folder.equals(f.getName())) {
                            return index;
                        }
                        index++;
                    }
                }
            }
        }
        // With no stored preference or no match, the first group is shown.
        return 0;
    }

    /**
     * Posts the selected song and finishes the activity.
     */
    private void selectSongAndFinish(MediaItem2 song) {
        // Repeated taps after finish has started do nothing, so the event is posted at most once
        // from here.
        if (isFinishing()) {
            return;
        }

        hideKeyboard();
        SelectMusicEvent event = new SelectMusicEvent(song.getPath(), song.getTitle(), song.getArtist());
        // The event carries only the path, title and artist; whoever subscribed through
        // EventBusHelper receives the result.
        EventBusHelper.getInstance().postEvent(event);
        finish();
    }

    /**
     * Hides the soft keyboard safely.
     */
    private void hideKeyboard() {
        // Any exception from KeyboardUtil is logged and swallowed, so the finish that follows in
        // selectSongAndFinish still happens.
        try {
            KeyboardUtil.hideKeyboard(searchEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the runtime permission still has to be requested.
     */
    private boolean needsPermission() {
        // Below API 33 this is always false, and onCreate starts loading without asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.hasPermissions(this, StringDecoder.decode("", ""));
    }

    /**
     * Requests the runtime permission on API 33 and above.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 200 is the value that onPermissionsGranted, onPermissionsDenied and
            // onActivityResult check for.
            ActivityCompat.requestPermissions(this, new String[]{StringDecoder.decode("", "")}, 200);
        }
    }

    /**
     * Updates folder toggle and text colors for done/search state.
     */
    private void updateDoneState(boolean doneState) {
        // Called with false while a query is present, which disables the folder toggle so the
        // folder panel cannot be opened over a filtered list. The colours come from StringDecoder.
        folderToggle.setEnabled(doneState);
        folderTitle.setTextColor(Color.parseColor(
                StringDecoder.decode(doneState ? "" : "", doneState ? "" : "")));
        arrowIcon.setColorFilter(Color.parseColor(
                StringDecoder.decode(doneState ? "" : "EERTRGJEMA==", doneState ? "" : "")));
    }

    /**
     * Synchronizes adapter playing state with the current activity state.
     */
    private void setAdapterPlaying(boolean playing) {
        SongAdapter adapter = songAdapter;
        // Null-tolerant so player callbacks can call it at any time.
        if (adapter != null) {
            adapter.updatePlayingState(playing);
        }
    }

    /**
     * Shows or hides the empty state view.
     */
    private void showEmptyView(boolean visible) {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the inflated child is cached in emptyView
            // and later calls only change its visibility.
            emptyView = ((ViewStub) findViewById(R.id.x3))
                    .inflate()
                    .findViewById(R.id.a39);
        }

        if (emptyView == null) {
            return;
        }

        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the folder selector panel.
     */
    private void showFolderList() {
        if (folderPanel == null) {
            // Views are looked up lazily, and the recycler and its adapter are built only on the
            // first open.
            folderPanel = findViewById(R.id.c6);
        }

        if (folderRecycler == null) {
            folderRecycler = folderPanel.findViewById(R.id.c7);
            folderRecycler.setLayoutManager(new LinearLayoutManager(InstashotApplication.getAppContext(), LinearLayoutManager.VERTICAL, false));
            folderAdapter = new FolderAdapter();
            folderRecycler.setAdapter(folderAdapter);
        }

        List<FolderGroup<MediaItem2>> localFolders = folders;
        // With no folders loaded, the panel stays hidden even though its adapter now exists.
        if (localFolders == null || localFolders.isEmpty()) {
            return;
        }

        folderPanel.setVisibility(View.VISIBLE);
        // Compares references, so the panel list is rebuilt only when a new folder list object
        // arrived, for example after a fresh onMediaLoaded.
        if (folderAdapter.folders != localFolders) {
            folderAdapter.folders = localFolders;
            folderAdapter.notifyDataSetChanged();
        }

        // Hides the keyboard so it does not cover the panel that was just shown.
        KeyboardUtil.hideKeyboard(searchEdit);
    }

    /**
     * Selects a folder and updates the song list.
     */
    private void selectFolder(List<FolderGroup<MediaItem2>> allFolders, int folderIndex) {
        // An index at or beyond the size is ignored. For an empty loaded list, index 0 returns
        // here and leaves the song list untouched.
        if (allFolders == null || folderIndex >= allFolders.size()) {
            return;
        }

        // Stops any preview of the previous folder's song before its rows disappear.
        resetPlayback();
        selectedFolderIndex = folderIndex;

        FolderGroup<MediaItem2> folder = allFolders.get(folderIndex);
        folderTitle.setText(folder.getName());

        SongAdapter adapter = songAdapter;
        adapter.setSelectedSongId(null);
        // songs and the displayed data point to the same list, the group's own item list.
        adapter.songs = folder.getItems();
        adapter.setNewData(folder.getItems());
    }

    /**
     * Applies notch padding to root-level views when notch info is available.
     */
    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        // Margins are added only once onCreate has set rootView. folderPanel is found in onCreate
        // too, so both are present here.
        if (rootView != null) {
            NotchPadding.addTopMargin(rootView, notchInfo);
            NotchPadding.addTopMargin(folderPanel, notchInfo);
        }
    }

    /**
     * Receives loaded media folders from the scanner.
     */
    @Override
    public void onMediaLoaded(List<FolderGroup<MediaItem2>> loadedFolders) {
        // The scan runs asynchronously, so the result can arrive after the activity has started
        // finishing and is then dropped.
        if (isFinishing()) {
            return;
        }

        folders = loadedFolders;
        // foldersEmpty is set before selectFolder, and the empty view is shown afterwards only
        // when the scan found nothing.
        foldersEmpty = loadedFolders.isEmpty();
        selectFolder(loadedFolders, findSelectedFolder(loadedFolders));

        if (foldersEmpty) {
            showEmptyView(true);
        }
    }

    /**
     * Called when the playback seek position changes.
     */
    @Override
    public void onProgressChanged(InputSurface view, float position) {
        // The seek bar's position is forwarded as a fraction of the track.
        seekPlayer(position);
    }

    /**
     * Called when playback reaches the end of the audio.
     */
    @Override
    public void onPlaybackCompleted() {
        // Only the row's icon and animation are reset; currentSongId is kept, so a later play of
        // the same song goes through the resume branch of playSong.
        SongAdapter adapter = songAdapter;
        if (adapter != null) {
            adapter.updatePlayingState(false);
        }
    }

    /**
     * Handles denied runtime permissions.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        super.onPermissionsDenied(requestCode, permissions);
        // Only the request made by requestPermission leads to the permission dialog.
        if (requestCode == 200) {
            FragmentUtils.showPermissionDialogWithOptions(this, false, true);
        }
    }

    /**
     * Called when a secondary media load finishes.
     */
    @Override
    public void onSecondaryMediaLoaded(List<FolderGroup<MediaItem2>> list) {
        isFinishing();
    }

    /**
     * Handles granted runtime permissions.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);

        if (requestCode == 200) {
            // Starts the same load that onCreate runs when no permission is needed.
            MediaScanner.loadMediaAsync(this, 3, this, false);
        }
    }

    /**
     * Updates progress and time view for the currently playing song.
     */
    @Override
    public void onPlaybackProgress(int currentPosition) {
        // The playing flag is read before the views are updated and is used for the completion
        // check below.
        boolean isPlaying = isPlayerPlaying();

        // Progress is the position over the duration. For example, 30000 of 120000 sets 0.25.
        seekBar.setProgress((float) currentPosition / getPlayerDuration());
        timeView.setText(AppUtils.formatDuration(currentPosition));

        // A stopped player reporting position 0 is treated as a finished track, which resets the
        // row's icon.
        if (!isPlaying && currentPosition == 0) {
            onPlaybackCompleted();
        }
    }

    /**
     * Stops any active preview and clears the current song id.
     */
    public void resetPlayback() {
        // No-op when nothing is being previewed.
        if (TextUtils.isEmpty(currentSongId)) {
            return;
        }

        stopPlayback();
        // Clearing the id makes a later playSong with the same path start playback anew instead of
        // resuming.
        currentSongId = "";
    }

    /**
     * Returns the duration of the current audio player.
     */
    public int getPlayerDuration() {
        AudioPlayer audioPlayer = player;
        // Returns 0 before the first preview creates the player.
        return audioPlayer != null ? audioPlayer.getDuration() : 0;
    }

    /**
     * Updates search UI state when text changes.
     */
    @Override
    public void afterTextChanged(Editable text) {
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.GONE);
            // Restores the folder only if a filter actually replaced its list.
            if (pendingFilterRestore) {
                selectFolder(folders, selectedFolderIndex);
                pendingFilterRestore = false;
            }
            updateDoneState(true);
            return;
        }

        clearButton.setVisibility(View.VISIBLE);
        // Each change filters from scratch against the first group, so deleting characters widens
        // the result again.
        filterSongs(text.toString());
        updateDoneState(false);
    }

    /**
     * Returns whether audio is currently playing.
     */
    public boolean isPlayerPlaying() {
        AudioPlayer audioPlayer = player;
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    /**
     * Ignores text mutation before input changes.
     */
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    /**
     * Re-enables list scrolling after seek interaction moves.
     */
    @Override
    public void onSeek(InputSurface view, float progress, int state) {
        // Paired with onDragStateChanged, which turns vertical scrolling off; with any other
        // layout manager both calls do nothing.
        if (songRecycler != null && songRecycler.getLayoutManager() != null && songRecycler.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager) songRecycler.getLayoutManager()).setVerticalScrollEnabled(true);
        }
    }

    /**
     * Stops current song preview playback.
     */
    public void stopPlayback() {
        AudioPlayer audioPlayer = player;

        if (audioPlayer != null) {
            // Pauses without releasing and keeps currentSongId, so the same song can be resumed
            // later.
            audioPlayer.pause();
            setAdapterPlaying(false);
        }
    }

    /**
     * Initializes the audio seek bar once the player is prepared.
     */
    @Override
    public void onPlayerPrepared(int duration) {
        if (seekBar != null && !TextUtils.isEmpty(currentSongId)) {
            // The seek bar gets the current path together with the prepared duration scaled by
            // 1000.
            seekBar.setAudio(currentSongId, duration * 1000);
        }

        SongAdapter adapter = songAdapter;
        if (adapter != null) {
            // Hands the shared seek bar view to the adapter, and the full refresh lets convert
            // place it inside the selected row's cover frame.
            adapter.setPlayingView(seekBarView);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Seeks the active player by fractional progress.
     */
    public void seekPlayer(float fraction) {
        AudioPlayer audioPlayer = player;
        if (audioPlayer != null) {
            audioPlayer.seekToFraction(fraction);
        }
    }

    /**
     * Plays or resumes preview audio for the provided song path.
     */
    public void playSong(String path) {
        // The player is created on the first preview and reused afterwards. Removing before adding
        // keeps this activity registered only once.
        if (player == null) {
            player = new AudioPlayer();
            player.removeListener(this);
            player.addListener(this);
        }

        try {
            // Four cases apply. Paused with the same path resumes, and paused with a new path
            // plays it. Playing with the same path pauses, which makes the play button a toggle,
            // and playing with another path switches to it.
            if (!player.isPlaying()) {
                if (currentSongId.equals(path)) {
                    player.resume();
                } else {
                    player.play(path);
                }
            } else if (currentSongId.equals(path)) {
                player.pause();
            } else {
                player.play(path);
            }

            // Recorded after every branch, so it always names the last path handed to the player.
            currentSongId = path;
            // The row's icon follows the player's real state after the call rather than the branch
            // taken.
            setAdapterPlaying(isPlayerPlaying());
        } catch (Exception e) {
            // On an exception currentSongId is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Prevents list scrolling while a seek drag is active.
     */
    @Override
    public void onDragStateChanged(InputSurface view, boolean dragging) {
        // Turns vertical scrolling off whenever the drag state changes, so dragging the seek bar
        // does not scroll the list; onSeek turns it back on.
        if (songRecycler != null && songRecycler.getLayoutManager() != null && songRecycler.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager) songRecycler.getLayoutManager()).setVerticalScrollEnabled(false);
        }
    }

    /**
     * Reloads media after the permission request returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies the same API check and request code as the permission path, then restarts the
        // load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && requestCode == 200) {
            MediaScanner.loadMediaAsync(this, 3, this, false);
        }
    }

    /**
     * Handles back navigation and folder panel dismissal.
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel; only a back press with the panel hidden finishes
        // the activity, using the exit animation.
        if (folderPanel != null && folderPanel.getVisibility() == View.VISIBLE) {
            folderPanel.setVisibility(View.GONE);
            updateToggleIcon(true);
            return;
        }

        finish();
        overridePendingTransition(R.anim.v, R.anim.w);
    }

    /**
     * Handles root view clicks for close, folder toggle, search clear, and panel dismissal.
     */
    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }

        switch (view.getId()) {
            // A tap on the panel's own view, outside its rows, closes it.
            case R.id.c6: {
                updateToggleIcon(true);
                folderPanel.setVisibility(View.GONE);
                return;
            }

            case R.id.dj: {
                // Used by the view registered in onCreate; it finishes with the same exit
                // animation as back.
                finish();
                hideKeyboard();
                overridePendingTransition(R.anim.v, R.anim.w);
                return;
            }

            case R.id.lh: {
                // open is read before anything changes. An open panel is hidden and gets the
                // collapsed icon, while a hidden one is shown through showFolderList.
                boolean open = folderPanel != null && folderPanel.getVisibility() == View.VISIBLE;
                updateToggleIcon(open);
                if (open) {
                    folderPanel.setVisibility(View.GONE);
                    break;
                }
                showFolderList();
                break;
            }

            case R.id.vk: {
                // Emptying the text triggers afterTextChanged, which hides this button and
                // restores the folder list.
                searchEdit.setText("");
                return;
            }
        }
    }

    /**
     * Initializes the activity UI and starts loading audio files.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLibLoader.preload();
        setContentView(R.layout.a8);
        // The layout listener watches android.R.id.content so it can compare that view's bottom
        // with the visible window frame.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        rootView = findViewById(R.id.xe);
        folderPanel = findViewById(R.id.c6);
        songAdapter = new SongAdapter(getApplicationContext());
        songRecycler = findViewById(R.id.aj_);

        findViewById(R.id.dj).setOnClickListener(this);
        folderPanel.setOnClickListener(this);

        // The list uses ScrollOnOFFLinearLayoutManager because the seek callbacks cast to it to
        // switch scrolling on and off.
        songRecycler.setLayoutManager(new ScrollOnOFFLinearLayoutManager(InstashotApplication.getAppContext(), LinearLayoutManager.VERTICAL, false));
        // Binding lets the adapter look up row views by position, which updatePlayingState relies
        // on.
        songAdapter.bindToRecyclerView(songRecycler);
        songRecycler.setAdapter(songAdapter);

        folderTitle = findViewById(R.id.kg);
        folderToggle = findViewById(R.id.lh);
        arrowIcon = findViewById(R.id.sa);
        searchEdit = findViewById(R.id.a8o);
        searchEdit.clearFocus();
        clearButton = findViewById(R.id.vk);
        clearButton.setOnClickListener(this);
        folderToggle.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

        // Loading starts here only when no permission request is needed; otherwise it starts from
        // the permission result.
        if (needsPermission()) {
            requestPermission();
        } else {
            MediaScanner.loadMediaAsync(this, 3, this, false);
        }

        songAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                MediaItem2 song = songAdapter.getSong(i);
                // Rows without a path are ignored.
                if (song == null || TextUtils.isEmpty(song.getPath())) {
                    return;
                }

                // Tapping the row that is already selected does nothing here, because its play
                // button handles pause and resume. Tapping another row selects it and starts its
                // preview.
                if (TextUtils.isEmpty(songAdapter.selectedSongId) || !songAdapter.getSelectedSongId().equals(song.getPath())) {
                    songAdapter.setSelectedSongId(song.getPath());
                    playSong(song.getPath());
                    KeyboardUtil.hideKeyboard(searchEdit);
                }
            }
        });

        // Inflated once with no parent. convert moves this single view into whichever row is
        // selected.
        seekBarView = View.inflate(this, R.layout.ic, null);
        timeView = seekBarView.findViewById(R.id.kf);
        seekBar = seekBarView.findViewById(R.id.da);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Releases player resources and listeners on destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // The player is released and cleared so no preview outlives the activity.
            player.release();
            player = null;
        }
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Stops preview playback when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses the preview but keeps the selection, so it can be resumed.
        stopPlayback();
    }

    /**
     * Ignores text mutation during input changes.
     */
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }

    /**
     * Adapter used to render songs in the main list.
     */
    private class SongAdapter extends XBaseAdapter<MediaItem2> implements View.OnClickListener {
        /**
         * Path of the highlighted row; null or empty means no row is selected.
         */
        private String selectedSongId;
        /**
         * Kept in step with the adapter data by selectFolder and filterSongs.
         */
        private List<MediaItem2> songs;
        /**
         * The shared seek bar view, set once the player is prepared and placed into the selected
         * row.
         */
        private View playingView;

        /**
         * Creates the adapter with the provided context.
         */
        public SongAdapter(Context context) {
            super(context);
        }

        /**
         * Returns the layout used for each song row.
         */
        @Override
        protected int getLayoutRes(int viewType) {
            return R.layout.h3;
        }

        /**
         * Handles the play and select buttons of the selected row.
         */
        @Override
        public void onClick(View view) {
            // Tags are set only on the selected row's buttons, so taps on other rows fail the
            // instanceof check.
            Object tag = view.getTag();

            switch (view.getId()) {
                case R.id.ail:
                    if (tag instanceof MediaItem2) {
                        if (isFinishing()) {
                            return;
                        }

                        selectSongAndFinish((MediaItem2) tag);
                    }
                    return;

                case R.id.sb:
                    if (tag instanceof MediaItem2) {
                        playSong(((MediaItem2) tag).getPath());
                    }
                    return;

                default:
            }
        }

        /**
         * Populates a song row with metadata, selection state, and animation state.
         */
        @Override
        protected void convert(final XBaseViewHolder helper, MediaItem2 item) {
            LottieAnimationView lottieAnimationView = helper.getView(R.id.a3i);
            View addBtn = helper.getView(R.id.ail);
            ImageView playBtn = helper.getView(R.id.sb);
            FrameLayout coverFrame = helper.getView(R.id.a92);
            View checkView = helper.getView(R.id.vf);
            ImageView cover = helper.getView(R.id.icon);
            MarqueeTextView titleTxt = helper.getView(R.id.a18);
            View durationTxt = helper.getView(R.id.je);

            // The duration view is hidden for every row.
            durationTxt.setVisibility(View.INVISIBLE);
            // A row counts as selected when its path equals selectedSongId.
            final boolean isSelected = !TextUtils.isEmpty(selectedSongId) && selectedSongId.equals(item.getPath());
            helper.setText(R.id.a18, item.getTitle()).setText(R.id.mk, item.getArtist()).setVisible(R.id.aib, false).setVisible(R.id.m8, false).setVisible(R.id.yy, isSelected).setVisible(R.id.a13, false).setVisible(R.id.ail, isSelected);

            titleTxt.setMarqueeEnable(isSelected);
            coverFrame.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            playBtn.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            checkView.setSelected(isSelected);
            // Rows are recycled, so listeners and tags are set for the selected row and removed
            // for every other row.
            if (isSelected) {
                addBtn.setOnClickListener(this);
                playBtn.setOnClickListener(this);
                addBtn.setTag(item);
                playBtn.setTag(item);
            } else {
                addBtn.setOnClickListener(null);
                playBtn.setOnClickListener(null);
                addBtn.setTag(null);
                playBtn.setTag(null);
            }

            // The cover remembers the path it was loaded for, so a rebind of the same item, such
            // as after notifyDataSetChanged, does not load the thumbnail again.
            Object coverPath = cover.getTag(cover.getId());
            if (!item.getPath().equals(coverPath)) {
                cover.setTag(cover.getId(), item.getPath());
                ThumbnailLoader2.getInstance().loadThumbnail(MusicPickerActivity.this, new ThumbRequest(item.getPath()), cover);
            }

            int playResId = R.drawable.a1a;
            if (isSelected) {
                lottieAnimationView.setVisibility(View.VISIBLE);
                setupLottie(lottieAnimationView);
                // The play icon reflects whether the player is currently playing.
                playBtn.setImageResource(player.isPlaying() ? R.drawable.zv : playResId);
                // playingView stays null until the first onPlayerPrepared.
                if (playingView != null) {
                    // A view can have only one parent, so the seek bar is detached from the row
                    // that hosted it before being added here.
                    if (playingView.getParent() != null) {
                        ((ViewGroup) playingView.getParent()).removeView(playingView);
                    }

                    coverFrame.removeAllViews();
                    coverFrame.addView(playingView);
                }
            } else {
                lottieAnimationView.setVisibility(View.GONE);
                playBtn.setImageResource(R.drawable.a1a);
                lottieAnimationView.pauseAnimation();
                lottieAnimationView.cancelAnimation();
                // Unselected rows drop any hosted seek bar and stop their animation.
                coverFrame.removeAllViews();
            }
        }

        /**
         * Returns the song for the provided adapter position.
         */
        public MediaItem2 getSong(int index) {
            // Out-of-range positions return null, which the item click listener treats as a row to
            // ignore.
            if (index < 0 || index >= songs.size()) {
                return null;
            }

            return songs.get(index);
        }


        /**
         * Finds the loaded song with the provided path.
         */
        public MediaItem2 findSong(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            MediaItem2 result = null;

            // Returns the first song whose path matches, or null if none does.
            for (MediaItem2 song : songs) {
                if (song != null && !TextUtils.isEmpty(song.getPath()) && path.equals(song.getPath())) {
                    result = song;
                    break;
                }
            }

            return result;
        }


        /**
         * Returns the currently selected song path.
         */
        public String getSelectedSongId() {
            return selectedSongId;
        }

        /**
         * Loads the embedded Lottie animation used for active playback.
         */
        public void setupLottie(LottieAnimationView lottieAnimationView) {
            try {
                // The animation asset name comes from StringDecoder. The animation loops until it
                // is paused or cancelled.
                lottieAnimationView.setAnimation(StringDecoder.decode("", ""));
                lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                if (player.isPlaying()) {
                    lottieAnimationView.playAnimation();
                } else {
                    lottieAnimationView.pauseAnimation();
                }

                final LottieAnimationView view = lottieAnimationView;
                // When the row is attached again after recycling, the animation is resynced with
                // the player; when it is detached, the animation is cancelled.
                lottieAnimationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (player.isPlaying()) {
                            view.playAnimation();
                        } else {
                            view.pauseAnimation();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        view.cancelAnimation();
                    }
                });
            } catch (Throwable e) {
                // Any failure while loading the animation is logged and the animation view is
                // hidden.
                e.printStackTrace();
                lottieAnimationView.setVisibility(View.GONE);
            }

        }

        /**
         * Updates the visible play/pause and animation state for the active row.
         */
        public void updatePlayingState(boolean playing) {
            if (!TextUtils.isEmpty(selectedSongId)) {
                MediaItem2 song = findSong(selectedSongId);
                // The selected song's position in songs is used to find its row; the null checks
                // skip the update when the song is not in the list or its row is not currently
                // bound.
                int index = songs.indexOf(song);

                ImageView playImg = (ImageView) getViewByPosition(index, R.id.sb);
                LottieAnimationView anim = (LottieAnimationView) getViewByPosition(index, R.id.a3i);

                if (playImg != null && anim != null && song != null) {
                    if (playing) {
                        playImg.setImageResource(R.drawable.zv);
                        anim.playAnimation();
                    } else {
                        playImg.setImageResource(R.drawable.a1a);
                        anim.pauseAnimation();
                    }
                }
            }
        }

        /**
         * Stores the dynamic seek bar view used for the currently playing item.
         */
        public void setPlayingView(View view) {
            playingView = view;
        }

        /**
         * Updates the selected row and refreshes it.
         */
        public void setSelectedSongId(String path) {
            this.selectedSongId = path;
            // Rebinds every row, so both the old and the new selected row update.
            notifyDataSetChanged();
        }
    }

    /**
     * RecyclerView adapter for the folder selector panel.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        /**
         * The same list object that the activity's folders held when the panel was last opened.
         */
        private List<FolderGroup<MediaItem2>> folders;

        /**
         * Populates a folder row with its name, count, and cover image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            FolderGroup<MediaItem2> folder = folders.get(position);
            if (folder.getItems() != null) {
                // The count is the number of items in the group, and the cover is the thumbnail of
                // its first item. An empty group clears the cover, and a null item list clears the
                // count.
                folderHolder.countView.setText(String.valueOf(folder.getItems().size()));
                if (!folder.getItems().isEmpty()) {
                    MediaItem2 item = folder.getItems().get(0);
                    ThumbnailLoader2.getInstance().loadThumbnail(MusicPickerActivity.this, new ThumbRequest(item.getPath()), folderHolder.coverView);
                } else {
                    folderHolder.coverView.setImageDrawable(null);
                }
            } else {
                folderHolder.countView.setText(null);
            }

            folderHolder.titleView.setText(folder.getName());
            folderHolder.itemView.setOnClickListener(this);
            // The bound position is stored under its own id key so onClick can tell which folder
            // was tapped.
            folderHolder.itemView.setTag(R.id.abg, position);
        }

        /**
         * Selects the tapped folder and closes the folder panel.
         */
        @Override
        public void onClick(View view) {
            if (isFinishing()) {
                return;
            }

            // Views without this tag are ignored.
            Object tag = view.getTag(R.id.abg);
            if (tag == null) {
                return;
            }

            if (folderPanel != null && folderPanel.getVisibility() == View.VISIBLE) {
                folderPanel.setVisibility(View.GONE);
            }

            // Uses the adapter's list, which showFolderList keeps equal to the activity's folders.
            selectFolder(folders, (Integer) tag);
            updateToggleIcon(true);
        }

        /**
         * Inflates a folder row view holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the parent without being attached, as RecyclerView
            // requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fn, parent, false);
            return new FolderViewHolder(view);
        }

        /**
         * Returns the number of folders in the selector list.
         */
        @Override
        public int getItemCount() {
            // Reports no rows until showFolderList assigns a list.
            return folders != null ? folders.size() : 0;
        }
    }

    /**
     * View holder for a folder selector row.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView countView;
        final TextView titleView;

        /**
         * Caches folder row child views for reuse.
         */
        FolderViewHolder(View itemView) {
            super(itemView);
            // Child views are looked up once per holder and reused for every bind.
            titleView = itemView.findViewById(R.id.a18);
            countView = itemView.findViewById(R.id.k8);
            coverView = itemView.findViewById(R.id.icon);
        }
    }
}
