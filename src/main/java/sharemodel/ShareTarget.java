/*
 * Identifies a receiving activity by package and class, with a label and icon set after creation.
 * ShareDialog passes the more flag on as isMore, and lastShareTime orders targets through
 * compareTo.
 */
package sharemodel;

import android.graphics.drawable.Drawable;

/**
 * An app activity that can receive a share; sorts with the most recently used first.
 */
public class ShareTarget implements Comparable<ShareTarget> {
    private final String packageName;
    private final String className;
    private String label;
    private Drawable icon;
    private long lastShareTime;
    private boolean more;

    public ShareTarget(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getActivityName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLastShareTime(long lastShareTime) {
        this.lastShareTime = lastShareTime;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    @Override
    public int compareTo(ShareTarget other) {
        // Compares in reverse: a target shared at 500 sorts before one at 200, since
        // Long.compare(200, 500) is negative. Times never set stay 0 and sort after positive ones.
        return Long.compare(other.lastShareTime, lastShareTime);
    }
}
