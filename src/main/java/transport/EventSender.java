/*
 * Queues an event for background delivery: it derives a job context from the transport's context
 * and hands that context to the runtime's work scheduler.
 */
package transport;

public final class EventSender {

  private static TransportContext getTransportContext(e8.f_2<?> transport) {
    if (transport instanceof EncodedTransport) {
      EncodedTransport impl = (EncodedTransport) transport;
      return impl.getTransportContext();
    }

    // Only EncodedTransport exposes its context, so any other implementation is rejected.
    throw new IllegalArgumentException("Expected instance of TransportImpl.");
  }

  public static void enqueueEvent(e8.f_2<?> transport, e8.d_2 event) {
    // Get the TransportContext.
    TransportContext transportContext = getTransportContext(transport);

    TransportContext jobContext = transportContext.createJob(event);

    TransportRuntime.getInstance().getWorkScheduler().schedule(jobContext, 1);
  }

  private EventSender() {}
}
