package event;

/**
 * An operation on the pip clips that VideoPipPresenter.unsupportedAction receives; the presenter
 * calls no member of it.
 */
public interface OpExecutor {
}
