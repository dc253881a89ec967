package extractor;

/**
 * Marker interface for media extractor holders.
 */
public interface Extractable {
}
