/*
 * Lists the two scale modes callers can choose between.
 */
package jp.co.cyberagent.android.gpuimage;

public enum ScaleType {
    CENTER_INSIDE, CENTER_CROP
}
