/*
 * Compresses width*height palette indices into GIF image data. encodeToStream writes the minimum
 * code size, resets the read position, runs encode and ends with a zero-length block. encode finds
 * strings in an open-addressed hash table keyed by pixel and prefix code. outputCode packs the
 * variable-width codes least significant bit first into length-prefixed packets.
 */
package app.media2;

import java.io.IOException;
import java.io.OutputStream;

// LZW encoder for GIF image data, written out in sub-blocks of at most 254 bytes.
public class LzwEncoder {
    private static final int EOF = -1;
    private static final int HASH_SIZE = 5003;
    private int imgWidth;
    private int imgHeight;
    private byte[] pixels;
    private int initCodeSize;
    private int remaining;
    private int readPos;
    int maxBits = 12;
    /**
     * 12-bit codes give 4096 table entries.
     */
    int maxTableCode = 1 << maxBits;
    int[] hashKeys = new int[HASH_SIZE];
    int[] hashCodes = new int[HASH_SIZE];
    int curAccum = 0;
    int curBits = 0;
    /**
     * masks[n] keeps the low n bits of the accumulator.
     */
    int[] masks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
    int freeEntry = 0;
    boolean clearFlag = false;
    int codeSize;
    int clearCode;
    int endCode;
    int maxCode;
    int hashSize = HASH_SIZE;
    int packetLen;
    int codeSizeParam;
    byte[] packetBuf = new byte[256];

    public LzwEncoder(int width, int height, byte[] pixels, int bits) {
        imgWidth = width;
        imgHeight = height;
        this.pixels = pixels;
        // A depth of 1 bit still writes code size 2.
        initCodeSize = Math.max(2, bits);
    }

    private int nextPixel() {
        if (remaining == 0)
            return EOF;
        remaining--;
        // Bytes are masked so pixel values read as 0..255.
        return pixels[readPos++] & 0xFF;
    }

    final int maskOf(int val) {
        return (1 << val) - 1;
    }

    void addPacketByte(byte data, OutputStream stream) throws IOException {
        packetBuf[packetLen++] = data;
        if (packetLen >= 254)
            flushPacket(stream);
    }

    void emitClearCode(OutputStream stream) throws IOException {
        clearHashTable(hashSize);
        // clearFlag makes outputCode return to the starting code width once the clear code itself
        // has been written.
        freeEntry = clearCode + 2;
        clearFlag = true;
        outputCode(clearCode, stream);
    }

    void clearHashTable(int size) {
        for (int i = 0; i < size; ++i)
            hashKeys[i] = EOF;
    }

    /**
     * initBits is one more than the code size written to the stream. Example: code size 8 gives
     * initBits 9, clear code 256, end code 257, first free code 258 and maxCode 511.
     */
    void encode(int initBits, OutputStream stream) throws IOException {
        codeSizeParam = initBits;
        clearFlag = false;
        codeSize = codeSizeParam;
        maxCode = maskOf(codeSize);
        clearCode = 1 << (codeSizeParam - 1);
        endCode = clearCode + 1;
        freeEntry = clearCode + 2;
        packetLen = 0;
        int ent = nextPixel();
        // Counts the four doublings that take 5003 past 65536, so hshift ends as 4; the slot
        // (c<<4)^ent then stays below 4096, inside the table.
        int hshift = 0;
        for (int fcode = hashSize; fcode < 65536; fcode *= 2)
            ++hshift;
        hshift = 8 - hshift;
        int hSizeReg = hashSize;
        clearHashTable(hSizeReg);
        outputCode(clearCode, stream);
        int c;
        while ((c = nextPixel()) != EOF) {
            // Places the pixel above the 12 bits that hold the prefix code, giving each
            // pixel-and-prefix pair its own key.
            int fcode = (c << maxBits) + ent;
            int i = (c << hshift) ^ ent;
            if (hashKeys[i] == fcode) {
                ent = hashCodes[i];
            } else {
                // If the slot holds another key, probe backward by a fixed step, wrapping around,
                // until the key or an empty slot (-1) is found; a hit extends the current string
                // and moves on.
                if (hashKeys[i] >= 0) {
                    int disp = hSizeReg - i;
                    if (i == 0)
                        disp = 1;
                    boolean found = false;
                    do {
                        if ((i -= disp) < 0)
                            i += hSizeReg;
                        if (hashKeys[i] == fcode) {
                            ent = hashCodes[i];
                            found = true;
                            break;
                        }
                    } while (hashKeys[i] >= 0);
                    if (found)
                        continue;
                }
                // On a miss, emit the prefix, start a new string at c, and record prefix+c in the
                // empty slot found, or reset the table once all 4096 codes are used.
                outputCode(ent, stream);
                ent = c;
                if (freeEntry < maxTableCode) {
                    hashCodes[i] = freeEntry++;
                    hashKeys[i] = fcode;
                } else
                    emitClearCode(stream);
            }
        }
        // The last pending string and the end code finish the data.
        outputCode(ent, stream);
        outputCode(endCode, stream);
    }

    public void encodeToStream(OutputStream stream) throws IOException {
        stream.write(initCodeSize);
        remaining = imgWidth * imgHeight;
        readPos = 0;
        encode(initCodeSize + 1, stream);
        stream.write(0);
    }

    void flushPacket(OutputStream stream) throws IOException {
        if (packetLen > 0) {
            stream.write(packetLen);
            stream.write(packetBuf, 0, packetLen);
            packetLen = 0;
        }
    }

    void outputCode(int code, OutputStream stream) throws IOException {
        // Clears the bits above curBits so the new code can be placed above those still pending.
        curAccum &= masks[curBits];
        if (curBits > 0)
            curAccum |= (code << curBits);
        else
            curAccum = code;
        curBits += codeSize;
        for (; curBits >= 8; curBits -= 8) {
            addPacketByte((byte) (curAccum & 0xFF), stream);
            curAccum >>= 8;
        }

        // Width grows once the next free code no longer fits: at width 9, freeEntry 512 raises it
        // to 10 with maxCode 1023. At 12 bits maxCode becomes 4096, and growth stops until a
        // clear.
        if (freeEntry > maxCode || clearFlag)
            if (clearFlag) {
                maxCode = maskOf(codeSizeParam);
                codeSize = codeSizeParam;
                clearFlag = false;
            } else {
                ++codeSize;
                maxCode = codeSize == maxBits ? maxTableCode : maskOf(codeSize);
            }
        if (code == endCode) {
            // The end code pads out the last partial byte and flushes the open packet.
            while (curBits > 0) {
                addPacketByte((byte) (curAccum & 0xFF), stream);
                curAccum >>= 8;
                curBits -= 8;
            }
            flushPacket(stream);
        }
    }
}
