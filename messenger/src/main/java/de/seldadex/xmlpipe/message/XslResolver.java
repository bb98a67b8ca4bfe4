/*
 * Resolves stylesheet imports and includes for a JAXP transformer by loading the requested href
 * from the config resource service under one fixed folder. Each resource is read fully into
 * memory, and a read failure is rethrown as a TransformerException.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.config.ConfigResourceService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Supplies the URIs a transformer asks for from the config resource service, all under one folder.
 */
public class XslResolver implements URIResolver {
    private static final Logger LOG = LogManager.getLogger("Messenger.XslResolver");

    private final ConfigResourceService configResourceService;
    private final String xslFolder;

    public XslResolver(final ConfigResourceService configResourceService, final String xslFolder) {
        this.configResourceService = configResourceService;
        this.xslFolder = xslFolder;
    }

    @Override
    public Source resolve(final String href, final String base) throws TransformerException {
        LOG.trace("href:" + href + " base: " + base);
        // The lookup key is the folder, a "/" and the href; base is only logged.
        // Try-with-resources closes the stream from getValue().
        try (InputStream resourceAsStream = configResourceService.getResource(xslFolder + "/" + href).getValue()) {
            // The bytes are copied first, so the returned source stays readable after the stream
            // closes.
            return new StreamSource(new ByteArrayInputStream(resourceAsStream.readAllBytes()));
        } catch (IOException e) {
            LOG.error("could not resolve XSL resource " + xslFolder + "/" + href + " base:" + base);
            // Wrapping the IOException lets it pass through the declared TransformerException of
            // resolve.
            throw new TransformerException(e);
        }
    }

}
