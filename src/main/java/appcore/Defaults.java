/*
 * Exposes DEFAULT, a null EventDispatcher listener constant for shared use.
 */
package appcore;

import app.util4.EventDispatcher;

public final class Defaults {

    public static final EventDispatcher.Listener DEFAULT = null;
}
