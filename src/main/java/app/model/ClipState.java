/*
 * Plain record of a clip's media type, indices, start time, speed and filter.
 */
package app.model;

import app.crop2.FilterProperty;

public class ClipState {
    public int mediaType;
    public int clipIndex;
    public int trackIndex;
    public long startTime;
    public int speedMode;
    public FilterProperty filter;
}
