/*
 * Pairs a name with a byte array, read through two getters.
 */
package transport;

public interface NamedBytes {
  String getName();
  byte[] getBytes();
}
