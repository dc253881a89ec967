/*
 * An abstract Runnable base with no members of its own.
 */
package app.playback;

abstract class PlayerTask implements Runnable {
}
