package view;

import java.util.List;

import model.FolderGroup;
import model.MediaItem2;

/**
 * View of the audio picker that MusicSelectPresenter fills with the audio folders.
 */
public interface MusicSelectView {

    void setBuckets(List<FolderGroup<MediaItem2>> buckets);

    void showProgress(boolean show);

    boolean isRemoving();
}
