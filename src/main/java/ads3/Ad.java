/*
 * Contract for a loadable ad whose lifetime a cache checks and ends.
 */
package ads3;

public interface Ad {
    boolean isExpired();

    boolean isLoaded();

    void load();

    boolean destroy();
}
