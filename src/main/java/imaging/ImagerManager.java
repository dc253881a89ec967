/*
 * Keeps one process-wide set of video overlays, each an Imager opened from a file path and stored
 * under that path. Folder, opacity and filter are loaded from private preferences at construction
 * and saved by their setters, while the disabled flag stays in memory. On each frame applyFrame
 * picks a clip by aspect ratio, closes the others, opens the chosen one if needed and renders it
 * at a time counted from its opening; releaseAll closes everything.
 */
package imaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavia.media.Imager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImagerManager {
    private static volatile ImagerManager instance = null;

    private SharedPreferences prefs;
    private Map<String, Imager> imagers;
    private long baseTime = 0;
    private int filter;
    private float opacity;
    private String url;
    private boolean disabled;

    private ImagerManager(Context context) {
        prefs = context.getSharedPreferences("SP_IMAGER", Context.MODE_PRIVATE);

        url = prefs.getString("url", "");
        opacity = prefs.getFloat("opacity", 1.0f);
        filter = prefs.getInt("filter", 0);
        disabled = false;
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; only the first
     * caller's context is used.
     */
    public static ImagerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ImagerManager.class) {
                if (instance == null) {
                    instance = new ImagerManager(context);
                }
            }
        }

        return instance;
    }

    public float getOpacity() {
        return opacity;
    }

    /** Folder of the chosen overlay, holding one clip per aspect ratio; empty when none is chosen. */
    public String getUrl() {
        return url;
    }

    public void openImager(String imagerUrl) {
        if (imagers == null) {
            imagers = new HashMap<>();
        }

        Imager imager = new Imager();
        // Passes the inverse of the disabled flag, so changing that flag affects only clips opened
        // later. A clip already stored under the same path is closed and released when replaced,
        // and a clip that fails to open is released without being stored.
        if (imager.open(imagerUrl, !disabled)) {
            Imager previous = imagers.put(imagerUrl, imager);
            if (previous != null) {
                previous.close();
                previous.release();
            }
        } else {
            imager.release();
        }
    }

    public void releaseAll() {
        if (imagers != null) {
            for (Map.Entry<String, Imager> entry : imagers.entrySet()) {
                Imager imager = entry.getValue();
                if (imager != null) {
                    imager.close();
                    imager.release();
                }
            }

            imagers.clear();
            imagers = null;
        }

        baseTime = 0;
    }

    public void applyFrame(int fullWidth, int fullHeight, int overlayWidth, int overlayHeight, long timeUs) {
        if (url != null && !url.isEmpty()) {
            if (imagers == null) {
                imagers = new HashMap<>();
            }

            String fileName;
            final float ratio = 1.0f * overlayWidth / overlayHeight;
            boolean landscape = false;
            // For example, 1080 by 1920 gives 0.5625 and picks 9_16, 1080 by 1080 picks 1_1, and
            // 1920 by 1080 gives 1.78 and picks 16_9, the only landscape case. A zero height with
            // a positive width gives infinity and also picks 16_9; only a NaN ratio, as for 0 by
            // 0, reaches the last branch.
            if (ratio <= 0.78f) {
                fileName = "9_16";
            } else if (ratio > 0.78f && ratio < 1.39f) {
                fileName = "1_1";
            } else if (ratio >= 1.39f) {
                fileName = "16_9";
                landscape = true;
            } else {
                fileName = "1-1";
            }
            final String imagerFileName = url + "/" + fileName + ".mp4";

            // Evicts every clip except the chosen one, including those opened through openImager,
            // so at most one stays open and a change of ratio or folder closes the old clip.
            Iterator<Map.Entry<String, Imager>> iterator = imagers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Imager> item = iterator.next();
                String fileKey = item.getKey();

                if (!imagerFileName.equals(fileKey)) {
                    Imager imager = item.getValue();
                    if (imager != null) {
                        imager.close();
                        imager.release();
                    }

                    iterator.remove();
                }
            }

            Imager imager = null;
            long currentTime = 0;
            if (imagers.containsKey(imagerFileName)) {
                imager = imagers.get(imagerFileName);

                // -1 means the base time is taken from the first frame after opening
                if (baseTime == -1) {
                    baseTime = timeUs;
                } else if (baseTime > timeUs) {
                    baseTime = 0;
                }
                currentTime = timeUs - baseTime;
            } else {
                imager = new Imager();
                if (imager.open(imagerFileName,!disabled)) {
                    imagers.put(imagerFileName, imager);
                } else {
                    imager.release();
                    imager = null;
                }
                // The opening frame renders at 0 and the next frame becomes the base, so it also
                // renders at 0. A failed open stores nothing, so the next frame tries again.
                baseTime = -1;
            }

            if (imager != null) {
                imager.renderFrame(fullWidth, fullHeight, overlayWidth, overlayHeight, currentTime, opacity, landscape?1:0, filter);
            }
        }
    }
    public void setFilter(int filter) {
        // Preferences are written with apply, which saves in the background; the field takes
        // effect on the next rendered frame.
        prefs.edit().putInt("filter", filter).apply();
        this.filter = filter;
    }

    public void setOpacity(float opacity) {
        prefs.edit().putFloat("opacity", opacity).apply();
        this.opacity = opacity;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setUrl(String url) {
        prefs.edit().putString("url", url).apply();
        this.url = url;
    }
}
