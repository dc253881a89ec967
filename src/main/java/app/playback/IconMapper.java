/*
 * Maps a player state number to a drawable resource through a fixed lookup table.
 */
package app.playback;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

class IconMapper {
    private final List<IconEntry> entries = Arrays.asList(
            new IconEntry(3, R.drawable.zv),
            new IconEntry(2, R.drawable.a1a),
            new IconEntry(4, R.drawable.a1a),
            new IconEntry(1, R.drawable.a1a)
    );
    /**
     * Every entry is scanned, so the last matching key wins; a state missing from the table, such
     * as 0, falls back to R.drawable.zv.
     */
    public int getIconRes(int state) {
        int iconRes = R.drawable.zv;
        for (IconEntry entry : entries) {
            if (state == entry.key) iconRes = entry.iconRes;
        }
        return iconRes;
    }
    static class IconEntry {
        int key;
        int iconRes;
        IconEntry(int key, int iconRes) {
            this.key = key;
            this.iconRes = iconRes;
        }
    }
}
