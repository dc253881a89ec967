/*
 * Groups static helpers that take a player, for starting it, attaching an item layer renderer and
 * seeking to a time.
 */
package app.export;

import app.render.ItemLayerRenderer;

public final class PlaybackHelper {

    public static void start(VideoPlayer player) {

    }

    public static void attachListener(VideoPlayer player, ItemLayerRenderer renderer) {


    }

    public static void seekPlayer(VideoPlayer player, long currentTimeUs) {
    }
}
