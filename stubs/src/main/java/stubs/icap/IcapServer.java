// Stand-in for an ICAP antivirus scan server (RFC 3507), as the messenger's ICAP client
// (messenger.filter.antivirus.icap, used by messenger.filter.VirusCheckFilter) talks to it:
// OPTIONS, RESPMOD, REQMOD and FILEMOD on the services SYMCScanResp-AV and AVSCAN. It scans what it
// is sent for the EICAR test string and answers clean (200/204) or infected (403, or 201 with the
// content replaced when the action deletes), with the X-Violations-Found lines the client reads.
package stubs.icap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IcapServer implements Closeable {

	/** The EICAR anti-virus test string. */
	static final byte[] EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"
			.getBytes(StandardCharsets.US_ASCII);
	static final String EICAR_NAME = "EICAR Test String";
	static final String EICAR_ID = "1";

	private final ServerSocket serverSocket;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Definition date (the day the signature set was loaded, i.e. start) and revision. */
	private final String definitionInfo;
	private final String isTag;

	public IcapServer(final int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		definitionInfo = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE) + ".001";
		isTag = "\"SIG-" + definitionInfo + "\"";
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public IcapServer start() {
		executor.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					final Socket socket = serverSocket.accept();
					executor.execute(() -> serve(socket));
				} catch (IOException e) {
					// closed
				}
			}
		});
		return this;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		executor.shutdownNow();
	}

	private void serve(final Socket socket) {
		try (socket) {
			final InputStream in = new BufferedInputStream(socket.getInputStream());
			final OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				// bytes left between requests (e.g. an empty chunk sent twice) are skipped
				if (!line.contains(" ICAP/")) {
					continue;
				}
				final String[] requestLine = line.split(" ");
				final Map<String, String> headers = readHeaders(in);
				final boolean keep = handle(requestLine[0], requestLine[1], headers, in, out);
				out.flush();
				if (!keep || "close".equalsIgnoreCase(headers.get("connection"))) {
					break;
				}
			}
		} catch (SocketException e) {
			// client went away
		} catch (IOException e) {
			System.err.println("ICAP stand-in: " + e);
		}
	}

	/** @return false when the connection is to be closed after the answer */
	private boolean handle(final String method, final String uri, final Map<String, String> headers,
			final InputStream in, final OutputStream out) throws IOException {
		final String service = uri.replaceFirst("^icap://[^/]*/", "").replaceFirst("\\?.*", "");
		if (!service.equals("SYMCScanResp-AV") && !service.equals("AVSCAN")) {
			skipEncapsulated(headers, in);
			out.write(head("404 ICAP Service not found").append("Encapsulated: null-body=0\r\n\r\n").toString()
					.getBytes(StandardCharsets.ISO_8859_1));
			return true;
		}
		final String action = uri.contains("action=") ? uri.substring(uri.indexOf("action=") + 7) : "SCAN";
		switch (method) {
		case "OPTIONS":
			skipEncapsulated(headers, in);
			out.write(head("200 OK").append("Methods: RESPMOD, REQMOD\r\n").append("Allow: 204\r\n")
					.append("Preview: 1024\r\nTransfer-Preview: *\r\nOptions-TTL: 3600\r\n")
					.append("Max-Connections: 100\r\nEncapsulated: null-body=0\r\n\r\n").toString()
					.getBytes(StandardCharsets.ISO_8859_1));
			return true;
		case "RESPMOD":
		case "REQMOD":
			modify(method.equals("RESPMOD"), action, headers, in, out);
			return true;
		case "FILEMOD":
			final String filePath = headers.get("x-filepath");
			final byte[] content = filePath == null ? null : Files.readAllBytes(Path.of(filePath.trim()));
			final StringBuilder answer;
			if (content == null) {
				answer = head("400 Bad Request");
			} else if (indexOf(content, EICAR) >= 0) {
				answer = infectedHead(action, Path.of(filePath.trim()).getFileName().toString());
			} else {
				answer = head("200 OK");
			}
			out.write(answer.append("Encapsulated: null-body=0\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			return false;
		default:
			skipEncapsulated(headers, in);
			out.write(head("501 Method Not Implemented").append("Encapsulated: null-body=0\r\n\r\n").toString()
					.getBytes(StandardCharsets.ISO_8859_1));
			return true;
		}
	}

	private void modify(final boolean respmod, final String action, final Map<String, String> headers,
			final InputStream in, final OutputStream out) throws IOException {
		final Map<String, Integer> parts = parseEncapsulated(headers.get("encapsulated"));
		final int bodyOffset = bodyOffset(parts);
		final byte[] httpHeaders = in.readNBytes(bodyOffset);
		final String bodyName = respmod ? "res-body" : "req-body";
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (parts.containsKey(bodyName)) {
			final boolean preview = headers.containsKey("preview");
			final boolean ieof = readChunks(in, body);
			if (preview && !ieof) {
				out.write("ICAP/1.0 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				readChunks(in, body);
			}
		}
		final String httpText = new String(httpHeaders, StandardCharsets.ISO_8859_1);
		final byte[] content = body.toByteArray();
		final String via = "Via: 1.0 " + InetAddress.getLoopbackAddress().getHostAddress() + " (ICAP stand-in)\r\n";
		final StringBuilder answer;
		final String encapsulatedHttp;
		final byte[] returnedBody;
		// Detection is only a search for the exact EICAR bytes in the body as received, and
		// nothing is unpacked or decoded first. A real antivirus engine applies a whole signature
		// set. Here any other content counts as clean.
		if (indexOf(content, EICAR) >= 0) {
			final String fileName = requestedName(httpText);
			answer = infectedHead(action, fileName);
			final boolean deleted = action.endsWith("DELETE");
			encapsulatedHttp = (deleted ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 403 Forbidden\r\n") + via + "\r\n";
			returnedBody = ((deleted ? "Deleted " : "Blocked ") + fileName + ": infected with " + EICAR_NAME + "\r\n")
					.getBytes(StandardCharsets.ISO_8859_1);
		} else if (content.length == 0 || (headers.getOrDefault("allow", "").contains("204"))) {
			out.write(head("204 No Content").append("Encapsulated: null-body=0\r\n\r\n").toString()
					.getBytes(StandardCharsets.ISO_8859_1));
			return;
		} else {
			answer = head("200 OK");
			// the message goes back unchanged, marked with Via after its status or request line
			final String section = respmod && parts.containsKey("res-hdr")
					? httpText.substring(parts.get("res-hdr"))
					: httpText.substring(0, parts.getOrDefault("res-hdr", httpText.length()));
			final int eol = section.indexOf("\r\n") + 2;
			encapsulatedHttp = section.substring(0, eol) + via + section.substring(eol);
			returnedBody = content;
		}
		answer.append("Encapsulated: ").append(respmod || answer.indexOf("ICAP/1.0 200") < 0 ? "res" : "req")
				.append("-hdr=0, ").append(respmod || answer.indexOf("ICAP/1.0 200") < 0 ? "res" : "req")
				.append("-body=").append(encapsulatedHttp.length()).append("\r\n\r\n").append(encapsulatedHttp)
				.append(Integer.toHexString(returnedBody.length)).append("\r\n");
		out.write(answer.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(returnedBody);
		out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Status and headers of an infection answer, up to (not including) Encapsulated. */
	private StringBuilder infectedHead(final String action, final String fileName) {
		final boolean deleted = action.endsWith("DELETE");
		// dispositions: 0 repaired, 1 not repaired, 2 deleted; the test string cannot be repaired
		final StringBuilder head = head(deleted ? "201 Created" : "403 Forbidden");
		head.append("X-Violations-Found: 1\r\n\t").append(fileName).append("\r\n\t").append(EICAR_NAME)
				.append("\r\n\t").append(EICAR_ID).append("\r\n\t").append(deleted ? "2" : "1").append("\r\n");
		return head;
	}

	private StringBuilder head(final String status) {
		return new StringBuilder("ICAP/1.0 ").append(status).append("\r\n").append("ISTag: ").append(isTag)
				.append("\r\n").append("Date: ")
				.append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n")
				.append("Service: ICAP stand-in antivirus\r\n").append("Service-ID: AV\r\n")
				.append("X-Definition-Info: ").append(definitionInfo).append("\r\n");
	}

	private static String requestedName(final String httpHeaders) {
		// "GET /name HTTP/1.1" of the encapsulated request
		final String[] first = httpHeaders.split("\r\n", 2)[0].split(" ");
		return first.length > 1 ? first[1].substring(first[1].lastIndexOf('/') + 1) : "unknown";
	}

	private static Map<String, Integer> parseEncapsulated(final String value) {
		final Map<String, Integer> parts = new LinkedHashMap<>();
		if (value != null) {
			for (String part : value.split(",")) {
				final String[] nameOffset = part.trim().split("=");
				if (nameOffset.length == 2) {
					parts.put(nameOffset[0].trim(), Integer.parseInt(nameOffset[1].trim()));
				}
			}
		}
		return parts;
	}

	private static int bodyOffset(final Map<String, Integer> parts) {
		for (Map.Entry<String, Integer> part : parts.entrySet()) {
			if (part.getKey().endsWith("-body")) {
				return part.getValue();
			}
		}
		return 0;
	}

	private static void skipEncapsulated(final Map<String, String> headers, final InputStream in) throws IOException {
		final Map<String, Integer> parts = parseEncapsulated(headers.get("encapsulated"));
		in.readNBytes(bodyOffset(parts));
		if (parts.containsKey("req-body") || parts.containsKey("res-body") || parts.containsKey("opt-body")) {
			readChunks(in, OutputStream.nullOutputStream());
		}
	}

	/** Reads a chunked body up to its last chunk; @return whether that chunk said ieof. */
	private static boolean readChunks(final InputStream in, final OutputStream body) throws IOException {
		while (true) {
			final String sizeLine = readLine(in);
			if (sizeLine == null) {
				throw new IOException("body ends before its last chunk");
			}
			if (sizeLine.isEmpty()) {
				continue;
			}
			final int semicolon = sizeLine.indexOf(';');
			final int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
			if (size == 0) {
				String trailer;
				do {
					trailer = readLine(in);
				} while (trailer != null && !trailer.isEmpty());
				return semicolon >= 0 && sizeLine.substring(semicolon + 1).trim().equals("ieof");
			}
			body.write(in.readNBytes(size));
		}
	}

	private static Map<String, String> readHeaders(final InputStream in) throws IOException {
		final Map<String, String> headers = new LinkedHashMap<>();
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			final int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/** @return the line without CRLF, or null at end of stream */
	private static String readLine(final InputStream in) throws IOException {
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	static int indexOf(final byte[] data, final byte[] pattern) {
		outer: for (int i = 0; i + pattern.length <= data.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Usage: IcapServer PORT */
	public static void main(final String[] args) throws IOException {
		final IcapServer server = new IcapServer(Integer.parseInt(args[0])).start();
		System.out.println("ICAP stand-in listening on 127.0.0.1:" + server.getPort());
	}
}
