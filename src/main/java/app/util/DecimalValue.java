package app.util;

import java.math.BigDecimal;

public class DecimalValue {
	private BigDecimal value;

	public DecimalValue(double value) {
		this.value = BigDecimal.valueOf(value);
	}

	public DecimalValue(float value) {
		this.value = BigDecimal.valueOf(value);
	}

	public DecimalValue(long value) {
		this.value = BigDecimal.valueOf(value);
	}

	public DecimalValue(BigDecimal value) {
		this.value = value;
	}

	public long toLong() {
		return value == null ? 0 : value.longValue();
	}

	public DecimalValue multiply(double value) {
		BigDecimal r = BigDecimal.valueOf(value);
		return new DecimalValue(this.value.multiply(r));
	}

	public long longValue() {
		return toLong();
	}

	public long getValue() {
		return toLong();
	}

	/** The time played at the given speed: the value divided by the speed. */
	public DecimalValue withSpeed(double speed) {
		return new DecimalValue(value.divide(BigDecimal.valueOf(speed), 6, java.math.RoundingMode.HALF_UP));
	}

	/** Rounds to the nearest whole multiple of step, halves going up. */
	public DecimalValue roundToMultiple(long step) {
		BigDecimal steps = value.divide(BigDecimal.valueOf(step), 0, java.math.RoundingMode.HALF_UP);
		return new DecimalValue(steps.multiply(BigDecimal.valueOf(step)));
	}
}
