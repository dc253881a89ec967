/*
 * Base for parcelable dialog listeners: subclasses override any of the three no-op hooks for
 * positive, negative and cancel, and DialogHelper calls them from its buttons and dismiss
 * listener. Because writeToParcel writes nothing, a subclass's fields survive parceling only if it
 * overrides that method.
 */
package app.util2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import strings.StringDecoder;

public abstract class DialogCallbacks implements Parcelable {

    public static final String KEY_1 = StringDecoder.decode("", "");
    public static final String KEY_2 = StringDecoder.decode("", "");
    public static final String KEY_3 = StringDecoder.decode("", "");
    public static final String KEY_4 = StringDecoder.decode("", "");
    public static final String KEY_5 = StringDecoder.decode("", "");
    public static final String KEY_6 = StringDecoder.decode("", "");
    private static final Bundle EMPTY_BUNDLE = new Bundle();

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public void onPositiveClick() {
    }

    public void onNegativeClick() {
    }

    public void onCancel() {
    }
}
