package app.gif;

/**
 * What an encoder is started with: a video encoder reads width, height, frame rate and bit rate,
 * an audio encoder channel count, sample rate and bit rate. -1 leaves the bitrate mode, max
 * bitrate and max input size to the codec.
 */
public class EncoderConfig {
    public String mimeType;
    public String outputPath;
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    public int bitrateMode = -1;
    public int maxBitrate = -1;
    public int maxInputSize = -1;
    public int syncFrameInterval;
    public int channelCount;
    public int sampleRate;
}
