package app.util;

public final class NonNullChecks {

	public static <T> T requireNonNull(T obj) {
		// throws NullPointerException when obj is null
		obj.getClass();
		return obj;
	}
}
