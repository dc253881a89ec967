/*
 * Wraps a bitmap in a drawable that counts its users and recycles the bitmap once the count falls
 * to zero after at least one user has registered.
 */
package com.jalralin.instashot.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableBitmapDrawable extends BitmapDrawable {
    private int retainCount;
    private boolean recyclable;
    private int pendingUses;


    private synchronized void recycleIfUnused() {
        // Nothing happens while any user or pending use remains, or before the first
        // setInUse(true).
        if (pendingUses > 0 || retainCount > 0) {
            return;
        }
        if (!recyclable) {
            return;
        }
        if (isBitmapAlive()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapAlive() {
        Bitmap b = getBitmap();
        return b != null && !b.isRecycled();
    }

    // Counts users of the bitmap; once it has been used and no user remains, the bitmap is recycled.
    public void setInUse(boolean b) {
        synchronized (this) {
            if (b) {
                retainCount++;
                recyclable = true;
            } else {
                retainCount--;
            }
        }
        // Runs outside the synchronized block; recycleIfUnused takes the lock again and rechecks
        // the counts.
        recycleIfUnused();
    }
}
