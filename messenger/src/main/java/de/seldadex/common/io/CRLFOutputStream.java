package de.seldadex.common.io;

import java.io.OutputStream;

/**
 * Writes line ends in canonical form: a bare LF or a bare CR becomes CRLF, an existing CRLF stays.
 */
public class CRLFOutputStream extends org.bouncycastle.mail.smime.util.CRLFOutputStream {

	public CRLFOutputStream(final OutputStream out) {
		super(out);
	}
}
