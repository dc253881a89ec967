/*
 * Supplies the media player that PlaybackSync and its delayed seeks drive.
 */
package app.editor.playback;

import com.jalralin.mvp.presenter.MediaPlayerWrapper;

interface PlayerProvider {

    MediaPlayerWrapper get();
}
