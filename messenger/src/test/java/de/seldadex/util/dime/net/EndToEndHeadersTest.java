/*
 * Starts a JDK HttpServer on a free loopback port whose response carries an ordinary header,
 * Keep-Alive, and a header named by Connection, then runs HttpHeaders.main and
 * EndToEndHeaders.main on its URL with stdout captured. The first must print all three headers;
 * the second only the end-to-end one. A separate test checks how a Connection value is split into
 * tokens.
 */
package de.seldadex.util.dime.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class EndToEndHeadersTest {

	/**
	 * stdout is restored in finally even if main throws; autoflush makes everything printed reach
	 * the buffer.
	 */
	private static String printedBy(final ThrowingMain main, final String url) throws Exception {
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			main.run(new String[] {url});
		} finally {
			System.setOut(stdout);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Lets a main method that declares checked exceptions be passed as a method reference.
	 */
	private interface ThrowingMain {
		void run(String[] args) throws Exception;
	}

	@Test
	void printsTheHeadersOfAUrlWithAndWithoutHopByHopHeaders() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("X-End", "kept");
			exchange.getResponseHeaders().add("Keep-Alive", "timeout=5");
			exchange.getResponseHeaders().add("Connection", "X-Hop");
			exchange.getResponseHeaders().add("X-Hop", "dropped");
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
			final String all = printedBy(HttpHeaders::main, url);
			// Expected names have only their first letter capitalised, the form in which the JDK
			// server sends header names.
			assertTrue(all.contains("X-end: kept") && all.contains("Keep-alive: timeout=5") && all.contains("X-hop: dropped"), all);

			final String endToEnd = printedBy(EndToEndHeaders::main, url);
			assertTrue(endToEnd.contains("X-end: kept"), endToEnd);
			// Lower-casing makes the check hold whatever casing the output uses.
			assertFalse(endToEnd.toLowerCase().contains("keep-alive"), endToEnd);
			// a header the Connection header names is hop-by-hop too
			assertFalse(endToEnd.toLowerCase().contains("x-hop"), endToEnd);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aConnectionHeaderListsItsTokensWithoutCommas() {
		// The comma and the space after it are both removed.
		assertArrayEquals(new String[] {"close", "X-Hop"}, EndToEndHeaders.parseConnection("close, X-Hop"));
	}
}
