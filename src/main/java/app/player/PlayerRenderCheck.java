package app.player;

/**
 * Holds a static boolean check that takes a PlayerControl.
 */
public final class PlayerRenderCheck {

    public static boolean canRender(PlayerControl destroyableComponent) {
        return false;
    }

}
