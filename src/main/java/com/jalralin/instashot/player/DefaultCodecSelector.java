/*
 * Chooses a decoder name for a MIME type by scanning every codec the platform lists and skipping
 * encoders. For each codec that supports the MIME type (case-insensitive match), it builds a
 * scored candidate and configures it. It returns the name of the highest-scoring candidate. Width
 * and height are only logged. Null means nothing was chosen: the MIME type was empty, no codec
 * matched, or the best score was below 600.
 */
package com.jalralin.instashot.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import strings.StringDecoder;

public class DefaultCodecSelector implements VideoPlayer.CodecSelector {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Shared instance; the class holds no per-call state, so one object serves every caller.
     */
    public static final DefaultCodecSelector INSTANCE = new DefaultCodecSelector();

    @Override
    public String selectDecoder(String mimeType, int width, int height) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        Log.i(TAG, String.format(Locale.US, StringDecoder.decode("", ""), mimeType, width, height));
        ArrayList<DecoderCandidate> candidates = new ArrayList<>();
        int count = MediaCodecList.getCodecCount();

        for (int i = 0; i < count; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            if (supportedTypes == null) {
                continue;
            }
            for (String type : supportedTypes) {
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                Log.d(TAG, String.format(Locale.US, StringDecoder.decode("", ""), type));
                if (type.equalsIgnoreCase(mimeType)) {
                    // The candidate factory may return null, so a matching codec can still be left
                    // out of the list.
                    DecoderCandidate candidate = DecoderCandidate.of(codecInfo, mimeType);
                    if (candidate != null) {
                        candidates.add(candidate);
                        Log.i(TAG, String.format(Locale.US, StringDecoder.decode("", ""), codecInfo.getName(), candidate.score));
                        candidate.configure(mimeType);
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }

        // The comparison is strict, so on a tie the codec listed first wins: scores 700, 700, 650
        // select the first 700.
        DecoderCandidate best = candidates.get(0);
        for (DecoderCandidate candidate : candidates) {
            if (candidate.score > best.score) {
                best = candidate;
            }
        }

        // The threshold applies even to the winner. If the best score is 590, nothing is returned,
        // though matches exist.
        if (best.score < 600) {
            Log.w(TAG, String.format(Locale.US, StringDecoder.decode("", ""), best.codecInfo.getName()));
            return null;
        }

        Log.i(TAG, String.format(Locale.US, StringDecoder.decode("", ""), best.codecInfo.getName(), best.score));
        return best.codecInfo.getName();
    }
}
