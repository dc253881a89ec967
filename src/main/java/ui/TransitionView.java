package ui;

/**
 * Screen that lets the user pick one transition style for the whole timeline (TransitionPresenter).
 */
public interface TransitionView {
}
