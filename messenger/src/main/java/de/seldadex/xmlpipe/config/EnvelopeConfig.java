/*
 * Loads every XML envelope definition in the Envelopes folder through the resource service. Each
 * file is unmarshalled with JAXB into an EnvelopeMapping, then copied into an EnvelopeModel kept
 * in memory. Loading happens once, in the constructor. A file that fails to parse or read is
 * logged and skipped, so the other files still load. Lookups then filter the loaded models by root
 * element, namespace and schema location.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.envelope.EnvelopeMapping;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Envelope configuration. Loading and retrieving of envelopes.
 *
 */
public class EnvelopeConfig implements IEnvelopeConfig {
    /**  Logger.  */
    private static Logger LOG = LogManager.getLogger("Messenger.EnvelopeConfig");

    /**  Package name for JAXB. */
    private static final String ENVELOPE_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.envelope";

    /**  Base folder for envelope resources. */
    private static final String ENVELOPE_FOLDER  = "Envelopes";

    /**  Loaded envelopes. */
    private final List<EnvelopeModel> _envelopes = new ArrayList<>();

    /**  Resource-service to access envelopes. */
    private ConfigResourceService _configResourceService;

    /**
     * Constructor. Loads envelope-resources.
     *
     * @param configResourceService resource-service
     * @throws IOException on problems reading resources
     */
    public EnvelopeConfig(final ConfigResourceService configResourceService) throws IOException {
        this._configResourceService = configResourceService;
        // Must run before any lookup, since the list is filled only here. An IOException from
        // listing the resources leaves the constructor.
        loadEnvelopesToMemory();
        LOG.debug("Found {} envelopes.", _envelopes.size());
    }

    /**
     * Read envelope-resources.
     *
     * @throws IOException on problems loading resources
     */
    private void loadEnvelopesToMemory() throws IOException {
        // Each entry pairs a resource URI with an open stream. The URI is used only in log
        // messages.
        for (Map.Entry<URI, InputStream> entry : _configResourceService.getResources(ENVELOPE_FOLDER + "/*.xml").entrySet()) {
            // A new handler for each file keeps the line, column and message that get logged tied
            // to that file alone.
            XpValidationEventHandler validation = new XpValidationEventHandler();

            // try-with-resources closes the stream whether unmarshalling succeeds or fails.
            try (InputStream envelopeStream = entry.getValue();) {
                // The package name tells JAXB where to find the generated envelope classes.
                JAXBContext jc = JAXBContext.newInstance(ENVELOPE_CONFIG_CLASSES);
                Unmarshaller u = jc.createUnmarshaller();

                u.setEventHandler(validation);

                // The model is added only after a successful unmarshal, so a broken file adds
                // nothing.
                EnvelopeMapping envelopeMapping = (EnvelopeMapping) u.unmarshal(envelopeStream);
                addEnvelope(envelopeMapping);
            } catch (JAXBException jaxb) {
                // When the handler recorded a validation message, the log also gives the position
                // of the XML error.
                if (validation.getMessage() != null) {
                    LOG.error("Could not load envelope file '" + entry.getKey() + "'"
                            + "Reason: XML Error in " + entry.getKey()
                            + " (Line:" + validation.getLine()
                            + " / Column:" + validation.getColumn() + ") "
                            + validation.getMessage(), jaxb);
                } else {
                    LOG.error("Could not load envelope file '" + entry.getKey() + "'", jaxb);
                }
            } catch (IOException e) {
                // The loop continues with the next file after this error.
                LOG.error("Could not load envelope file '" + entry.getKey() + "'", e);
            }
        }
    }

    /**
     * Convert envelope XML-information to envelope object.
     *
     * @param envelopeMapping envelope XML-information
     */
    private void addEnvelope(final EnvelopeMapping envelopeMapping) {
        EnvelopeModel envelopeModel = new EnvelopeModel();

        envelopeModel.setEnvelopeName(envelopeMapping.getName());
        envelopeModel.setRootElement(envelopeMapping.getRootElement());
        // The schema file name is resolved relative to the Envelopes folder. For example,
        // "order.xsd" becomes the relative File Envelopes/order.xsd.
        envelopeModel.setSchemaFile(new File(ENVELOPE_FOLDER, envelopeMapping.getSchemaFile()));
        // A blank or null namespace is ignored by the setter and stays null. The lookup then
        // treats it as matching any namespace.
        envelopeModel.setNamespace(envelopeMapping.getNamespace());
        envelopeModel.setSchemaLocation(envelopeMapping.getSchemaLocation());

        EnvelopeMapping.Mapping mapping = envelopeMapping.getMapping();

        // The XPath type is not stored. Only an exact "Callalor" turns the model's flag on.
        envelopeModel.setXPathType(mapping.getXPathType());
        envelopeModel.setSenderIdXPath(mapping.getSenderIdXPath());
        envelopeModel.setReceiverIdXPath(mapping.getReceiverIdXPath());
        envelopeModel.setMessageIdXPath(mapping.getMessageIdXPath());
        envelopeModel.setMessageTypeXPath(mapping.getMessageTypeXPath());
        envelopeModel.setMessageVersionXPath(mapping.getMessageVersionXPath());
        envelopeModel.setSchemaSetXPath(mapping.getSchemaSetXPath());
        envelopeModel.setPayloadXPath(mapping.getPayloadXPath());
        envelopeModel.setLogInfoXPath(mapping.getLogInfoXPath());

        // The test flag is optional. Without it, the test XPath and test value stay null.
        EnvelopeMapping.Mapping.TestFlag testFlag = mapping.getTestFlag();

        if (testFlag != null) {
            envelopeModel.setTestXPath(testFlag.getXPath());
            envelopeModel.setTestValue(testFlag.getTestValue());
        }

        // Models are kept in the order the resource service returned the files.
        _envelopes.add(envelopeModel);
    }

    /**
     * get envelopes for top-level xml tag.
     *
     * @param rootElement    document top level tag
     * @param namespace      xml tag namespace
     * @param schemaLocation reference to schema file
     * @return list of matching envelopes
     */
    @Override
    public List<EnvelopeModel> getMatchedEnvelopes(final String rootElement, final String namespace, final String schemaLocation) {
        // An envelope matches on an exact, case-sensitive root element. A null namespace or schema
        // location on the model acts as a wildcard. Example: a model ("Order", "urn:x", null)
        // matches ("Order", "urn:x", "any.xsd") but not ("Order", "urn:y", "any.xsd").
        List<EnvelopeModel> result = new ArrayList<>();

        for (EnvelopeModel envelopeModel : _envelopes) {
            if (!envelopeModel.getRootElement().equals(rootElement)) {
                continue;
            }

            if ((envelopeModel.getNamespace() != null) && (!envelopeModel.getNamespace().equals(namespace))) {
                continue;
            }

            // Schema locations are compared ignoring case, unlike the namespace.
            if ((envelopeModel.getSchemaLocation() != null) && (!envelopeModel.getSchemaLocation().equalsIgnoreCase(schemaLocation))) {
                continue;
            }

            result.add(envelopeModel);
        }
        // The list is empty when nothing matches and can hold several envelopes when more than one
        // definition fits.
        return result;
    }

    @Override
    public boolean hasEnvelopeDefinitions() {
        // False when no file was found or every file failed to load.
        return !_envelopes.isEmpty();
    }
}
