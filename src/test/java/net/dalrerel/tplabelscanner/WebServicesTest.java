/*
 * Checks both web lookups. A known postal code gives a place and a known frazionario gives an
 * office, unknown codes give null, and pointing both clients at a loopback port with no listener
 * also gives null rather than an exception.
 */
package net.dalrerel.tplabelscanner;

import net.dalrerel.tplabelscanner.ws.PostOfficeFinder;
import net.dalrerel.tplabelscanner.ws.PostalCodeLookup;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WebServicesTest extends AppTestBase {

    @Test
    public void unknownCodesAndUnreachableServersGiveNothing() throws Exception {
        assertEquals("Milano", PostalCodeLookup.decode("20121", "IT").getPaese());
        assertEquals("MILANO CORDUSIO", PostOfficeFinder.find("55123").getDescrizione());
        assertNull(PostalCodeLookup.decode("99999", "IT"));
        assertNull(PostOfficeFinder.find("99999"));

        final int closedPort;
        // Port 0 lets the system pick a free port. The socket closes at the end of the try, so
        // later connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        final String unreachable = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort;
        // The URL_PROPERTY system properties redirect the clients' base address, so they are set
        // only after the reachable checks above have run.
        System.setProperty(PostalCodeLookup.URL_PROPERTY, unreachable);
        System.setProperty(PostOfficeFinder.URL_PROPERTY, unreachable);
        assertNull(PostalCodeLookup.decode("20121", "IT"));
        assertNull(PostOfficeFinder.find("55123"));
    }
}
