package keys;

import com.bumptech.glide.load.Option;

/**
 * Glide request options the app sets on its own loads.
 */
public final class ExtraKeys {

    /**
     * Marks a load as a thumbnail of a gallery item; it is kept in memory only.
     */
    public static final Option<Boolean> THUMBNAIL = Option.memory("keys.ExtraKeys.THUMBNAIL", Boolean.FALSE);

    private ExtraKeys() {
    }
}
