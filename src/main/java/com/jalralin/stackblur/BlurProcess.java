package com.jalralin.stackblur;

import android.graphics.Bitmap;

/**
 * One way of blurring a bitmap; the source bitmap is left as it is.
 */
interface BlurProcess {

    Bitmap blur(Bitmap original, float radius);
}
