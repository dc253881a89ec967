/*
 * Holds one shared encoder, built once from EncoderConfig.CONFIG, and exposes it through the
 * static encode method.
 */
package transport;

public abstract class ObjectEncoder {

  private static final tc.h_2 encoder =
      tc.h_2.a().d(EncoderConfig.CONFIG).c();

  private ObjectEncoder() {}

  public abstract j8.a_2 getEncodingMetadata();

  /** Encodes the object into byte array. */
  public static byte[] encode(Object object) {
    return encoder.c(object);
  }
}
