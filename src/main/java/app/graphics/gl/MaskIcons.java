/*
 * Holds four public integer constants under slot names; the class has no other members.
 */
package app.graphics.gl;

public final class MaskIcons {
    public static final int iconResSlot1 = 2131231015;
    public static final int iconResSlot2 = 2131231677;
    public static final int iconResSlot3 = 2131231807;
    public static final int iconResSlot4 = 2131231872;
}
