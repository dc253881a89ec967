/*
 * Shows the disk size of a video draft in a list row and deletes the files that a video draft
 * refers to. Both rely on collectAllPaths, which pulls file paths out of three JSON configs in the
 * profile: recorded audio clips, single-material animation tracks with their covers, and audio
 * linked to media clips. bindSizeView shows a cached size at once, or clears the text and computes
 * the size on an io thread. updateSizeView writes the result back only if the TextView is still
 * tagged with the same draft, so a recycled row does not show another draft's size.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import app.util.FileSizeFormatter;
import app.util.DimensionUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.StringUtils2;
import app.util3.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import slideshow.videomaker.music.photoslideshow.R;

public class DisplayByteSizeTask {

    private final String tag = "DisplayByteSizeTask";
    private Context context;

    public DisplayByteSizeTask(Context context) {
        this.context = context;
    }

    /**
     * Adds up the lengths of the collected paths that exist; missing files add nothing, so a draft
     * whose media are all gone totals 0.
     */
    private long computeTotalSize(VideoProjectProfile profile) {
        long totalSize = 0;
        List<String> paths = collectAllPaths(profile);
        for (String path : paths) {
            if (FileUtils2.fileExists(path)) {
                long size = FileUtils2.getFileLength(path);
                totalSize += size;
            }
        }
        return totalSize;
    }

    private List<String> collectAllPaths(VideoProjectProfile profile) {
        List<String> files = new ArrayList<>();
        files.addAll(collectRecordPaths(profile));
        files.addAll(collectTrackPaths(profile));
        files.addAll(collectMediaPaths(profile));
        return files;
    }

    /**
     * Keeps only ACI_1 values that contain .record, each one once. A missing key gives an empty
     * string, which never matches. Any parse error ends the scan and returns what was gathered so
     * far.
     */
    private List<String> collectRecordPaths(VideoProjectProfile profile) {
        List<String> paths = new ArrayList<>();
        try {
            JSONArray audioClips = new JSONArray(profile.audioClipConfig.configJson);
            for (int i = 0; i < audioClips.length(); i++) {
                JSONObject clip = audioClips.getJSONObject(i);
                String audioPath = clip.optString("ACI_1");
                if (audioPath.contains(".record") && !paths.contains(audioPath)) {
                    paths.add(audioPath);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Tracks whose AI_3 array has more than one entry are skipped entirely. For the others, the
     * material paths are added, then the AI_4 cover is added once the accumulated list is
     * non-empty and does not already hold it. A track without AI_3 throws and stops the scan,
     * keeping the earlier results.
     */
    private List<String> collectTrackPaths(VideoProjectProfile profile) {
        List<String> paths = new ArrayList<>();
        try {
            JSONArray animationClips = new JSONArray(profile.animationConfig.configJson);
            for (int i = 0; i < animationClips.length(); i++) {
                JSONObject clip = animationClips.getJSONObject(i);
                JSONArray materialArray = clip.getJSONArray("AI_3");
                String cover = clip.optString("AI_4");

                if (materialArray.length() <= 1) {
                    paths.addAll(collectMaterialPaths(materialArray));
                    if (paths.size() > 0) {
                        if (!paths.contains(cover)) {
                            paths.add(cover);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Stops at the first path that ends in .Material or has already been seen, so later entries
     * are ignored: [a, b.Material, c] yields [a].
     */
    private List<String> collectMaterialPaths(JSONArray materialPaths) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < materialPaths.length(); i++) {
            String path = materialPaths.optString(i);
            if (path.endsWith(".Material") || paths.contains(path)) {
                break;
            }
            paths.add(path);
        }
        return paths;
    }

    /**
     * Reads MCI_37.RFI_1.VFI_1 from each media clip that has MCI_37; an MCI_37 without RFI_1
     * throws and ends the scan.
     */
    private List<String> collectMediaPaths(VideoProjectProfile profile) {
        List<String> paths = new ArrayList<>();
        try {
            JSONArray clips = new JSONArray(profile.mediaClipConfig.configJson);
            for (int i = 0; i < clips.length(); i++) {
                JSONObject clip = clips.getJSONObject(i);
                if (clip.has("MCI_37")) {
                    JSONObject audioConfig = clip.getJSONObject("MCI_37").getJSONObject("RFI_1");
                    String audioPath = audioConfig.optString("VFI_1");
                    if (!paths.contains(audioPath)) paths.add(audioPath);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return paths;
    }

    private String formatSize(ProfileItem<VideoProjectProfile> item) {
        // Adds the length of the profile file itself, whose path is item.name, to the cached
        // resource size.
        return FileSizeFormatter.formatFileSize(this.context, item.profile.resourceSize + FileUtils2.getFileLength(item.name), 26);
    }

    private void formatSizeText(TextView sizeView, ProfileItem<VideoProjectProfile> item) {
        String sizeText = formatSize(item);
        if (TextUtils.isEmpty(sizeText)) return;

        // indexOf gives -1 when there is no colon, so the first range becomes 0 to 0 and the
        // second range covers the whole text.
        int colonIndex = sizeText.indexOf(":");

        String currentLang = AppUtils.getCurrentLocale(context).getLanguage();
        int textSize = DimensionUtils.dpToPx(context, 11);
        int unitSize = textSize;
        // Chinese, Japanese and Korean use 9dp for the part up to and including the colon, and
        // other languages keep 11dp; the rest of the text gets 10dp.
        if (StringUtils2.equalsIgnoreCase(currentLang, "zh")
                || StringUtils2.equalsIgnoreCase(currentLang, "ja")
                || StringUtils2.equalsIgnoreCase(currentLang, "ko")) {
            unitSize = DimensionUtils.dpToPx(context, 9);
        }

        CharSequence spannableText = AppUtils.buildSizeSpannable(sizeText, 0,
                colonIndex + 1, unitSize, colonIndex + 1,
                sizeText.length(), DimensionUtils.dpToPx(context, 10));
        sizeView.setText(spannableText);
    }

    private int getWarningIcon(ProfileItem<VideoProjectProfile> item) {
        // 500 * 1024 * 1024 is 524,288,000 bytes; it fits in an int and is widened for the long
        // comparison. Below that the result is 0, meaning no drawable.
        return item.profile.resourceSize >= 500 * 1024 * 1024 ?
                R.drawable.icon_small_gray_warning : 0;
    }

    //绑定异步Size
    private void loadSizeAsync(ProfileItem<VideoProjectProfile> item, TextView sizeView) {
        // The sum runs on the io scheduler and the view update on the main thread; errors are only
        // logged, which leaves the text empty.
        Observable.fromCallable(() -> {
                    long totalSize = computeTotalSize((VideoProjectProfile) item.profile);
                    return totalSize;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(computedSize -> {
                    updateSizeView(item, computedSize, sizeView);
                }, error -> {
                    Logger.errorWithThrowable(tag, "formatTask occur exception", error);
                });
    }

    private void updateSizeView(ProfileItem<VideoProjectProfile> item, long size, TextView sizeView) {
        // A size of 0 is shown but not cached, so the next bind computes it again.
        if (sizeView == null || item == null || size < 0) return;

        // The size is cached on the profile even when the view now shows another draft, so a later
        // bind of this item can show it directly.
        item.profile.resourceSize = size;
        Object viewTag = sizeView.getTag();
        if (viewTag != null && viewTag instanceof String && TextUtils.equals((String) viewTag, item.name)) {
            formatSizeText(sizeView, item);
            sizeView.setCompoundDrawablesWithIntrinsicBounds(getWarningIcon(item), 0, 0, 0);
        }
    }

    public void deleteDraft(Context context, String draftPath, Action completionCallback) {
        // Reads the draft JSON, loads it into a fresh profile and deletes each file it references;
        // only those referenced files are removed here.
        Observable.fromCallable(() -> {
                    String profilePath = FileUtils2.readFileText(draftPath);
                    VideoProjectProfile profile = new VideoProjectProfile(context);
                    profile.checkResource(context, profilePath);
                    // Deletion errors are swallowed so that the stream still completes normally.
                    try {
                        deleteProfileFiles(profile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return true;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    Logger.error(tag, "start delete draft profile");
                })
                .doFinally(() -> {
                    if (completionCallback != null) {
                        completionCallback.run();
                    }
                    Logger.error(tag, "delete darft profile completed");
                })
                .subscribe(result -> {
                }, error -> {
                    Logger.errorWithThrowable(tag, "delete darft profile error", error);
                });
    }

    public void deleteProfileFiles(VideoProjectProfile profile) {
        // Uses the same path collection as the size computation, so the files removed are the ones
        // that make up the displayed size.
        List<String> paths = collectAllPaths(profile);
        for (String path : paths) {
            FileUtils2.deleteFilePath(path);
        }
    }

    //绑定size
    public void bindSizeView(ProfileItem<VideoProjectProfile> item, TextView sizeView) {
        // The tag is set before any async work so that updateSizeView can tell whether this view
        // still shows the same draft when the result arrives.
        sizeView.setTag(item.name);
        sizeView.setCompoundDrawablesWithIntrinsicBounds(getWarningIcon(item), 0, 0, 0);
        // A size of 0 or less is treated as unknown: the text is cleared and the size is computed
        // again.
        if (item.profile.resourceSize > 0) {
            formatSizeText(sizeView, item);
        } else {
            sizeView.setText("");
            loadSizeAsync(item, sizeView);
        }
    }
}
