/*
 * Transport bound to one context, name, encoding and transformer. Each call to a packs the given
 * payload together with these into a SendRequest and passes it, with the callback, to the
 * scheduler. EventSender reads its context through getTransportContext.
 */
package transport;

final class EncodedTransport<T> implements e8.f_2<T> {

  private final TransportContext transportContext;
  private final String transportName;
  private final e8.b_2 encoding;
  private final e8.e_2<T, byte[]> transformer;
  private final Scheduler scheduler;

  EncodedTransport(
      TransportContext transportContext,
      String transportName,
      e8.b_2 encoding,
      e8.e_2<T, byte[]> transformer,
      Scheduler scheduler) {
    this.transportContext = transportContext;
    this.transportName = transportName;
    this.encoding = encoding;
    this.transformer = transformer;
    this.scheduler = scheduler;
  }

  @Override
  public void a(e8.c_2<T> priorityTask, e8.h_2 callback) {
    // A new request is built on each call, and only the payload changes between sends.
    scheduler.schedule(
        SendRequest.builder()
            .setContext(transportContext)
            .setPayload(priorityTask)
            .setName(transportName)
            .setTransformer(transformer)
            .setEncoding(encoding)
            .build(),
        callback);
  }

  TransportContext getTransportContext() {
    return transportContext;
  }
}
