/*
 * Plain holder for an image's Uri, int format, dimensions array and MIME type.
 */
package com.jalralin.instashot.entity;

import android.net.Uri;

public class ImageData {
    public Uri uri;
    public int format;
    public int[] dimensions;

    public String mimeType;
}
