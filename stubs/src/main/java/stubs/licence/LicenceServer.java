// Stand-in for the licence/activation server that de.seldadex.xmlpipe.activation.ActivationControl
// posts its Base64 activation request to (REST /activation/sendActivationRequest and the automatic
// activation download). It reads the request and ALWAYS refuses: it never issues a licence or an
// activation. A request that is no Base64 text is answered 400, every other one 403.
package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class LicenceServer implements Closeable {

	/** The path of the activation listener (the path of ActivationControl's default URI). */
	public static final String PATH = "/webactivation/HttpListener";

	private final HttpServer server;

	public LicenceServer(final int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return the URL to set as callalor.messenger.activation.http */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + PATH;
	}

	public LicenceServer start() {
		server.start();
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().add("Allow", "POST");
				answer(exchange, 405, "Only POST of an activation request is accepted.");
				return;
			}
			final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
			final byte[] request;
			try {
				// the Base64 text may stand between "-----BEGIN ...-----" and "-----END ...-----" lines
				request = Base64.getDecoder().decode(body.replaceAll("(?m)^-----[^\\r\\n]*-----\\s*$", "").replaceAll("\\s", ""));
			} catch (IllegalArgumentException e) {
				answer(exchange, 400, "Activation request refused: the request is not Base64 encoded.");
				return;
			}
			if (request.length == 0) {
				answer(exchange, 400, "Activation request refused: the request is empty.");
				return;
			}
			answer(exchange, 403, "Activation request refused: no licence or activation is issued for this request ("
					+ request.length + " bytes).");
		}
	}

	private static void answer(final HttpExchange exchange, final int status, final String text) throws IOException {
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Usage: LicenceServer PORT */
	public static void main(final String[] args) throws IOException {
		final LicenceServer server = new LicenceServer(Integer.parseInt(args[0])).start();
		System.out.println("Licence server stand-in (always refuses) at " + server.getUrl());
	}
}
