/*
 * Creates transports that share one context and one scheduler, but only for encodings in the
 * supported set given at construction.
 */
package transport;

import java.util.Set;

final class TransportFactory implements e8.g_2 {

  private final Set<e8.b_2> supportedEncodings;
  private final TransportContext transportContext;
  private final Scheduler scheduler;

  TransportFactory(
      Set<e8.b_2> supportedEncodings,
      TransportContext transportContext,
      Scheduler scheduler) {
    this.supportedEncodings = supportedEncodings;
    this.transportContext = transportContext;
    this.scheduler = scheduler;
  }

  @Override
  public <T> e8.f_2<T> a(
      String transportName,
      Class<T> payloadType,
      e8.b_2 payloadEncoding,
      e8.e_2<T, byte[]> sourceSerializer) {
    // An unsupported encoding throws IllegalArgumentException naming that encoding and the
    // supported set, and no transport is created.
    if (supportedEncodings.contains(payloadEncoding)) {
      // Each call returns a new EncodedTransport; nothing is cached by name.
      return new EncodedTransport<>(
          transportContext, transportName, payloadEncoding, sourceSerializer, scheduler);
    } else {
      throw new IllegalArgumentException(
          String.format(
              "%s is not supported byt this factory. Supported encodings are: %s.",
              payloadEncoding, supportedEncodings));
    }
  }
}
