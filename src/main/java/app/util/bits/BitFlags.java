/*
 * Tests single bits of an int flag word and derives a pair of sizes from them.
 */
package app.util.bits;

public class BitFlags {

    // Picks two sizes from the flag bits: index 0 from bit 256, index 1 from bits 2 and 8.
    public static int[] getSampleSizes(int flags) {
        int[] sizes = new int[2];

        if (isBit256Set(flags)) {
            sizes[0] = 8;
        } else {
            sizes[0] = 16;
        }

        // Bit 2 takes precedence over bit 8: flags 10 gives {16, 2}, and flags 256 gives {8, 16}.
        if (isBit2Set(flags)) {
            sizes[1] = 2;
        } else if (isBit8Set(flags)) {
            sizes[1] = 8;
        } else {
            sizes[1] = 16;
        }

        return sizes;
    }

    public static boolean isBit2Set(int flags) {
        // Each test masks one bit and is true only when that bit is set, whatever the other bits
        // hold.
        return (flags & (1 << 1)) == (1 << 1);
    }

    public static boolean isBit8Set(int flags) {
        return (flags & (1 << 3)) == (1 << 3);
    }

    public static boolean isBit2048Set(int flags) {
        return (flags & (1 << 11)) == (1 << 11);
    }

    public static boolean isBit4096Set(int flags) {
        return (flags & (1 << 12)) == (1 << 12);
    }

    public static boolean isBit256Set(int flags) {
        return (flags & (1 << 8)) == (1 << 8);
    }
}
