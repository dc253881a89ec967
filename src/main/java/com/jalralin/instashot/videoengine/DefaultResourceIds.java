/*
 * Holds a single fixed integer constant and no behavior.
 */
package com.jalralin.instashot.videoengine;

public final class DefaultResourceIds {
    public static final int resourceId = 2131100378;
}
