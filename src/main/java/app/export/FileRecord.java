/*
 * Plain data holder that pairs a byte array with its size, name and timestamp. toString prints the
 * name, size and timestamp but not the bytes.
 */
package app.export;

import strings.StringDecoder;

public class FileRecord {
    public byte[] data;
    public long size;
    public String name;
    public long timestamp;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + this.name + StringDecoder.decode("", "") + this.size + StringDecoder.decode("", "") + this.timestamp + "}";
    }
}
