/*
 * Holds a label, a Uri, an int type code and an int array of sizes.
 */
package com.jalralin.instashot.entity;

import android.net.Uri;

public class ExternalMedia {
    public String label;
    public Uri uri;
    public int type;
    public int[] sizes;
}
