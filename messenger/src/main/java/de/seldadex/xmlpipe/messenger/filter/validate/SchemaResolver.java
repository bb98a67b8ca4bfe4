package de.seldadex.xmlpipe.messenger.filter.validate;

import de.seldadex.xmlpipe.config.ConfigResourceService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Implementation of {@link LSResourceResolver} to handle indirectly {@code import} and {@code include}-references in
 * schemas.
 * It resolves references in imported and included schemas relative to the imported or included schema.
 * <dl>
 *     <dt>Example:</dt>
 *     <dd>
 *     The main schema m.xsd has the import &lt;xs:import schemaLocation="extra/a.xsd" .../&gt;. Schema a.xsd itself
 *     imports &lt;xs:import schemaLocation="b.xsd" .../&gt;. This resolver will resolve that import relative to a.xsd
 *     to extra/b.xsd referring to extra/b.xsd  (relative to m.xsd) in error messages.
 *     </dd>
 * </dl>
 */
class SchemaResolver implements LSResourceResolver {

    private static final Logger LOG = LogManager.getLogger("Messenger.SchemaResolver");

    /**
     * config resource service to resolve hierarchical schema paths.
     */
    private final ConfigResourceService configResourceService;
    /**
     * folder that contains the main schema (m.xsd in the example above).
     * Used as the resource search prefix when no base URI is given.
     */
    private final String schemaFolder;
    /**
     * DOMImplementationLS for creating LSInput objects.
     */
    private final DOMImplementationLS domImplementationLS;

    /**
     * Create a new SchemaResolver instance.
     *
     * @param configResourceService  Config resource service to resolve hierarchical schema paths
     * @param defaultSchemaBasePath  folder of the main schema file. Loading of imports / includes uses this path
     *                               if no base URI is given.
     *
     * @throws ClassNotFoundException if the {@link DOMImplementationLS} cannot be instantiated.
     * @throws InstantiationException if the {@link DOMImplementationLS} cannot be instantiated.
     * @throws IllegalAccessException if the {@link DOMImplementationLS} cannot be instantiated.
     */
    public SchemaResolver(final ConfigResourceService configResourceService, String defaultSchemaBasePath)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        this.configResourceService = configResourceService;
        this.schemaFolder = defaultSchemaBasePath;

        // prepare the DOM implementation for creating LSInput objects that hold the import / include resource.
        domImplementationLS =
                (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
    }

    /**
     * Returns an input for every reference or throws; returns null when no system id is given. A reference with a
     * host is looked up by file name only. The lookup tries the name once and retries with the
     * bare file name after an IOException.
     */
    @Override
    public LSInput resolveResource(final String type, final String namespaceURI, final String publicId,
                                   final String systemId, final String baseURI) {
        // Without a systemId there is nothing to look up; the parser handles the reference itself.
        if (systemId == null) {
            return null;
        }
        try {
            URI schemaURI = new URI(systemId);
            String schemaPath = schemaURI.getPath();
            File schemaFile = new File(schemaPath);
            // Without a host the systemId is kept as written, so "extra/a.xsd" keeps its folder
            // part for the lookup.
            String schemaFileName = systemId;

            if (schemaURI.getHost() != null) {
                // reference with a host (e.g. http/https): only the file name is looked up locally
                schemaFileName = schemaFile.getName();
            }

            // If the lookup fails, the retry drops the folders: "extra/b.xsd" is tried again as
            // "b.xsd" under the same search prefix.
            try {
                return getLsInput(publicId, systemId, baseURI, schemaFileName);
            } catch (IOException e) {
                return getLsInput(publicId, systemId, baseURI, schemaFile.getName());
            }

        } catch (IOException | URISyntaxException e) {
            LOG.error("could not resolve schema {}: {}", systemId, e.toString());
            // The exception is unchecked because resolveResource cannot declare checked
            // exceptions.
            throw new RuntimeException("Resource '" + systemId + "' cannot be resolved. Did not find local file " +
                    e.getMessage());
        }
    }

    /**
     * Read the resource with the given name from the config resource service. The folder of the baseURI is used as
     * the resource search prefix, or {@link #schemaFolder} if no baseURI is given.
     *
     * @param publicId the resource public id
     * @param systemId the resource system id
     * @param baseURI  base_uri
     * @param resource resource path to read
     *
     * @return LSInput for wrapping the read data.
     */
    private LSInput getLsInput(String publicId, String systemId, String baseURI, String resource) throws IOException {
        // Example: baseURI ".../extra/a.xsd" with resource "b.xsd" is looked up as
        // ".../extra/b.xsd". The baseURI must contain a '/', otherwise substring throws
        // StringIndexOutOfBoundsException.
        final LSInput lsInput;
        final Map.Entry<URI, InputStream> resourceAsStream;

        if (baseURI != null) {
            // we just append the resource to the schema path of the baseURI
            String parentPath = baseURI.substring(0, baseURI.lastIndexOf('/'));
            resourceAsStream = configResourceService.getResource(parentPath + "/" + resource);
            LOG.trace("resolved schema {} at {}", resource, resourceAsStream.getKey());
            lsInput = domImplementationLS.createLSInput();
            lsInput.setByteStream(resourceAsStream.getValue());
            lsInput.setPublicId(publicId);
            lsInput.setBaseURI(baseURI);
            // The resolved location becomes the system id, which is what error messages refer to
            // for this schema.
            lsInput.setSystemId(resourceAsStream.getKey().toString());
        } else {
            // we are resolving the root schema (m.xsd in the example above)
            resourceAsStream = configResourceService.getResource(schemaFolder + "/" + resource);
            LOG.trace("resolved schema {} at {}", resource, resourceAsStream.getKey());
            lsInput = domImplementationLS.createLSInput();
            lsInput.setPublicId(publicId);
            lsInput.setBaseURI(baseURI);
            lsInput.setSystemId(resourceAsStream.getKey().toString());
            lsInput.setByteStream(resourceAsStream.getValue());
        }
        return lsInput;
    }
}
