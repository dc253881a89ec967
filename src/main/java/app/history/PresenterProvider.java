/*
 * Supplies the MediaPlayerWrapper that history rollback drives.
 */
package app.history;

import com.jalralin.mvp.presenter.MediaPlayerWrapper;

interface PresenterProvider {
    MediaPlayerWrapper get();
}
