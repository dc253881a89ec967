/*
 * Holds four fixed integer constants with consecutive values, in a final class that has no
 * behavior.
 */
package com.jalralin.instashot.videoengine;

public final class ResourceIdSet {
    public final static int firstResourceId = 2131689474;

    public final static int secondResourceId = 2131689475;

    public final static int thirdResourceId = 2131689476;

    public final static int fourthResourceId = 2131689477;
}
