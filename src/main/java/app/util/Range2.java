/*
 * An immutable closed interval over any Comparable type. The constructor rejects null bounds and
 * lower > upper, so every instance has lower ≤ upper, and contains and intersects rely on that.
 */
package app.util;

import strings.StringDecoder;

public final class Range2<T extends Comparable<? super T>> {

    private final T lower;
    private final T upper;

    public Range2(T lower, T upper){
        this.lower = Preconditions.requireNonNullWithMessage(lower,StringDecoder.decode("",""));
        this.upper = Preconditions.requireNonNullWithMessage(upper,StringDecoder.decode("",""));
        if(lower.compareTo(upper) > 0){
            throw new IllegalArgumentException(StringDecoder.decode("",""));
        }
    }

    /**
     * True when other lies entirely inside this range, endpoints included. For example, [2,5]
     * contains [2,3] but not [1,3].
     */
    public boolean contains(Range2<T> other){
        Preconditions.requireNonNullWithMessage(other,StringDecoder.decode("",""));
        boolean lowerInside = other.lower.compareTo(lower) >= 0;
        boolean upperInside = other.upper.compareTo(upper) <= 0;
        return lowerInside && upperInside;
    }

    public T getLower(){
        return this.lower;
    }

    public T getUpper(){
        return this.upper;
    }

    /**
     * Ranges that touch at a single point count as intersecting. With this = [1,3] and range =
     * [3,5]: 5 vs 1 gives a positive result, and 3 vs 3 gives 0 ≤ 0, so the result is true.
     */
    public boolean intersects(Range2<T> range){
        Preconditions.requireNonNullWithMessage(range,StringDecoder.decode("",""));
        int upperToLower = range.upper.compareTo(this.lower);
        int lowerToUpper = range.lower.compareTo(this.upper);
        return upperToLower >= 0 && lowerToUpper <= 0;
    }

    @Override
    public boolean equals(Object object){
        if(object==null){
            return false;
        }
        if(this == object){
            return true;
        }
        if(object instanceof Range2){
            Range2<T> other = (Range2<T>) object;
            // Equality uses equals on the bounds, while contains and intersects use compareTo.
            return this.lower.equals(other.lower) && this.upper.equals(other.upper);
        }
        return false;
    }

    @Override
    public String toString(){
        return String.format(StringDecoder.decode("",""),lower,upper);
    }


}
