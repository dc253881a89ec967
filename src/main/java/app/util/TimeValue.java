package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A time (or time factor) computed in decimal, so products such as seconds x 1e6 give exact
 * microseconds instead of double rounding errors.
 */
public class TimeValue {
    private final BigDecimal value;

    public TimeValue(double value) {
        this(BigDecimal.valueOf(value));
    }

    private TimeValue(BigDecimal value) {
        this.value = value;
    }

    public TimeValue multiply(double factor) {
        return new TimeValue(value.multiply(BigDecimal.valueOf(factor)));
    }

    /** The time played at the given speed: the value divided by the speed. */
    public TimeValue withSpeed(double speed) {
        return new TimeValue(value.divide(BigDecimal.valueOf(speed), 6, RoundingMode.HALF_UP));
    }

    /** Rounds to the nearest whole multiple of step, halves going up. */
    public TimeValue roundToMultiple(long step) {
        BigDecimal steps = value.divide(BigDecimal.valueOf(step), 0, RoundingMode.HALF_UP);
        return new TimeValue(steps.multiply(BigDecimal.valueOf(step)));
    }

    public long longValue() {
        return value.longValue();
    }

    public long toLong() {
        return value.longValue();
    }

    public long getValue() {
        return value.longValue();
    }
}
