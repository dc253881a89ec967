package data.buffer;

import n3.k_2;

import u2.v_2;

public class ByteArrayData implements v_2<byte[]> {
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
