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
}
