package de.seldadex.xmlpipe.soap;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates outbound {@link SOAPMessage}s as SOAP 1.1 and parses inbound messages with protocol auto-detection.
 */
public class ProtocolAwareMessageFactory extends MessageFactory {

    /**
     * Outbound SOAP envelope prefix, applied to the envelope of every newly created message.
     */
    public static final String SOAP_ENVELOPE_PREFIX = "soapenv";

    private final MessageFactory _soap11Factory;
    private final MessageFactory _dynamicFactory;

    /**
     * Outbound messages are always SOAP 1.1. Parsing uses the dynamic factory, which detects 1.1
     * or 1.2 from the content type. A dynamic factory cannot create empty messages, hence two
     * factories.
     */
    public ProtocolAwareMessageFactory() throws SOAPException {
        _soap11Factory = MessageFactory.newInstance("SOAP 1.1 Protocol");
        _dynamicFactory = MessageFactory.newInstance("Dynamic Protocol");
    }

    @Override
    public SOAPMessage createMessage() throws SOAPException {
        SOAPMessage message = _soap11Factory.createMessage();
        setSoapEnvelopePrefix(message, SOAP_ENVELOPE_PREFIX);
        return message;
    }

    /**
     * Renames the envelope to the given prefix and drops the old prefix declaration, so the envelope (and its header/body
     * children) carry the same prefix throughout.
     */
    private static void setSoapEnvelopePrefix(final SOAPMessage message, final String prefix) throws SOAPException {
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        String oldPrefix = envelope.getPrefix();
        // The envelope already uses the prefix, so nothing is renamed.
        if (prefix.equals(oldPrefix)) {
            return;
        }
        String namespaceUri = envelope.getNamespaceURI();
        envelope.setPrefix(prefix);
        if (envelope.getHeader() != null) {
            envelope.getHeader().setPrefix(prefix);
        }
        if (envelope.getBody() != null) {
            envelope.getBody().setPrefix(prefix);
        }
        // Header and body are renamed before this. No element still uses the old prefix when its
        // declaration is dropped.
        envelope.addNamespaceDeclaration(prefix, namespaceUri);
        // A null or empty old prefix means the default namespace, which has no prefix declaration
        // to remove.
        if (oldPrefix != null && !oldPrefix.isEmpty()) {
            // the new prefix is declared above; drop the stale declaration of the old one
            envelope.removeNamespaceDeclaration(oldPrefix);
        }
    }

    @Override
    public SOAPMessage createMessage(final MimeHeaders headers, final InputStream in) throws IOException, SOAPException {
        return _dynamicFactory.createMessage(headers, in);
    }
}
