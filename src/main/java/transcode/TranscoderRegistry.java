/*
 * Maps pairs of source and target classes to transcoders. register appends entries in order and
 * both lookups walk them first to last, so earlier registrations win in getTranscoder; a request
 * whose source already fits the target is answered by UnitTranscoder, or by the target class
 * alone, before any entry is checked. All three public methods lock the registry instance.
 */
package transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides lookup methods to get a {@link ResourceTranscoder} that can convert a resource class
 * into a transcode class.
 */
public class TranscoderRegistry {
    private final List<TranscoderEntry<?, ?>> entries = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> resourceClass,
                                                                      Class<R> transcodeClass) {
        // No conversion is needed when the resource already is of the requested type.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            // Asking for Bitmap to Object, for example, returns the pass-through transcoder even
            // when matching entries exist.
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }

        for (TranscoderEntry<?, ?> entry : entries) {
            if (entry.matches(resourceClass, transcodeClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        // With no assignable identity and no matching entry this is an error, whereas
        // getTranscodeClasses returns an empty list.
        throw new IllegalArgumentException("No transcoder registered to transcode from "
                + resourceClass + " to " + transcodeClass);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> resourceClass,
                                                                  Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
            return transcodeClasses;
        }

        for (TranscoderEntry<?, ?> entry : entries) {
            // The contains check keeps each result class once when several entries share it.
            if (entry.matches(resourceClass, transcodeClass) && !transcodeClasses.contains(
                    (Class<R>) entry.resultClass)) {
                transcodeClasses.add((Class<R>) entry.resultClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> decodedClass, Class<R> transcodedClass,
                                             ResourceTranscoder<Z, R> transcoder) {
        entries.add(new TranscoderEntry<>(decodedClass, transcodedClass, transcoder));
    }

    private static final class TranscoderEntry<Z, R> {

        @SuppressWarnings("unchecked")
        final Class<R> resultClass;
        final ResourceTranscoder<Z, R> transcoder;
        final Class<Z> sourceClass;

        TranscoderEntry(Class<Z> sourceClass, Class<R> resultClass,
                        ResourceTranscoder<Z, R> transcoder) {
            this.sourceClass = sourceClass;
            this.resultClass = resultClass;
            this.transcoder = transcoder;
        }

        public boolean matches(Class<?> resourceClass, Class<?> transcodeClass) {
            // Both tests widen: an entry Bitmap to BitmapDrawable matches a request for Bitmap to
            // Drawable, since Drawable is assignable from BitmapDrawable, but an entry Bitmap to
            // Drawable does not match a request for BitmapDrawable.
            return sourceClass.isAssignableFrom(resourceClass) && transcodeClass
                    .isAssignableFrom(resultClass);
        }
    }
}
