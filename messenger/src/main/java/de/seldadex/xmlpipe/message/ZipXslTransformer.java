/*
 * Applies an XSL stylesheet to an XML input and writes the result as UTF-8 text to a caller's
 * output stream. Both public transform methods wrap the output in an auto-flushing UTF-8
 * PrintStream and pass it to a private transform, which closes the input once transformOpenInput
 * returns. createTemplates compiles the stylesheet, loaded through the config resource service,
 * with an XslResolver built from the stylesheet's parent path; if the stylesheet cannot be read, a
 * generic HTML stylesheet is compiled instead. When caching is on, compiled Templates are reused
 * per stylesheet path, guarded by a lock on the cache map. Compile and transform errors are
 * written as text into the output rather than thrown; only IOException reaches the caller.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ZipXslTransformer {

    /** Zwischenspeicher für XSL-Templates, Schlüssel ist der Pfad der XSL-Datei */
    private final HashMap<String, Templates> _cachedTemplates = new HashMap<>();

    /**
     * Checked on every transform call; switching it off keeps existing cache entries, which only
     * clearCache removes.
     */
    private boolean _cachingEnabled;

    private final ConfigResourceService _configResourceService;

    public ZipXslTransformer(final ConfigResourceService configResourceService) {
        this(configResourceService, false);
    }

    public ZipXslTransformer(final ConfigResourceService configResourceService, final boolean enableCaching) {
        _cachingEnabled = enableCaching;
        _configResourceService = configResourceService;
    }

    public boolean isCachingEnabled() {
        return _cachingEnabled;
    }

    public void setCachingEnabled(final boolean cachingEnabled) {
        _cachingEnabled = cachingEnabled;
    }

    /**
     * The XML file is opened as a TrueZIP TFileInputStream, and its bare name is used only in the
     * error text.
     */
    public void transform(final File xml, final File xsl, final OutputStream out) throws IOException {
        transform(new TFileInputStream(xml), xsl, new PrintStream(out, true, StandardCharsets.UTF_8), xml.getName());
    }

    /**
     * The caller's stream is closed once the transformation finishes, including when it fails.
     */
    public void transform(final InputStream inputStream, final String fileName, final File xsl, final OutputStream out) throws IOException {
        transform(inputStream, xsl, new PrintStream(out, true, StandardCharsets.UTF_8), fileName);
    }

    public void clearCache() {
        // Locks the same map monitor as the lookup in transformOpenInput, so clearing cannot
        // interleave with a get-then-put there.
        synchronized (_cachedTemplates) {
            _cachedTemplates.clear();
        }
    }

    private Templates createTemplates(final File xsl) throws TransformerConfigurationException, IOException {
        TransformerFactory tFactory = XmlFactories.createTransformerFactory();
        XslResolver resolver = new XslResolver(_configResourceService, xsl.getParent());
        // JAXP calls the URI resolver for xsl:include, xsl:import and document() references in the
        // stylesheet.
        tFactory.setURIResolver(resolver);

        // Nur ein Fehler beim Laden der XSL-Datei führt zur generischen Ausgabe
        InputStream xslStream;
        try {
            xslStream = _configResourceService.getResource(xsl.getPath()).getValue();
        } catch (IOException e) {
            // The fallback stream is closed after compiling; if the fallback cannot be read
            // either, that IOException propagates to the caller.
            try (InputStream fallbackStream = _configResourceService.getResource("XSL/genericHtmlOutput.xsl").getValue()) {
                return tFactory.newTemplates(new StreamSource(fallbackStream));
            }
        }
        // Closes the stylesheet stream after compiling, whether or not compiling succeeds.
        try (InputStream stream = xslStream) {
            return tFactory.newTemplates(new StreamSource(stream));
        }
    }

    private void transform(final InputStream in, final File xsl, final PrintStream out, String fileName) throws IOException {
        // Input is closed on every path, including the early returns after a stylesheet error.
        try (InputStream input = in) {
            transformOpenInput(input, xsl, out, fileName);
        }
    }

    private void transformOpenInput(final InputStream in, final File xsl, final PrintStream out, String fileName) throws IOException {

        Templates template = null;
        Transformer transformer = null;

        if (_cachingEnabled) {
            // Prüfe auf XSLT-Template-Caching (Key ist der Pfad)
            synchronized (_cachedTemplates) {
                // Lookup and compile happen under one lock, so each path is compiled once, but
                // callers needing different uncached stylesheets wait for each other. A failed
                // compile is not stored, so the next call tries again.
                template = _cachedTemplates.get(xsl.getPath());
                if (template == null) {
                    try {
                        template = createTemplates(xsl);
                        _cachedTemplates.put(xsl.getPath(), template);
                    } catch (TransformerConfigurationException tce) {
                        out.println("Cannot parse xsl: " + xsl);
                        out.println(tce.getMessage());
                        out.flush();
                        return;
                    }
                }
            }
        } else {
            try {
                template = createTemplates(xsl);
            } catch (TransformerConfigurationException tce) {
                out.println("Cannot parse xsl: " + xsl);
                out.println(tce.getMessage());
                out.flush();
                return;
            }
        }

        // Guards against a null result, writing the same error text as a parse failure.
        if (template == null) {
            out.println("Cannot parse xsl: " + xsl);
            out.flush();
            return;
        }

        // Erzeuge einen Transformer
        try {
            // A Templates object may be shared between threads, but a Transformer may not, so each
            // call creates its own.
            transformer = template.newTransformer();
        } catch (TransformerConfigurationException e) {
            out.println("Cannot get transformer");
            out.println(e.getMessage());
            out.flush();
            return;
        }

        try {
            // Für uns nicht interessante DTD's aus dem XML entfernen
            DtdFilterStream xmlStream = new DtdFilterStream(new BufferedInputStream(in));

            StreamSource xmlSource = new StreamSource(xmlStream);

            // Transformiere
            transformer.transform(xmlSource, new StreamResult(out));
        } catch (TransformerException te) {
            // These lines go into the same output stream, after any output the transformer already
            // wrote.
            out.println("Cannot transform ");
            out.println("XSL File: " + xsl);
            out.println(", XML File: " + fileName);
            out.println(te.getMessage());
        } finally {
            out.flush();
        }

    }

}
