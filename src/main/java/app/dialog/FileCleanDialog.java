/*
 * Shows a two-button dialog whose confirm action shares the saved project's orphan audio files.
 * These are files referenced by its audio clips that match no video clip path, excluding files
 * under the export directory. Confirm also writes project details to the error log before
 * dismissing, while cancel only dismisses. The views are looked up in onViewCreated from the
 * layout inflated in onCreateView, so onClick depends on that order having run.
 */
package app.dialog;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoProject;

import app.export.AppPrefs;
import app.media2.AudioCommandBuilder;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.ErrorReporter;
import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import slideshow.videomaker.music.photoslideshow.R;

public class FileCleanDialog extends BaseDialogFragment implements View.OnClickListener {

    private final String logTag = StringDecoder.decode("", "");
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Keeps each used clip whose non-empty path matches no imported clip's media path and does not
     * start with the export directory. The match is a nested scan, so the cost grows as used times
     * imported. A HashSet keeps equal URIs once, so the list order is unspecified. For example,
     * used paths a, b, b with imported path a yield a single URI for b.
     */
    private List<Uri> findOrphanUris(List<VideoClip> used, List<VideoClip2> imported) {
        Set<Uri> container = new HashSet<>();

        int count = imported.size();
        // Read once before the loop, because every candidate path is compared against it.
        String exportDir = AppUtils.getExportDir(localizedContext);

        for (VideoClip c1 : used) {
            boolean present = false;
            for (int i = 0; i < count; i++) {
                VideoClip2 c2 = imported.get(i);
                // TextUtils.equals also counts two null paths as a match.
                if (TextUtils.equals(c2.getMediaInfo().getPath(), c1.getPath())) {
                    present = true;
                    break;
                }
            }
            // The emptiness test comes first, so a null path never reaches startsWith.
            if (!TextUtils.isEmpty(c1.getPath()) && !present) {
                /* Skip files inside the export directory. */
                if (!c1.getPath().startsWith(exportDir)) {
                    container.add(FileProvider.getUriForFile(localizedContext, new File(c1.getPath())));
                }
            }
        }

        return new ArrayList<>(container);
    }

    /**
     * When a saved project exists, computes its orphan URIs and logs the subtitle setting and the
     * built audio command, then calls ErrorReporter.reportFatal. Without a project, uris stays
     * null. The share call runs only while the fragment is attached to an activity.
     */
    private void shareDraft() {
        List<Uri> uris = null;

        VideoProject s = getDraftInfo();
        if (s != null) {
            // Audio clips are the candidates and video clips the set they are checked against.
            uris = findOrphanUris(s.audioClips, s.clips);

            AudioCommandBuilder audioCommandBuilder = new AudioCommandBuilder(s);
            AppLog.error(logTag, StringDecoder.decode("", "") + AppPrefs.getSubtitle(localizedContext));
            AppLog.error(logTag, StringDecoder.decode("", "") + audioCommandBuilder.build());
            ErrorReporter.reportFatal();
        }

        if (getActivity() != null) {
            AppUtils.shareFilesDefault(getActivity(), uris, "", StringDecoder.decode("", ""));
        }
    }

    /**
     * shareDraft treats a null result as having no project.
     */
    private VideoProject getDraftInfo() {
       return AppPrefs.getSavedMediaInfo(localizedContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.a6j);
        contentView = view.findViewById(R.id.a6h);
        confirmView = view.findViewById(R.id.a6i);
        cancelView = view.findViewById(R.id.a6g);

        // Both buttons route to onClick, which tells them apart by view id.
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        return inflater.inflate(R.layout.du, container, false);
    }

    @Override
    protected BaseDialogFragment.DialogBuilder createBuilder(BaseDialogFragment.DialogBuilder builder) {
        return null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {

    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            /* Do not share. */
            case R.id.a6g: {
                try {
                    // Any exception from dismiss is printed and swallowed, so the tap does not
                    // propagate it.
                    dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } break;
            /* Share media. */
            case R.id.a6i: {
                // Sharing runs before dismiss, so getActivity inside shareDraft is still attached.
                shareDraft();
                try {
                    dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } break;
        }
    }
}
