/*
 * Picks a decoder for a MIME type by asking ExoPlayer's default codec selector for non-secure,
 * non-tunneling decoders. It logs every candidate and returns the first candidate's name. A failed
 * query or an empty list yields null.
 */
package app.media2;

import app.util.Logger;

import com.jalralin.instashot.player.DefaultCodecSelector;
import com.jalralin.instashot.player.PlayerApi;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.List;
import java.util.Locale;

public class GoogleCodecSelector implements PlayerApi.PathResolver {
    private final DefaultCodecSelector selector = new DefaultCodecSelector();

    private void logCodecInfo(List<MediaCodecInfo> codecs) {
        for (MediaCodecInfo info : codecs) {
            // Each candidate's capabilities are logged at error level before the selection is
            // made.
            Logger.error("GoogleMediaCodecSelector", "name: " + info.name + ", codecMimeType: " + info.codecMimeType + ", mimeType: " + info.mimeType + ", hardwareAccelerated: " + info.hardwareAccelerated + ", vendor: " + info.vendor + ", softwareOnly: " + info.softwareOnly + ", adaptive: " + info.adaptive + ", secure: " + info.secure);
        }
    }

    @Override
    public String resolvePath(String mimeType, int width, int height) {
        List<MediaCodecInfo> decoderInfos = null;
        try {
            // The two false arguments ask for neither a secure decoder nor a tunneling decoder.
            decoderInfos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            // After the exception, decoderInfos stays null, so the call returns null below.
            e.printStackTrace();
        }
        if (decoderInfos == null || decoderInfos.isEmpty()) {
            Logger.error("GoogleMediaCodecSelector", mimeType + " no available codec");
            return null;
        }
        logCodecInfo(decoderInfos);
        // The first entry, in the order the selector returned, is the one used.
        MediaCodecInfo info = decoderInfos.get(0);
        Logger.error("GoogleMediaCodecSelector", String.format(Locale.US, "%s selected codec: %s", mimeType, info.name));
        return info.name;
    }
}
