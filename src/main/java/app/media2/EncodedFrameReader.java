/*
 * Reads frames in order from the path.h264 data file and its path.h header file. Each header
 * record gives a timestamp, a size, flags and 8 skipped bytes, and the frame bytes go into a
 * reusable buffer. After readFrame returns 0, the getters describe the frame just read.
 */
package app.media2;

import android.util.Log;

import com.jalralin.instashot.videoengine.LogHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EncodedFrameReader {
    private FileInputStream mediaStream;
    private DataInputStream headerStream;
    private byte[] buffer;

    private long timestamp;
    private int frameSize;
    private int flags;

    /**
     * If the header file cannot be opened, the media stream is closed before the exception is
     * rethrown.
     */
    public EncodedFrameReader(String path) throws FileNotFoundException {
        this.mediaStream = new FileInputStream(path + ".h264");
        try {
            this.headerStream = new DataInputStream(new FileInputStream(path + ".h"));
        } catch (FileNotFoundException e) {
            try {
                mediaStream.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }

    public void close() {
        try {
            mediaStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            headerStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer only grows, so it can be longer than the current frame; use getFrameSize for the
     * valid length.
     */
    private void ensureCapacity(int size) {
        if (buffer == null || buffer.length < size) {
            buffer = new byte[size];
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int readNext() {
        return readFrame(false);
    }

    /**
     * Returns 0 on success, 1 when a header read hits end of file, 3 when the media read returns
     * fewer bytes than the frame size, and 4 on other I/O errors. In case 3 the header fields
     * already hold the new values.
     */
    public int readFrame(boolean isLast) {
        int result = 0;
        try {
            timestamp = headerStream.readLong();
            frameSize = headerStream.readInt();
            flags = headerStream.readInt();
            headerStream.skipBytes(8);

            ensureCapacity(frameSize);

            int readed = mediaStream.read(buffer, 0, frameSize);
            if (readed != frameSize) {
                return 3;
            }
            Log.e("", "encodedTimestamp = " + timestamp + ", flags=" + flags);
        } catch (EOFException e) {
            result = 1;
        } catch (IOException e) {
            result = 4;
            LogHelper.info("EncodedFrameFileReader", "IOException:" + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }
}
