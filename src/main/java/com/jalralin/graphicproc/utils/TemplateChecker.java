package com.jalralin.graphicproc.utils;

import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

/**
 * Grid templates of the collage layouts. No template drawable ships with the app, so a grid index
 * has no default template drawable and no template id is listed as unsupported for drag-adjusting.
 */
public class TemplateChecker {
    private static final Set<Integer> UNSUPPORTED_TEMPLATES = new HashSet<>();

    public static int getDrawableId(int index) {
        return Resources.ID_NULL;
    }

    public static boolean isUnsupportedTemplate(int drawableId) {
        return UNSUPPORTED_TEMPLATES.contains(drawableId);
    }
}
