/*
 * Builds an empty SOAP envelope tree once per instance. The constructor puts a Messaging element
 * with mustUnderstand set into the header, then attaches the header and an empty body to the
 * envelope. Signals added later land in that same Messaging. The getters hand out these live
 * objects, so edits to them show up in the envelope.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.jaxb.as4.Body;
import de.seldadex.xmlpipe.jaxb.as4.Envelope;
import de.seldadex.xmlpipe.jaxb.as4.Header;
import de.seldadex.xmlpipe.jaxb.as4.Messaging;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;

public class AS4MessageHelper
{
	private static final ObjectFactory OBJ_FAC = new ObjectFactory();
	private final Envelope _envelope = OBJ_FAC.createEnvelope();
	private final Header _header = OBJ_FAC.createHeader();
	private final Body _body = OBJ_FAC.createBody();
	private final Messaging _messaging = OBJ_FAC.createMessaging();
	
	public AS4MessageHelper()
	{
		_header.getAny().add(_messaging);
		_envelope.setHeader(_header);
		_envelope.setBody(_body);
		_messaging.setMustUnderstand(true);
	}
	
	public void addSignal( SignalMessage signalMessage )
	{
		// Null signals are skipped, so callers may pass an optional signal directly.
		if (null != signalMessage)
			_messaging.getSignalMessage().add(signalMessage);
	}

	public Envelope getEnvelope()
	{
		return _envelope;
	}

	public Header getHeader()
	{
		return _header;
	}

	public Body getBody()
	{
		return _body;
	}

	public Messaging getMessaging()
	{
		return _messaging;
	}
}
