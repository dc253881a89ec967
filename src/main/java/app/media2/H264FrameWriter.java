/*
 * Stores encoded frames as two files beside basePath: payload bytes concatenated in basePath.h264,
 * and one fixed 24-byte record per frame in basePath.h, written big-endian by DataOutputStream.
 * byteOffset tracks where the next payload starts and, in append mode, continues from the existing
 * data file size. It advances even when payloads are skipped, so records keep the offsets the data
 * file would have had. close releases both streams.
 */
package app.media2;

import android.media.MediaCodec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class H264FrameWriter {
    private FileOutputStream dataStream;
    private DataOutputStream indexStream;
    private long byteOffset;
    private long lastTimestamp = 0;
    private boolean skipPayload;
    private boolean hasWritten;

    public H264FrameWriter(String basePath, boolean append, boolean skipPayload) throws FileNotFoundException {
        File dataFile = new File((new StringBuilder(basePath)).append(".h264").toString());
        File indexFile = new File((new StringBuilder(basePath)).append(".h").toString());
        // File.length returns 0 for a missing file, so a missing index counts as empty.
        long indexLength = indexFile.length();
        boolean hasIndex;
        if (indexLength > 0L)
            hasIndex = true;
        else
            hasIndex = false;
        // When appending, a non-empty index file counts as already written, so codec-config
        // buffers are skipped from the first call onward.
        hasWritten = append && hasIndex;
        this.skipPayload = skipPayload;
        long startOffset;
        if (append)
            startOffset = dataFile.length();
        else
            startOffset = 0L;
        // Records appended later point past the bytes already in the data file.
        byteOffset = startOffset;
        if (!this.skipPayload)
            dataStream = new FileOutputStream(dataFile, append);
        // The index stream is opened even when payloads are skipped.
        indexStream = new DataOutputStream(new FileOutputStream((new StringBuilder(basePath)).append(".h").toString(), append));
    }

    public void close() {
        if (indexStream != null) {
            try {
                indexStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Each index record holds timestamp, length, flags and the offset of the frame in the .h264 file.
    public boolean writeFrame(long timestamp, byte[] data, int offset, int length, int flags) throws IOException {
        // Invalid arguments return false before anything is written.
        if (indexStream == null || data == null)
            return false;
        if (offset < 0 || length <= 0)
            return false;
        // Also rejects ranges that run past the end of the array.
        if (data.length < offset + length)
            return false;
        // Codec-config buffers are recorded only before the first written frame; later ones are
        // reported as written without touching either file.
        if (flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG && hasWritten)
            return true;
        indexStream.writeLong(timestamp);
        indexStream.writeInt(length);
        indexStream.writeInt(flags);
        indexStream.writeLong(byteOffset);
        if (!skipPayload) {
            if (dataStream == null)
                return false;
            dataStream.write(data, offset, length);
        }
        // Example: frames of 100 and 40 bytes written from offset 0 get offsets 0 and 100, and the
        // next frame starts at 140.
        byteOffset += length;
        lastTimestamp = timestamp;
        hasWritten = true;
        return true;
    }
}
