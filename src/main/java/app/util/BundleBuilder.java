/*
 * Fluent wrapper around a single Bundle: each put method stores into it and returns this, so calls
 * can be chained. getBundle and build both return that same live Bundle, not a copy, so later puts
 * also change a Bundle that was already handed out.
 */
package app.util;

import android.os.Bundle;
import android.os.Parcelable;

import strings.StringDecoder;

@SuppressWarnings("unused")
public final class BundleBuilder {
    private static final String TAG = StringDecoder.decode("", "");

    private final Bundle bundle = new Bundle();

    public static BundleBuilder create(){
        return new BundleBuilder();
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Bundle build() {
        return bundle;
    }

    /**
     * A null argument is skipped. Keys that already exist are overwritten with the argument's
     * values.
     */
    public BundleBuilder putAll(Bundle bundle) {
        if(bundle != null) {
            this.bundle.putAll(bundle);
        }

        return this;
    }

    /**
     * Returns a new Bundle holding the same mappings rather than a BundleBuilder, so callers must
     * cast the result to Bundle.
     */
    @Override
    public Object clone() {
        return new Bundle(bundle);
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);

        return this;
    }

    public BundleBuilder putFloat(String key, float value) {
        bundle.putFloat(key, value);

        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);

        return this;
    }

    public BundleBuilder putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);

        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);

        return this;
    }

    @Override
    public synchronized String toString() {
        return bundle.toString();
    }
}
