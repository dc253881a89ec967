/*
 * Gives each player state code a named constant and maps a code back to that name, so a state
 * number can be printed readably.
 */
package com.jalralin.instashot.player;

/**
 * Names of the states the player reports to its clip listener, for logs.
 */
public class PlayerStates {
    public static final int IDLE = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int SEEKING = 3;
    public static final int COMPLETED = 4;
    public static final int ERROR = 5;
    public static final int SAVED = 7;
    public static final int RESTART = 9;

    /**
     * Returns the constant's own name for each of the eight listed codes; any other code falls
     * back to STATE_ followed by the number, so nameOf(12) gives "STATE_12" instead of failing.
     */
    public static String nameOf(int state) {
        switch (state) {
            case IDLE:
                return "IDLE";
            case PLAYING:
                return "PLAYING";
            case PAUSED:
                return "PAUSED";
            case SEEKING:
                return "SEEKING";
            case COMPLETED:
                return "COMPLETED";
            case ERROR:
                return "ERROR";
            case SAVED:
                return "SAVED";
            case RESTART:
                return "RESTART";
            default:
                return "STATE_" + state;
        }
    }
}
