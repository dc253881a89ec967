/*
 * Plain holder pairing a source Uri with a list of CurvePoint values.
 */
package com.jalralin.instashot.entity;

import android.net.Uri;

import com.jalralin.instashot.player.CurvePoint;

import java.util.ArrayList;

public class MediaSourceInfo {
    public Uri uri;
    public ArrayList<CurvePoint> clips;
}
