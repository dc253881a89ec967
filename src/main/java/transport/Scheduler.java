/*
 * Accepts a send request and its callback; EncodedTransport calls it once per send.
 */
package transport;

interface Scheduler {
  void schedule(SendRequest request, e8.h_2 cb);
}
