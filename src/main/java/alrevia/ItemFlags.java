/*
 * Holds one flag per attachment kind (four edges, two centre lines and rotation), so a caller can
 * see which snaps are active.
 */
package alrevia;

public class ItemFlags
{
    public boolean leftAttached, topAttached, rightAttached, bottomAttached,
            horizontalCenterAttached, verticalCenterAttached, rotationAttached;

    /**
     * Two instances are equal only when all seven flags match; any object that is not an ItemFlags
     * is unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof ItemFlags)) return false;
        ItemFlags other = (ItemFlags) obj;

        // compare all flags
        return leftAttached == other.leftAttached
                && topAttached == other.topAttached
                && rightAttached == other.rightAttached
                && bottomAttached == other.bottomAttached
                && horizontalCenterAttached == other.horizontalCenterAttached
                && verticalCenterAttached == other.verticalCenterAttached
                && rotationAttached == other.rotationAttached;
    }

}
