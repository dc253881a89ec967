/*
 * Argument and thread checks that either return the checked value or fail. checkMainThread reports
 * its failure through an RxJava Observer instead of throwing.
 */
package app.util;

import android.os.Looper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;
import strings.StringDecoder;

public class Preconditions {
	public static float checkFinite(float value, String message) {
		if (Float.isNaN(value)) {
			throw new IllegalArgumentException(message + StringDecoder.decode("", ""));
		} else if (Float.isInfinite(value)) {
			throw new IllegalArgumentException(message + StringDecoder.decode("", ""));
		}
		return value;
	}

	public static boolean checkMainThread(Observer<?> observer) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The observer gets an empty disposable before onError because the Observer contract
			// requires onSubscribe to come first. Returning false tells the caller not to go on
			// with the subscription.
			observer.onSubscribe(Disposables.empty());
			observer.onError(new IllegalStateException(StringDecoder.decode("", "") + Thread.currentThread().getName()));
			return false;
		}

		return true;
	}

	public static <T> T requireNonNull(T reference) {
		// throws NullPointerException without a message when reference is null
		reference.getClass();
		return reference;
	}

	@SuppressWarnings("ConstantConditions")
	public static <T> T requireNonNullWithMessage(T reference, Object errorMessage) {
		if (reference == null) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}
}
