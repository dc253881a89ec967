package callbacks;

/**
 * Sets up a newly made part of a configuration.
 */
public interface Initializer<T> {

    void initialize(T target);
}
