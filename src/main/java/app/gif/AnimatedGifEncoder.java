/*
 * Encodes a sequence of Android bitmaps as an animated GIF written to an OutputStream. start
 * writes the opening bytes. Each addFrame turns a bitmap into blue-green-red bytes and quantizes
 * them into a palette with one index per pixel. It then writes the frame's control block,
 * descriptor, palette and LZW data. finish writes the trailer and clears per-stream state. The
 * first frame also writes the logical screen descriptor and the global palette, and later frames
 * carry a local palette. Size, frame rate and transparency are fields read during every addFrame.
 */
package app.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.media2.ColorQuantizer;
import app.media2.LzwEncoder;

import java.io.IOException;
import java.io.OutputStream;

import strings.StringDecoder;

public class AnimatedGifEncoder {
    /**
     * Frame size in pixels, taken from setSize or else from the first frame; every frame is
     * cropped or padded to it.
     */
    protected int width;
    protected int height;
    protected int transparentIndex;
    protected OutputStream out;
    protected Bitmap image;
    protected byte[] rgbPixels;
    protected byte[] indexedPixels;
    protected int pixelDepth;
    protected byte[] colorTable;
    private int frameCount;
    protected int offsetX = 0;
    protected int offsetY = 0;
    /**
     * -1 means no transparency; otherwise an RGB int whose nearest used palette entry is marked
     * transparent.
     */
    protected int transparentColor = -1;
    protected int repeat = -1;
    protected int disposal = 0;
    protected boolean started = false;
    protected boolean[] usedEntry = new boolean[256];
    protected int paletteBits = 7;
    protected int disposeCode = -1;
    protected boolean closeStream = false;
    protected boolean firstFrame = true;
    protected boolean sizeSet = false;
    protected int samplingFactor = 10;
    private int frameRate = 10;

    /**
     * Pixels come back as packed ARGB ints row by row, so pixel (x, y) sits at y * width + x.
     */
    protected int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    // Little-endian 16-bit value
    protected void writeShort(int i) throws IOException {
        // Example: 300 is written as 44 then 1; bits above 16 are dropped.
        this.out.write(i & 255);
        this.out.write((i >> 8) & 255);
    }

    protected void writeString(String str) throws IOException {
        for (int i = 0; i < str.length(); i++) {
            this.out.write((byte) str.charAt(i));
        }
    }

    protected void writePixels() throws IOException {
        new LzwEncoder(this.width, this.height, this.indexedPixels, this.pixelDepth).encodeToStream(this.out);
    }

    // Writes the color table padded to 256 entries
    protected void writePalette() throws IOException {
        this.out.write(this.colorTable, 0, this.colorTable.length);
        int length = 768 - this.colorTable.length;
        for (int i = 0; i < length; i++) {
            this.out.write(0);
        }
    }

    protected void writeNetscapeExtension() throws IOException {
        this.out.write(33);
        this.out.write(255);
        this.out.write(11);
        writeString(StringDecoder.decode("", ""));
        // Sub-block of 3 bytes: the value 1, then repeat as a 16-bit loop count, then the 0
        // terminator.
        this.out.write(3);
        this.out.write(1);
        writeShort(this.repeat);
        this.out.write(0);
    }

    protected void writeLogicalScreen() throws IOException {
        writeShort(this.width);
        writeShort(this.height);
        // 0xF0 | 7 = 0xF7 sets the global table flag, color resolution 7 and a 256-entry table
        // size; background index and aspect ratio follow as 0.
        this.out.write(this.paletteBits | 240);
        this.out.write(0);
        this.out.write(0);
    }

    protected void writeImageDescriptor() throws IOException {
        this.out.write(44);
        writeShort(this.offsetX);
        writeShort(this.offsetY);
        writeShort(this.width);
        writeShort(this.height);
        // The first frame uses the global palette (packed byte 0); later frames set the local
        // table flag with size 7 and are followed by their own palette.
        if (this.firstFrame) {
            this.out.write(0);
        } else {
            this.out.write(this.paletteBits | 128);
        }
    }

    protected void writeGraphicControl() throws IOException {
        this.out.write(33);
        this.out.write(249);
        this.out.write(4);
        int transparentFlag;
        int disposalMethod;
        if (this.transparentColor == -1) {
            transparentFlag = 0;
            disposalMethod = 0;
        } else {
            disposalMethod = 2;
            transparentFlag = 1;
        }
        // An explicit dispose code overrides the default disposal method
        int packedDisposal = (this.disposeCode >= 0 ? this.disposeCode & 7 : disposalMethod) << 2;
        // Flag in bit 0, disposal in bits 2-4: with a transparent color and disposeCode -1 this is
        // 1 | 2 << 2 = 9.
        this.out.write(transparentFlag | (packedDisposal | 0 | 0));
        // frameCount is incremented only after the delay is written, so the next frame gets the
        // next step of the delay cycle.
        writeShort(getDelay());
        this.out.write(this.transparentIndex);
        this.out.write(0);
        this.frameCount++;
    }

    protected void buildColorTable() {
        int length = this.rgbPixels.length / 3;
        this.indexedPixels = new byte[length];
        // The quantizer receives the blue-green-red bytes, their count and samplingFactor, and
        // returns three-byte palette entries.
        ColorQuantizer neuQuant = new ColorQuantizer(this.rgbPixels, this.rgbPixels.length, this.samplingFactor);
        this.colorTable = neuQuant.quantize();
        // Swap the first and third byte of every palette entry
        int i = 0;
        while (true) {
            byte[] table = this.colorTable;
            if (i >= table.length) {
                break;
            }
            byte temp = table[i];
            table[i] = table[i + 2];
            table[i + 2] = temp;
            // Clearing usedEntry per entry keeps marks from the previous frame out of this frame's
            // transparency search.
            this.usedEntry[i / 3] = false;
            i += 3;
        }
        int offset = 0;
        int pixel = 0;
        while (pixel < length) {
            byte[] pixels = this.rgbPixels;
            int secondOffset = offset + 1;
            int thirdOffset = secondOffset + 1;
            // Bytes go to inxSearch in the same order as to the quantizer; the returned entry
            // becomes the pixel's index and is marked used.
            int index = neuQuant.inxSearch(pixels[offset] & 255, pixels[secondOffset] & 255, pixels[thirdOffset] & 255);
            this.usedEntry[index] = true;
            this.indexedPixels[pixel] = (byte) index;
            pixel++;
            offset = thirdOffset + 1;
        }
        this.rgbPixels = null;
        this.pixelDepth = 8;
        this.paletteBits = 7;
        if (this.transparentColor != -1) {
            this.transparentIndex = findClosestColor(this.transparentColor);
        }
    }

    // Frame delay in hundredths of a second
    protected int getDelay() {
        // Rates that divide 100 use a fixed delay: 10 fps gives 10 and 25 fps gives 4.
        int delay = 100 / this.frameRate;
        if (100 % this.frameRate == 0) {
            return delay;
        }
        if (this.frameRate == 15) {
            // Cycle 7, 7, 6 to average 100 / 15
            if (this.frameCount % 3 != 0 && this.frameCount % 3 != 1) {
                return 6;
            }
            return 7;
        }
        // Vary the delay so that frames average 100 / frameRate
        return (this.frameCount + 1) * 100 / this.frameRate - this.frameCount * 100 / this.frameRate;
    }

    /**
     * Finds the nearest used entry by squared RGB distance, or -1 without a palette; ties keep the
     * lower index, and 0 is returned when no entry is used.
     */
    protected int findClosestColor(int color) {
        if (this.colorTable == null) {
            return -1;
        }
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = (color >> 0) & 255;
        int length = this.colorTable.length;
        int minDistance = 16777216;
        int closest = 0;
        int blueOffset;
        for (int redOffset = 0; redOffset < length; redOffset = blueOffset + 1) {
            int greenOffset = redOffset + 1;
            int dr = red - (this.colorTable[redOffset] & 255);
            blueOffset = greenOffset + 1;
            int dg = green - (this.colorTable[greenOffset] & 255);
            int db = blue - (this.colorTable[blueOffset] & 255);
            int distance = (dr * dr) + (dg * dg) + (db * db);
            // For entry k, blueOffset is 3k + 2, so dividing by 3 gives k. Example: color 0xFF0000
            // against entry (250, 0, 0) has distance 25.
            int index = blueOffset / 3;
            if (this.usedEntry[index] && distance < minDistance) {
                minDistance = distance;
                closest = index;
            }
        }
        return closest;
    }

    /**
     * Returns false without a successful start; otherwise reports whether writing the trailer,
     * flushing and any close succeeded.
     */
    public boolean finish() {
        if (!this.started) {
            return false;
        }
        this.started = false;
        boolean ok = true;
        try {
            // GIF trailer
            this.out.write(59);
            this.out.flush();
            if (this.closeStream) {
                this.out.close();
            }
        } catch (IOException e) {
            ok = false;
        }
        // firstFrame is reset so the next start writes a new screen descriptor and global palette;
        // width, height, sizeSet and frameCount are kept.
        this.transparentIndex = 0;
        this.out = null;
        this.image = null;
        this.rgbPixels = null;
        this.indexedPixels = null;
        this.colorTable = null;
        this.closeStream = false;
        this.firstFrame = true;
        return ok;
    }

    protected void toRgbBytes() {
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        // A frame of another size is drawn unscaled at the top-left of a new RGB_565 bitmap, so
        // larger frames are cropped.
        if (width != this.width || height != this.height) {
            Bitmap scaled = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
            new Canvas(scaled).drawBitmap(this.image, 0.0f, 0.0f, new Paint());
            this.image = scaled;
        }
        int[] pixels = getPixels(this.image);
        this.rgbPixels = new byte[(pixels.length * 3)];
        // Blue first, red last, alpha dropped: 0xFF102030 gives 0x30, 0x20, 0x10.
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int offset = i * 3;
            byte[] bytes = this.rgbPixels;
            int secondOffset = offset + 1;
            bytes[offset] = (byte) ((pixel >> 0) & 255);
            int thirdOffset = secondOffset + 1;
            bytes[secondOffset] = (byte) ((pixel >> 8) & 255);
            bytes[thirdOffset] = (byte) ((pixel >> 16) & 255);
        }
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Each dimension below 1 falls back separately: setSize(0, 100) gives 320 x 100.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (width < 1) {
            this.width = 320;
        }
        if (height < 1) {
            this.height = 240;
        }
        this.sizeSet = true;
    }

    /**
     * started becomes true only if the opening bytes were written, and addFrame and finish do
     * nothing before that.
     */
    public boolean start(OutputStream outputStream) {
        if (outputStream == null) {
            return false;
        }
        boolean ok = true;
        this.closeStream = false;
        this.out = outputStream;
        try {
            writeString(StringDecoder.decode("", ""));
        } catch (IOException e) {
            ok = false;
        }
        this.started = ok;
        return ok;
    }

    public boolean addFrame(Bitmap im) {
        boolean added = false;
        if (im != null && this.started) {
            try {
                if (!this.sizeSet) {
                    setSize(im.getWidth(), im.getHeight());
                }
                this.image = im;
                toRgbBytes();
                buildColorTable();
                // The screen descriptor, global palette and optional loop extension are written
                // once, before the first graphic control block.
                if (this.firstFrame) {
                    writeLogicalScreen();
                    writePalette();
                    if (this.repeat >= 0) {
                        writeNetscapeExtension();
                    }
                }
                writeGraphicControl();
                writeImageDescriptor();
                if (!this.firstFrame) {
                    writePalette();
                }
                writePixels();
                this.firstFrame = false;
                added = true;
            } catch (IOException e) {
            }
        }
        return added;
    }
}
