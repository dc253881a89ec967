/*
 * Plain holder for one waveform: its bytes, the source audio path, and the start and end of the
 * span it covers, in microseconds as the field names mark.
 */
package app.settings;

public class WaveformInfo {

    /**
     * 波形数据
     */
    public byte[] data;
    /**
     * 音频文件路径
     */
    public String path;
    /**
     * 当前波形图的开始时间
     */
    public long startTimeUs;
    /**
     * 当前波形图的结束时间
     */
    public long endTimeUs;

    /**
     * Leaves the data bytes out and prints only the path and times.
     */
    @Override
    public String toString() {
        return "WaveformInfo{" +
                ", mPath='" + path +
                ", mStartTimeUs=" + startTimeUs +
                ", mEndTimeUs=" + endTimeUs +
                '}';
    }
}
