/*
 * Wraps a byte array as a Glide Resource, rejecting null at construction and reporting the array
 * length as its size; get returns that same array and recycle releases nothing.
 */
package data.buffer;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayData implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayData(byte[] data) {
        this.bytes = Preconditions.checkNotNull(data);
    }

    @Override
    public int getSize() {
        return this.bytes.length;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    @Override
    public void recycle() {
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
