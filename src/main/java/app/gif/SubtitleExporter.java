/*
 * Builds one text document describing a project's audioClips, with every line ending in a
 * separator chosen to appear in no clip text. generate runs fixed steps: choose the separator,
 * write the opening line, then write per-clip lines while grouping clips by track. When some clip
 * shows text, it formats each entry into a chain of labeled steps in a second builder, adds a
 * summary and moves that builder into the output. Project settings are written last. The steps
 * share the builders, the groups list and the title, header, noText and summaryDone fields, so
 * each relies on those before it.
 */
package app.gif;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.utils.NoValidLineBreakFoundException;

import app.report.CrashReporter;

import strings.StringDecoder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SubtitleExporter {
    /**
     * Holds the last generated text with '\n' characters turned into spaces; it is static, so it
     * is shared by all instances and overwritten by each generate.
     */
    private static String lastText = "";
    private String header;
    /**
     * Ends every appended line; chooseLineBreak may replace it before anything is written.
     */
    private char newline = '\n';
    private StringBuilder output = new StringBuilder();
    /**
     * Collects entry lines and group labels during formatGroups and appendSummary; appendCues
     * moves them into output.
     */
    private StringBuilder cues = new StringBuilder();
    /**
     * One group per track index, in the order tracks first appear among audioClips.
     */
    private List<LineGroup> groups = new ArrayList();
    private VideoProject project;
    /**
     * Set by appendSummary; appendHeader then leaves out its duration lines.
     */
    private boolean summaryDone;
    private String title;
    private boolean noText;
    private DecimalFormat formatter;

    public SubtitleExporter(VideoProject videoProject) {
        this.project = videoProject;
        // English symbols with '.' as decimal separator make number output independent of the
        // device locale.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator((char) 0);
        this.formatter = new DecimalFormat(StringDecoder.decode("", ""), decimalFormatSymbols);
    }

    /**
     * Clips of one track: groupId is the track index, and text ends up as the label that stands
     * for the whole group in the summary.
     */
    class LineGroup {
        List<LineEntry> entries = new ArrayList();
        int groupId;
        String text;
    }

    /**
     * label holds the latest label in the entry's chain; each formatting step appends text
     * referring to it and then replaces it. index is the clip's position in audioClips.
     */
    private class LineEntry {
        VideoClip clip;
        StringBuilder line;
        String label;
        int index;
    }

    // Sets the header only when there is no visible text or some clip has no text
    private void initHeader() {
        String first;
        String second;
        this.noText = isTextEmpty();
        if (this.noText) {
            first = "";
            second = "";
        } else {
            // With visible text, the loop returns once it runs out of clips, leaving header unset;
            // it falls through only at the first clip whose text is null.
            Iterator<VideoClip> it = this.project.audioClips.iterator();
            do {
                if (!it.hasNext()) {
                    return;
                }
            } while (it.next().getText() != null);
            first = "";
            second = "";
        }
        this.header = StringDecoder.decode(first, second);
    }

    /**
     * Adds a step only for clips that are visible or enabled and have a positive duration or
     * offset; otherwise neither sb nor the label changes. The new label is built from the clip's
     * track and clip indices.
     */
    private void appendEntry(StringBuilder sb, LineEntry lineEntry) {
        VideoClip videoClip = lineEntry.clip;
        StringBuilder labelBuilder = new StringBuilder();
        labelBuilder.append(StringDecoder.decode("", ""));
        labelBuilder.append(videoClip.getTrackIndex());
        labelBuilder.append(StringDecoder.decode("", ""));
        labelBuilder.append(videoClip.getClipIndex());
        labelBuilder.append(StringDecoder.decode("", ""));
        String label = labelBuilder.toString();
        if (videoClip.isVisible() || videoClip.isEnabled()) {
            if (videoClip.getDuration() > 0 || videoClip.getOffset() > 0) {
                sb.append(lineEntry.label);
                if (videoClip.getOffset() > 0) {
                    sb.append(StringDecoder.decode("", ""));
                    // Times are divided by 1000 as a long first, so the remainder is dropped
                    // before the float division: 2,345,678 becomes 2345 and then 2.345.
                    sb.append(this.formatter.format((videoClip.getDisplayTime() - videoClip.getOffset()) / 1000L / 1000.0f));
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(this.formatter.format(videoClip.getOffset() / 1000L / 1000.0f));
                }
                if (videoClip.getDuration() > 0) {
                    // When both offset and duration are positive, a separator goes between the two
                    // parts.
                    if (videoClip.getOffset() > 0) {
                        sb.append(StringDecoder.decode("", ""));
                    }
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(0);
                    sb.append(StringDecoder.decode("", ""));
                    sb.append(this.formatter.format(videoClip.getDuration() / 1000L / 1000.0f));
                }
                sb.append(" ");
                sb.append(label);
                sb.append(StringDecoder.decode("", ""));
                lineEntry.label = label;
            }
        }
    }

    /**
     * Linear search by track index; a missing group is created and appended, so each track gets
     * exactly one group and groups keep first-appearance order.
     */
    private LineGroup findGroup(int groupId) {
        for (LineGroup lineGroup : this.groups) {
            if (lineGroup.groupId == groupId) {
                return lineGroup;
            }
        }
        LineGroup newGroup = new LineGroup();
        newGroup.groupId = groupId;
        this.groups.add(newGroup);
        return newGroup;
    }

    // True when no clip text contains the character
    private boolean canUseSeparator(char c) {
        for (VideoClip videoClip : this.project.audioClips) {
            // Clips with null text are skipped, so an empty clip list or all-null texts accept any
            // character.
            if (videoClip.getText() == null || videoClip.getText().indexOf(c) == -1) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Text counts as visible only when it is non-null and opacity is at least 0.01; text at
     * opacity 0.005 is treated as empty. Returns true for no clips.
     */
    private boolean isTextEmpty() {
        for (VideoClip videoClip : this.project.audioClips) {
            if (videoClip.getText() != null && videoClip.getOpacity() >= 0.01f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Relies on formatGroups having set each group's text. It appends those texts, then a summary
     * with the group count twice and totalDuration divided by 1,000,000, and makes its label the
     * title used by appendHeader.
     */
    private void appendSummary() {
        this.summaryDone = true;
        for (LineGroup lineGroup : this.groups) {
            this.cues.append(lineGroup.text);
        }
        String summaryLabel = StringDecoder.decode("", "");
        // This is a float division, so a totalDuration of 5,000,500 gives 5.0005 here.
        this.cues.append(StringDecoder.decode("", "")).append(this.groups.size()).append(StringDecoder.decode("", "")).append(this.formatter.format(this.project.totalDuration / 1E06f)).append(StringDecoder.decode("", "")).append(this.groups.size()).append(" ").append(summaryLabel).append(StringDecoder.decode("", ""));
        this.title = summaryLabel;
    }

    private void appendCues() {
        if (this.cues.length() > 0) {
            // Only one trailing ';' is removed before the cues go into output.
            if (this.cues.charAt(this.cues.length() - 1) == ';') {
                this.cues.deleteCharAt(this.cues.length() - 1);
            }
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
            this.output.append(this.cues).append(this.newline);
        }
    }

    /**
     * styleNumber starts at 1 when a header exists and counts only clips with text, while
     * entryIndex counts every clip. Example: with a header and clips [text, null, text], the texts
     * get style numbers 1 and 2 and the entries get indices 0, 1, 2.
     */
    private void buildEntries() {
        initHeader();
        int entryIndex = 0;
        int styleNumber = this.header != null ? 1 : 0;
        if (styleNumber != 0) {
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
        }
        // Without visible text no groups or entries are made, and the header becomes the title.
        if (this.noText) {
            this.title = this.header;
        } else {
            for (VideoClip videoClip : this.project.audioClips) {
                LineGroup group = findGroup(videoClip.getTrackIndex());
                LineEntry lineEntry = new LineEntry();
                lineEntry.clip = videoClip;
                lineEntry.index = entryIndex;
                group.entries.add(lineEntry);
                // A clip without text starts its label chain from the header.
                if (videoClip.getText() == null) {
                    lineEntry.label = this.header;
                } else {
                    // Extra duration uses float division, so 1,500,000 is written as 1.5.
                    if (videoClip.getExtraDuration() > 0) {
                        this.output.append(StringDecoder.decode("", "")).append(this.newline);
                        this.output.append(StringDecoder.decode("", "")).append(this.newline);
                        this.output.append(StringDecoder.decode("", "")).append(this.newline);
                        this.output.append(this.formatter.format(videoClip.getExtraDuration() / 1E06f)).append(this.newline);
                    }
                    this.output.append(StringDecoder.decode("", "")).append(this.newline);
                    this.output.append(videoClip.getText()).append(this.newline);
                    StringBuilder styleLabel = new StringBuilder().append(StringDecoder.decode("", "")).append(styleNumber);
                    // A style index of -1 leaves the style index out of the label.
                    if (videoClip.getStyleIndex() == -1) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(styleLabel);
                        sb.append(StringDecoder.decode("", ""));
                        lineEntry.label = sb.toString();
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(styleLabel);
                        sb.append(StringDecoder.decode("", ""));
                        sb.append(videoClip.getStyleIndex());
                        sb.append(StringDecoder.decode("", ""));
                        lineEntry.label = sb.toString();
                    }
                    styleNumber++;
                }
                entryIndex++;
            }
        }
    }

    /**
     * Runs after every other step because it needs title and summaryDone; each value follows its
     * own fixed line. The duration uses truncating long division, so 5,000,500 gives 5 here.
     */
    private void appendHeader() {
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(this.title).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(this.project.bitrate).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(this.project.outputHeight).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(2).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        if (!this.summaryDone) {
            this.output.append(StringDecoder.decode("", "")).append(this.newline);
            this.output.append(this.formatter.format(this.project.totalDuration / 1000L / 1000.0f)).append(this.newline);
        }
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
        this.output.append(this.project.backgroundImagePath).append(this.newline);
    }

    /**
     * generate calls this first, so its line opens the output.
     */
    private void appendEnd() {
        this.output.append(StringDecoder.decode("", "")).append(this.newline);
    }

    /**
     * Builds the entry's line as a chain of steps. Each step appends the current label, a value
     * and a new label made from entry.index, then makes that label current. The display-time step
     * and the following one are always added. The opacity step is added only below 1, and the
     * speed step only when speed differs from 1 by more than 0.001 (1.0005 is skipped, 1.01 is
     * not). The no-text step is added only for null text, and appendEntry comes last.
     */
    private void formatEntry(LineEntry lineEntry) {
        StringBuilder sb = new StringBuilder();
        StringBuilder timeLabelBuilder = new StringBuilder();
        timeLabelBuilder.append(StringDecoder.decode("", ""));
        timeLabelBuilder.append(lineEntry.index);
        timeLabelBuilder.append(StringDecoder.decode("", ""));
        String timeLabel = timeLabelBuilder.toString();
        sb.append(lineEntry.label);
        sb.append(StringDecoder.decode("", ""));
        sb.append(this.formatter.format(lineEntry.clip.getDisplayTime() / 1000L / 1000.0f));
        sb.append(timeLabel);
        sb.append(StringDecoder.decode("", ""));
        lineEntry.label = timeLabel;
        if (lineEntry.clip.getOpacity() < 1.0f) {
            StringBuilder opacityLabelBuilder = new StringBuilder();
            opacityLabelBuilder.append(StringDecoder.decode("", ""));
            opacityLabelBuilder.append(lineEntry.index);
            opacityLabelBuilder.append(StringDecoder.decode("", ""));
            String opacityLabel = opacityLabelBuilder.toString();
            sb.append(lineEntry.label);
            sb.append(StringDecoder.decode("", ""));
            sb.append(this.formatter.format((double) lineEntry.clip.getOpacity()));
            sb.append(" ");
            sb.append(opacityLabel);
            sb.append(StringDecoder.decode("", ""));
            lineEntry.label = opacityLabel;
        }
        if (((double) Math.abs(lineEntry.clip.getSpeed() - 1.0f)) > 0.001d) {
            StringBuilder speedLabelBuilder = new StringBuilder();
            speedLabelBuilder.append(StringDecoder.decode("", ""));
            speedLabelBuilder.append(lineEntry.index);
            speedLabelBuilder.append(StringDecoder.decode("", ""));
            String speedLabel = speedLabelBuilder.toString();
            sb.append(lineEntry.label);
            sb.append(StringDecoder.decode("", ""));
            sb.append(this.formatter.format((double) lineEntry.clip.getSpeed()));
            sb.append(" ");
            sb.append(speedLabel);
            sb.append(StringDecoder.decode("", ""));
            lineEntry.label = speedLabel;
        }
        StringBuilder nextLabelBuilder = new StringBuilder();
        nextLabelBuilder.append(StringDecoder.decode("", ""));
        nextLabelBuilder.append(lineEntry.index);
        nextLabelBuilder.append(StringDecoder.decode("", ""));
        String nextLabel = nextLabelBuilder.toString();
        sb.append(lineEntry.label);
        sb.append(StringDecoder.decode("", ""));
        sb.append(nextLabel);
        sb.append(StringDecoder.decode("", ""));
        lineEntry.label = nextLabel;
        if (lineEntry.clip.getText() == null) {
            StringBuilder noTextLabelBuilder = new StringBuilder();
            noTextLabelBuilder.append(StringDecoder.decode("", ""));
            noTextLabelBuilder.append(lineEntry.index);
            noTextLabelBuilder.append(StringDecoder.decode("", ""));
            String noTextLabel = noTextLabelBuilder.toString();
            sb.append(lineEntry.label);
            sb.append(StringDecoder.decode("", ""));
            sb.append(noTextLabel);
            sb.append(StringDecoder.decode("", ""));
            lineEntry.label = noTextLabel;
        }
        appendEntry(sb, lineEntry);
        // line keeps the whole chain; label now holds its final label for formatGroups.
        lineEntry.line = sb;
    }

    /**
     * Example: a track with three clips adds three lines, then the three final labels, the count 3
     * and a group label built from the track index. A track with one clip keeps that clip's final
     * label as group text.
     */
    private void formatGroups() {
        for (LineGroup lineGroup : this.groups) {
            for (LineEntry lineEntry : lineGroup.entries) {
                formatEntry(lineEntry);
                this.cues.append(lineEntry.line.toString());
                lineGroup.text = lineEntry.label;
            }
            if (lineGroup.entries.size() > 1) {
                for (LineEntry entry : lineGroup.entries) {
                    this.cues.append(entry.label);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.decode("", ""));
                sb.append(lineGroup.groupId);
                sb.append(StringDecoder.decode("", ""));
                lineGroup.text = sb.toString();
                this.cues.append(StringDecoder.decode("", "")).append(lineGroup.entries.size());
                this.cues.append(" ").append(lineGroup.text).append(StringDecoder.decode("", ""));
            }
        }
    }

    // Picks the first candidate separator that appears in no clip text
    private void chooseLineBreak() {
        char[] candidates = {};
        for (int i = 0; i < 5; i++) {
            char c = candidates[i];
            if (canUseSeparator(c)) {
                this.newline = c;
                return;
            }
        }
        // When every candidate occurs in some clip text, the failure is reported and the separator
        // keeps its previous value.
        CrashReporter.report(new NoValidLineBreakFoundException(StringDecoder.decode("", "")));
    }

    /**
     * output, cues and groups are never cleared, so a second call on the same instance appends to
     * the first result.
     */
    public String generate() {
        // The separator is chosen before any line is written, so every line uses it.
        chooseLineBreak();
        appendEnd();
        buildEntries();
        if (!this.noText) {
            formatGroups();
            appendSummary();
            appendCues();
        }
        appendHeader();
        // Only literal '\n' characters are replaced, not a different separator chosen by
        // chooseLineBreak.
        lastText = this.output.toString().replace("\n", " ");
        return this.output.toString();
    }
}
