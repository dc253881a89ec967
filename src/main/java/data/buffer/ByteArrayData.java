package data.buffer;

import n3.k_2;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayData implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayData(byte[] data) {
        this.bytes = k_2.d(data);
    }

    @Override
    public int a() {
        return this.bytes.length;
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    @Override
    public void c() {
    }

    @Override
    public Class<byte[]> e() {
        return byte[].class;
    }
}
