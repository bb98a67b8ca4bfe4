/*
 * Maps reserved adapter IDs to the only implementation class allowed to register under them, and
 * checks adapter registrations against that map. validate looks up the adapter's ID. An ID that is
 * not in the map passes without any check. A reserved ID whose registered class differs raises
 * AdapterException naming the expected class.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.adapter.messagemulticast.MessageMulticastAdapter;
import de.seldadex.xmlpipe.adapter.nulladapter.NullAdapter;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;

import java.util.Map;

public final class InternalAdapterIdRegistry {

  private static final Map<String, Class<?>> IMPLEMENTATIONS =
      Map.of(
          "NullAdapter",
          NullAdapter.class,
          "TestAdapter",
          TestAdapter.class,
          "PingAll",
          PingAllThread.class,
          "MessageMulticastAdapter",
          MessageMulticastAdapter.class,
          "AS4CertificateUpdateAdapter",
          AS4CertificateUpdateAdapter.class);

  private InternalAdapterIdRegistry() {
  }

  /**
   * Returns null for any ID that is not reserved. Map.of maps reject null keys, so a null ID
   * throws NullPointerException instead of returning null.
   */
  public static Class<?> getExpectedImplementation(final String adapterId) {
    return IMPLEMENTATIONS.get(adapterId);
  }

  public static void validate(final AdapterInfo adapterInfo) throws AdapterException {
    Class<?> expectedImplementationClass = getExpectedImplementation(adapterInfo.getId());
    if (expectedImplementationClass == null) {
      return;
    }
    Class<?> implementationClass = adapterInfo.getAdapterImplementationClass();
    // A null implementation class also fails this check. For example, ID "PingAll" registered with
    // TestAdapter.class throws, naming PingAllThread.
    if (!expectedImplementationClass.equals(implementationClass)) {
      throw new AdapterException(
          "Adapter ID '"
              + adapterInfo.getId()
              + "' is reserved for "
              + expectedImplementationClass.getName()
              + ".");
    }
  }
}
