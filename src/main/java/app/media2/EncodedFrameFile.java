/*
 * Manages a pair of read-write files, path.h264 for frame bytes and path.h for 24-byte header
 * records. It can return the timestamp of the last record, and it can cut both files back to the
 * last frame whose bytes are fully present.
 */
package app.media2;

import app.util.Logger;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncodedFrameFile {
    private RandomAccessFile mediaFile;
    private RandomAccessFile headerFile;

    /**
     * If the header file cannot be opened, the media file is closed before the exception is
     * rethrown; close skips the null header field.
     */
    public EncodedFrameFile(String path) throws FileNotFoundException {
        this.mediaFile = new RandomAccessFile(path + ".h264", "rw");
        try {
            this.headerFile = new RandomAccessFile(path + ".h", "rw");
        } catch (FileNotFoundException e) {
            close();
            throw e;
        }
    }

    public void close() {
        if (this.mediaFile != null) {
            try {
                this.mediaFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.headerFile != null) {
            try {
                this.headerFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the leading long of the last 24-byte record, or 0 if the header holds less than one
     * record or the read fails. For example, a length of 72 seeks to 48.
     */
    public long readLastTimestamp() {
        long timestamp = 0;
        try {
            if (headerFile.length() >= 24) {
                headerFile.seek(headerFile.length() - 24);
                timestamp = headerFile.readLong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Empty files throw instead of being truncated to zero.
     */
    public void trimIncompleteFrames() throws Exception {
        long mediaFileLength = mediaFile.length();
        long headerFileLength = headerFile.length();
        if (mediaFileLength <= 0) {
            throw new Exception("media file length is 0");
        }

        if (headerFile.length() <= 0) {
            throw new Exception("header file length is 0");
        }

        long newMediaLength = 0;
        long newHeaderLength = 0;

        // Each header record is 24 bytes: timestamp, frame size, then 12 more bytes
        while (newHeaderLength + 24 <= headerFileLength) {
            try {
                headerFile.skipBytes(8);
                int frameSize = headerFile.readInt();
                // Stops at the first record whose frame would run past the media end. Example:
                // 1000 media bytes and sizes 400, 400, 400 keep 800 media bytes and 48 header
                // bytes.
                if ((newMediaLength+frameSize > mediaFileLength)) {
                    break;
                }
                newMediaLength += frameSize;
                headerFile.skipBytes(12);
                newHeaderLength += 24;
            } catch (EOFException e) {
                break;
            }
        }

        Logger.error("EncodedFrameFileChecker", "EncodedFrameFile fileLength=" + newMediaLength + ", " + mediaFileLength);
        // Both files are only ever shortened, never grown.
        if (newMediaLength < mediaFileLength) {
            mediaFile.setLength(newMediaLength);
        }

        Logger.error("EncodedFrameFileChecker", "FrameHeaderFile fileLength=" + newHeaderLength + ", " + headerFile.length());
        if (newHeaderLength < headerFile.length()) {
            headerFile.setLength(newHeaderLength);
        }
    }
}
