/*
 * Maps an integer player state to a drawable. State 3 gives the pause icon and states 1, 2 and 4
 * give the play icon. Any other state falls back to the pause icon.
 */
package app.player;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

class PlayIconMapper {
    private final List<IconEntry> icons;

    PlayIconMapper() {
        this.icons = Arrays.asList(
                new IconEntry(3, R.drawable.icon_pause),
                new IconEntry(2, R.drawable.icon_text_play),
                new IconEntry(4, R.drawable.icon_text_play),
                new IconEntry(1, R.drawable.icon_text_play)
        );
    }

    public int iconFor(int state) {
        int res = R.drawable.icon_pause;
        // Every entry is scanned, so if a state were listed twice the last match would win.
        for (IconEntry entry : icons) {
            if (state == entry.state)
                res = entry.iconRes;
        }
        return res;
    }

    static class IconEntry {
        int state;
        int iconRes;

        IconEntry(int state, int iconRes) {
            this.state = state;
            this.iconRes = iconRes;
        }
    }
}
