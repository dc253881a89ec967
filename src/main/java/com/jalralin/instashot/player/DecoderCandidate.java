package com.jalralin.instashot.player;

import android.media.MediaCodecInfo;

/**
 * A decoder able to take a mime type, scored for DefaultCodecSelector: hardware decoders score
 * 1000, the platform's software decoders 500 (under the 600 the selector accepts), and a decoder
 * whose capabilities for the type cannot be read scores 0.
 */
public class DecoderCandidate {
    public final MediaCodecInfo codecInfo;
    public int score;

    private DecoderCandidate(MediaCodecInfo codecInfo, int score) {
        this.codecInfo = codecInfo;
        this.score = score;
    }

    private static boolean isSoftware(String name) {
        String lower = name.toLowerCase(java.util.Locale.US);
        return lower.startsWith("omx.google.") || lower.startsWith("c2.android.") || lower.contains(".sw.");
    }

    public static DecoderCandidate of(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null || codecInfo.isEncoder() || codecInfo.getName() == null) {
            return null;
        }
        return new DecoderCandidate(codecInfo, isSoftware(codecInfo.getName()) ? 500 : 1000);
    }

    /**
     * Checks the decoder's capabilities for the type; one that cannot report them is not used.
     */
    public void configure(String mimeType) {
        try {
            if (codecInfo.getCapabilitiesForType(mimeType) == null) {
                score = 0;
            }
        } catch (IllegalArgumentException e) {
            score = 0;
        }
    }
}
