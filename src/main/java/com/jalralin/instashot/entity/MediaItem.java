/*
 * Plain holder pairing a media Uri with a type, name and ranges array.
 */
package com.jalralin.instashot.entity;

import android.net.Uri;

public class MediaItem {
    public int type;
    public Uri uri;
    public int[] ranges;
    public String name;
}
