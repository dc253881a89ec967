/*
 * Turns a VideoProject's audio clips into an FFmpeg-style argument list, one argument per
 * separator character, where the separator is a character found in no clip path. build() first
 * writes a leading "videosave" token, then the inputs: a raw s16le /dev/zero silence input when
 * needed and one input for each clip that has a file path. Unless every clip is silent, it then
 * writes per-clip filter chains, a concat for each track, and an amix over all tracks as one
 * -filter_complex argument, and ends with the output options. The command, the filter text and the
 * label fields fill up step by step, so a second build on the same instance appends everything
 * again.
 */
package app.media2;

import app.analytics2.ToastUtils2;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.utils.NoValidLineBreakFoundException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioCommandBuilder {
    private VideoProject config;
    private char lineSeparator = '\n';
    private StringBuilder command = new StringBuilder();
    private StringBuilder filterBuilder = new StringBuilder();
    private List<TrackGroup> trackGroups = new ArrayList<>();
    private String audioInputLabel;
    private DecimalFormat timeFormat;
    private boolean silentOnly;
    private boolean mixed;
    private String outputLabel;
    /**
     * Shared by all instances and overwritten on each build. Only '\n' is swapped for spaces, so
     * the text is space-separated only when '\n' was the chosen separator.
     */
    private static String lastCommand = "";

    public AudioCommandBuilder(VideoProject config) {
        this.config = config;
        // The English symbols with '.' make times always print like 1.500000, whatever the device
        // locale; for example, 1,500,000 µs divided by 1e6 gives "1.500000".
        DecimalFormatSymbols anotherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        anotherSymbols.setDecimalSeparator('.');
        anotherSymbols.setGroupingSeparator('\0');
        this.timeFormat = new DecimalFormat("0.000000", anotherSymbols);
    }

    /**
     * Clips that share a row; filterLabel names the track's final output stream once its filters
     * are written.
     */
    class TrackGroup {
        int trackId;
        List<ClipEntry> clips = new ArrayList<>();
        String filterLabel;
    }

    /**
     * label is moved forward after each filter stage, so it always names the clip's newest stream;
     * index keeps the per-clip labels unique.
     */
    private class ClipEntry {
        VideoClip clip;
        int index;
        String label;
        StringBuilder filter;
    }

    /**
     * If all clips are silent, the bare "0:a" becomes the -map target directly. Otherwise "[0:a]"
     * is set only when some clip has no path, and a label left null means no silence input is
     * added.
     */
    private void setAudioInputLabel() {
        this.silentOnly = allClipsSilent();
        if (this.silentOnly) {
            this.audioInputLabel = "0:a";
        } else {
            for (VideoClip clip : config.audioClips) {
                if (clip.getPath() == null) {
                    audioInputLabel = "[0:a]";
                    break;
                }
            }
        }
    }

    /**
     * Writes one afade chain from the clip's current label to an afade_row_column label, but only
     * when fade-in or fade-out is both enabled and longer than zero; times are µs turned into
     * seconds.
     */
    private void appendFade(StringBuilder filter, ClipEntry clipEntry) {
        VideoClip clip = clipEntry.clip;
        String outLabel = "[afade_" + clip.getRow() + "_" + clip.getColumn() + "]";
        if (!clip.isFadeInEnabled() && !clip.isFadeOutEnabled()) {
            return;
        }

        boolean fadeIn = clip.isFadeInEnabled() && clip.getFadeInDuration() > 0;
        boolean fadeOut = clip.isFadeOutEnabled() && clip.getFadeOutDuration() > 0;
        if (!fadeIn && !fadeOut) {
            return;
        }

        filter.append(clipEntry.label);

        if (fadeOut) {
            filter.append(" afade=t=out:st=");
            // The fade-out start is the played length minus the fade length. Example: duration
            // 10,000,000, speed 2, fade 1,000,000 gives (5,000,000 − 1,000,000) / 1e6 = 4.000000.
            filter.append(timeFormat.format((clip.getDuration() / clip.getSpeed() - clip.getFadeOutDuration()) / 1000L / 1000f));
            filter.append(":d=");
            filter.append(timeFormat.format(clip.getFadeOutDuration() / 1000L / 1000f));
        }

        if (fadeIn) {
            if (fadeOut) {
                filter.append(",");
            }
            filter.append("afade=t=in:st=");
            filter.append(0);
            filter.append(":d=");
            filter.append(timeFormat.format(clip.getFadeInDuration() / 1000L / 1000f));
        }

        filter.append(" ");
        filter.append(outLabel);
        filter.append(";");

        // The label changes only when a fade filter was written; the early returns leave it as it
        // was.
        clipEntry.label = outLabel;
    }

    /**
     * Groups are created in the order they are first seen, and that order decides the order of the
     * concat and amix inputs.
     */
    private TrackGroup getTrackGroup(int trackIndex) {
        for (TrackGroup group : trackGroups) {
            if (group.trackId == trackIndex) {
                return group;
            }
        }
        TrackGroup group = new TrackGroup();
        group.trackId = trackIndex;
        trackGroups.add(group);
        return group;
    }

    /**
     * Path-less clips are ignored, so a gap clip never blocks a separator.
     */
    private boolean isCharAbsentFromPaths(char ch) {
        for (VideoClip clip : config.audioClips) {
            if (clip.getPath() != null) {
                if (clip.getPath().indexOf(ch) != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A clip counts as silent if it has no path or its volume is below 0.01.
     */
    private boolean allClipsSilent() {
        for (VideoClip clip : config.audioClips) {
            if (clip.getPath() != null && clip.getVolume() >= 0.01f) {
                return false;
            }
        }
        return true;
    }

    /**
     * amix takes one input per track and uses the project duration in seconds as
     * dropout_transition. The volume is then set to the track count (3 tracks give volume=3) to
     * offset amix's per-input scaling. Setting mixed makes the output options leave out -t.
     */
    private void appendMix() {
        this.mixed = true;
        for (TrackGroup group : trackGroups) {
            filterBuilder.append(group.filterLabel);
        }
        filterBuilder.append(" amix=inputs=")
                .append(trackGroups.size())
                .append(":dropout_transition=").append(timeFormat.format(config.duration / 1e6f))
                .append(",volume=").append(trackGroups.size())
                .append(" ")
                .append("[amix]")
                .append(";");
        outputLabel = "[amix]";
    }

    /**
     * The trailing ';' is removed because the last chain in the graph ends without a separator.
     */
    private void appendFilterComplex() {
        if (filterBuilder.length() > 0) {
            // remove last ;
            if (filterBuilder.charAt(filterBuilder.length() - 1) == ';') {
                filterBuilder.deleteCharAt(filterBuilder.length() - 1);
            }

            command.append("-filter_complex").append(lineSeparator);
            command.append(this.filterBuilder).append(lineSeparator);
        }
    }

    /**
     * streamId counts input files. When the silence input is present it takes index 0, so clip
     * inputs start at 1; for example, silence plus two file clips give [1:a] and [2:a].
     */
    private void appendInputs() {
        setAudioInputLabel();
        int streamId = 0;
        // 静音的输入
        if (audioInputLabel != null) {
            command.append("-f").append(lineSeparator);
            command.append("s16le").append(lineSeparator);
            command.append("-i").append(lineSeparator);
            command.append("/dev/zero").append(lineSeparator);

            streamId++; // 如果有静音，视频开始的流数至少为1
        }

        // In the silent-only case no clip inputs or groups are made, and the silence stream is
        // mapped directly.
        if (silentOnly) {
            this.outputLabel = this.audioInputLabel;
        } else {
            int i = 0;
            for (VideoClip clip : config.audioClips) {
                // 根据轨道，将相同轨道的片段放到一个TrackGroup中
                TrackGroup group = getTrackGroup(clip.getRow());
                ClipEntry clipEntry = new ClipEntry();
                clipEntry.clip = clip;
                clipEntry.index = i++;
                group.clips.add(clipEntry);

                // A gap clip adds no input and reads from the shared silence stream.
                if (clip.getPath() == null) {
                    clipEntry.label = audioInputLabel;
                } else {
                    // -ss before -i seeks that input to the clip's start time; at 0 no seek is
                    // added.
                    if (clip.getStartTime() > 0) {
                        command.append("-seek_timestamp").append(lineSeparator);
                        command.append("1").append(lineSeparator);

                        command.append("-ss").append(lineSeparator);
                        command.append(timeFormat.format(clip.getStartTime() / 1e6f)).append(lineSeparator);
                    }
                    command.append("-i").append(lineSeparator);
                    command.append(clip.getPath()).append(lineSeparator);

                    // A stream index of -1 picks the input's default audio stream; any other value
                    // picks that exact stream.
                    if (clip.getStreamIndex() == -1) {
                        clipEntry.label = "[" + streamId + ":a]";
                    } else {
                        clipEntry.label = "[" + streamId + ":" + clip.getStreamIndex() + "]";
                    }
                    streamId++;
                }
            }
        }
    }

    private void appendOutputOptions() {
        command.append("-map").append(lineSeparator);
        command.append(outputLabel).append(lineSeparator);
        command.append("-ar").append(lineSeparator);
        command.append(config.sampleRate).append(lineSeparator);
        command.append("-ab").append(lineSeparator);
        command.append(config.audioBitrate).append(lineSeparator);
        command.append("-ac").append(lineSeparator);
        command.append("2").append(lineSeparator);
        command.append("-strict").append(lineSeparator);
        command.append("-2").append(lineSeparator);
        command.append("-acodec").append(lineSeparator);
        command.append("aac").append(lineSeparator);

        // mixed is set whenever filters are built, so -t appears only in the silent-only case,
        // where it cuts the endless /dev/zero input at the project duration.
        if (!this.mixed) {
            command.append("-t").append(lineSeparator);
            command.append(timeFormat.format(config.duration / 1000L / 1000f)).append(lineSeparator);
        }


        command.append("-v").append(lineSeparator);
        command.append("40").append(lineSeparator);
        command.append("-f").append(lineSeparator);
        command.append("mp4").append(lineSeparator);
        command.append("-y").append(lineSeparator);
        command.append(config.audioPath).append(lineSeparator);
    }


    private void appendVideoSave() {
        command.append("videosave").append(lineSeparator);
    }

    /**
     * Builds the clip's chain: atrim to its duration, volume only below 1, atempo only off 1.0, an
     * aformat to s16 stereo every time, afifo for gap clips, then fades. For example, index 2 at
     * volume 0.5 goes [a2_atrim] → [a2_volume] → [a2_aformat].
     */
    private void appendClipFilters(ClipEntry clipEntry) {
        StringBuilder filter = new StringBuilder();

        String outputLabel = "[a" + clipEntry.index + "_atrim]";

        // 裁剪
        filter.append(clipEntry.label);
        filter.append(" atrim=end=");
        filter.append(timeFormat.format(clipEntry.clip.getDuration() / 1000L / 1000f));
        filter.append(outputLabel);
        filter.append(";");

        clipEntry.label = outputLabel;

        // 音量
        if (clipEntry.clip.getVolume() < 1) {
            outputLabel = "[a" + clipEntry.index + "_volume]";

            filter.append(clipEntry.label);
            filter.append(" volume=");
            filter.append(timeFormat.format(clipEntry.clip.getVolume()));
            filter.append(" ");
            filter.append(outputLabel);
            filter.append(";");

            clipEntry.label = outputLabel;
        }

        // 音频加速
        if (Math.abs(clipEntry.clip.getSpeed() - 1.0f) > 0.001) {
            outputLabel = "[a" + clipEntry.index + "_atempo]";

            filter.append(clipEntry.label);
            filter.append(" atempo=");
            filter.append(timeFormat.format(clipEntry.clip.getSpeed()));
            filter.append(" ");
            filter.append(outputLabel);
            filter.append(";");

            clipEntry.label = outputLabel;
        }

        // 音频格式转换
        outputLabel = "[a" + clipEntry.index + "_aformat]";
        filter.append(clipEntry.label);
        filter.append(" aformat=sample_fmts=s16:channel_layouts=stereo ");
        filter.append(outputLabel);
        filter.append(";");
        clipEntry.label = outputLabel;

        if (clipEntry.clip.getPath() == null) {
            // 使用管道
            outputLabel = "[a" + clipEntry.index + "_afifo]";
            filter.append(clipEntry.label);
            filter.append(" afifo ");
            filter.append(outputLabel);
            filter.append(";");
            clipEntry.label = outputLabel;
        }

        appendFade(filter, clipEntry);

        clipEntry.filter = filter;
    }

    /**
     * A one-clip track uses that clip's last label as its output. With more clips, their final
     * labels feed a concat in group order into [aconcat_trackId].
     */
    private void appendTrackFilters() {
        for (TrackGroup group : trackGroups) {
            for (ClipEntry clip : group.clips) {
                appendClipFilters(clip);
                filterBuilder.append(clip.filter.toString());
                group.filterLabel = clip.label;
            }
            // 多个片段横向合并
            if (group.clips.size() > 1) {
                for (ClipEntry clip : group.clips) {
                    filterBuilder.append(clip.label);
                }
                group.filterLabel = "[aconcat_" + group.trackId + "]";
                filterBuilder.append(" concat=v=0:a=1:n=").append(group.clips.size());
                filterBuilder.append(" ").append(group.filterLabel).append(";");
            }
        }
    }

    /**
     * Tries '\n', '\r', '\\', '\t' and '|' in that order and keeps the first one absent from every
     * path. If all of them occur, it logs the exception and the separator stays '\n'.
     */
    private void chooseLineBreak() {
        for (char ch : new char[]{'\n', '\r', '\\', '\t', '|'}) {
            if (isCharAbsentFromPaths(ch)) {
                lineSeparator = ch;
                return;
            }
        }
        ToastUtils2.logException(new NoValidLineBreakFoundException("NoValidLineBreakFound"));
    }

    /**
     * The order matters: the separator must be fixed before anything is appended, and the inputs
     * fill trackGroups and the labels that the filter steps read.
     */
    public String build() {
        chooseLineBreak();
        appendVideoSave();
        appendInputs();
        if (!silentOnly) {
            appendTrackFilters();
            appendMix();
            appendFilterComplex();
        }
        appendOutputOptions();
        lastCommand = command.toString().replace("\n", " ");
        return command.toString();
    }
}
