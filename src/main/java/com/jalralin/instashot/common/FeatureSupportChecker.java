/*
 * Answers whether a feature is supported and keeps the answer in a static volatile Boolean, so
 * only a call that finds no cached value computes it.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public class FeatureSupportChecker {
    private static volatile Boolean supported;

    public static boolean isSupported(Context context) {
        if (FeatureSupportChecker.supported == null) {
            try {
                FeatureSupportChecker.supported = Boolean.TRUE;
            } catch (Throwable e) {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }
}
