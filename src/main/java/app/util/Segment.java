package app.util;

/**
 * An immutable closed range [lower, upper] of comparable values.
 */
public class Segment<T extends Comparable<? super T>> {
    private final T lower;
    private final T upper;

    /**
     * @throws IllegalArgumentException if lower is greater than upper
     */
    public Segment(T lower, T upper) {
        if (lower == null || upper == null) {
            throw new NullPointerException("lower and upper must not be null");
        }
        if (lower.compareTo(upper) > 0) {
            throw new IllegalArgumentException("lower must be less than or equal to upper");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    public T getStart() {
        return lower;
    }

    public T getEnd() {
        return upper;
    }

    public boolean contains(T value) {
        return value.compareTo(lower) >= 0 && value.compareTo(upper) <= 0;
    }

    public boolean contains(Segment<T> range) {
        return range.lower.compareTo(lower) >= 0 && range.upper.compareTo(upper) <= 0;
    }

    public boolean intersects(Segment<T> range) {
        return range.lower.compareTo(upper) <= 0 && range.upper.compareTo(lower) >= 0;
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }
}
