package transcode;

import app.loader.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms one type of resource to {@link Resource} that contains another type.
 *
 * @param <Z> The type of resource that the input {@link Resource} contains.
 * @param <R> The type of resource that the returned {@link Resource} will contain.
 */

public interface ResourceTranscoder<Z, R> {
    /**
     * Transcodes the resource from Z to R, if possible.
     *
     * @param toTranscode The {@link Resource} containing the decoded data to transcode.
     * @param options The options to apply to the transcoder.
     * @return Either a {@link Resource} containing R or `toTranscode` if no transformation
     * was necessary.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
