package app.view;

/**
 * Common contract for the screens a video presenter drives.
 */
public interface BaseView<P> {

    /**
     * Whether the screen is in the foreground and may be driven now.
     */
    boolean isActive();

    /**
     * Whether a fragment of the given class is shown in the screen's activity.
     */
    boolean isFragmentShowing(Class<?> fragmentClass);
}
