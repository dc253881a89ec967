package g7;

import java.util.List;

/**
 * Receives the key frame times that a frame extractor finds, and gives it the time to start from
 * (null to start at the beginning).
 */
public interface KeyFrameIndex {
    Long getStartTimeUs();

    void addKeyFrames(List<Long> keyFrames);

    void onExtractFinished();
}
