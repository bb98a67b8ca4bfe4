/*
 * Sends the getIpAdresses command and collects the reply body as a list of strings, one entry per
 * line. handleResponse fills the list, and getIpAddresses returns that same list, so the list has
 * entries only after a reply has been handled.
 */
package de.seldadex.xmlpipe.config.listener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class GetIpAdresses extends ListenerCommand {
	private final ArrayList<String> _ips;

	public GetIpAdresses() {
		super(null);
		_command = "getIpAdresses";
		_ips = new ArrayList<String>();
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		int ipCount = Integer.parseInt(response.getHeaders().get("X-Callalor-SecureListener-IPCount"));
		// The body is read only when the count header is above zero, and the number of lines read
		// is not compared with that count. If the header is missing, parseInt throws
		// NumberFormatException.
		if (ipCount > 0) {
			LineNumberReader lnr = null;
			try {
				lnr = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(response.getContent())));
				String line = null;
				while ((line = lnr.readLine()) != null) {
					_ips.add(line);
				}
			} catch (IOException e) {
			} finally {
				if (lnr != null)
					try { lnr.close(); } catch (IOException e) {}
			}
		}
	}
	
	public ArrayList<String> getIpAddresses() {
		return _ips;
	}

}
