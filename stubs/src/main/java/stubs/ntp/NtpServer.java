// Stand-in for the NTP time servers the messenger asks for its reference clock
// (de.seldadex.common.net.ntp.NtpClient, used by messenger.ReferenceDateTask): a UDP server in
// RFC 5905 server mode (mode 4) that answers each client request (mode 3) with this machine's clock.
package stubs.ntp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class NtpServer implements Closeable {

	/** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
	private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;
	private static final int PACKET_SIZE = 48;
	private static final int MODE_CLIENT = 3;
	private static final int MODE_SERVER = 4;

	private final DatagramSocket socket;
	private final Thread thread;

	public NtpServer(final int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		thread = new Thread(this::serve, "ntp-stand-in");
		thread.setDaemon(true);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public NtpServer start() {
		thread.start();
		return this;
	}

	@Override
	public void close() {
		socket.close();
	}

	private void serve() {
		final byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				final DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				final long received = System.currentTimeMillis();
				if (request.getLength() < PACKET_SIZE || (buffer[0] & 0x7) != MODE_CLIENT) {
					continue; // not a client request
				}
				final int version = (buffer[0] >> 3) & 0x7;
				final ByteBuffer answer = ByteBuffer.allocate(PACKET_SIZE);
				// leap indicator 0, the client's version, server mode
				answer.put((byte) ((version << 3) | MODE_SERVER));
				answer.put((byte) 1); // stratum 1: this machine's clock is the primary reference
				answer.put(buffer[2]); // poll as asked
				answer.put((byte) -20); // precision about 1 microsecond (2^-20 s)
				answer.putInt(0); // root delay
				answer.putInt(0); // root dispersion
				answer.put("LOCL".getBytes(java.nio.charset.StandardCharsets.US_ASCII)); // reference id
				answer.putLong(toNtp(received)); // reference timestamp
				answer.put(buffer, 40, 8); // origin = the client's transmit timestamp
				answer.putLong(toNtp(received)); // receive timestamp
				answer.putLong(toNtp(System.currentTimeMillis())); // transmit timestamp
				socket.send(new DatagramPacket(answer.array(), PACKET_SIZE, request.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println("NTP stand-in: " + e);
				}
			}
		}
	}

	/** Java milliseconds as a 64-bit NTP timestamp (32 bits seconds since 1900, 32 bits fraction). */
	static long toNtp(final long millis) {
		final long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
		final long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000L;
		return (seconds << 32) | fraction;
	}

	/** Usage: NtpServer PORT (123 needs privileges; any free port works with the port setting) */
	public static void main(final String[] args) throws IOException, InterruptedException {
		final NtpServer server = new NtpServer(Integer.parseInt(args[0])).start();
		System.out.println("NTP stand-in listening on udp 127.0.0.1:" + server.getPort());
		server.thread.join();
	}
}
