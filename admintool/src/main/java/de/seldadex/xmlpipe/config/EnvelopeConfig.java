/*
 * Loads envelope definitions from the XML files under Envelopes when the object is constructed,
 * and answers which definitions match a document's root element, namespace and schema location.
 * Each file found through ConfigResourceService is unmarshalled with JAXB into an EnvelopeMapping,
 * then copied into an EnvelopeModel kept in memory. A file that fails to parse or read is logged
 * and skipped. Config-folder files come before application files, and match results keep that
 * order.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.envelope.EnvelopeMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvelopeConfig implements IEnvelopeConfig {
    private static Logger LOG = LoggerFactory.getLogger("Messenger.EnvelopeConfig");

    private static final String ENVELOPE_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.envelope";
    private static final String ENVELOPE_FOLDER = "Envelopes";

    /**
     * Filled only during construction; envelopes that share a name are all kept.
     */
    private final List<EnvelopeModel> _envelopes = new ArrayList<>();



    private ConfigResourceService _configResourceService;

    public EnvelopeConfig(
                          ConfigResourceService configResourceService) throws IOException {
        _configResourceService = configResourceService;
        loadEnvelopesToMemory();
        LOG.debug("Found {} envelopes.", _envelopes.size());
    }

    private void loadEnvelopesToMemory() throws IOException {
        // Matches .xml files directly inside Envelopes on both loaders, config folder first.
        // getResourcesAsList does not throw, so a failed lookup just leaves fewer files.
        List<URL> envelopes = _configResourceService.getResourcesAsList(ENVELOPE_FOLDER + "/*.xml");
        for (int i = 0; i < envelopes.size(); i++) {
            EnvelopeMapping envelopeMapping = null;
            // A fresh handler is created for each file, so the line, column and message logged on
            // failure belong to this file only.
            XpValidationEventHandler validation = new XpValidationEventHandler();
            try (InputStream envelopeStream = envelopes.get(i).openStream()) {
                // The context is built from the package of envelope mapping classes and is created
                // again for every file.
                JAXBContext jc = JAXBContext.newInstance(ENVELOPE_CONFIG_CLASSES);
                Unmarshaller u = jc.createUnmarshaller();
                u.setEventHandler(validation);
                envelopeMapping = (EnvelopeMapping) u.unmarshal(envelopeStream);
                addEnvelope(envelopeMapping);
            } catch (JAXBException jaxb) {
                // When the handler recorded a message, the log gives the position of the XML
                // error; otherwise only the exception is logged.
                if (null != validation.getMessage()) {
                    LOG.error("Could not load envelope file '" + envelopes.get(i) + "'" +
                            "Reason: XML Error in " + envelopes.get(i) + " (Line:" + validation.getLine() + " / Column:" + validation.getColumn() + ") "
                            + validation.getMessage(), jaxb);
                } else
                    LOG.error("Could not load envelope file '" + envelopes.get(i) + "'", jaxb);
            }catch (IOException e) {
                LOG.error("Could not load envelope file '" + envelopes.get(i) + "'", e);
            }
        }
    }

    private void addEnvelope(EnvelopeMapping envelopeMapping) {
        EnvelopeModel envelopeModel = new EnvelopeModel();
        envelopeModel.setEnvelopeName(envelopeMapping.getName());
        envelopeModel.setRootElement(envelopeMapping.getRootElement());
        // The schema path stays relative to Envelopes; for example schemaFile 'x.xsd' becomes the
        // relative File Envelopes/x.xsd, which is not resolved against any folder here.
        envelopeModel.setSchemaFile(new File(ENVELOPE_FOLDER, envelopeMapping.getSchemaFile()));
        envelopeModel.setNamespace(envelopeMapping.getNamespace());
        envelopeModel.setSchemaLocation(envelopeMapping.getSchemaLocation());

        EnvelopeMapping.Mapping mapping = envelopeMapping.getMapping();
        envelopeModel.setXPathType(mapping.getXPathType());
        envelopeModel.setSenderIdXPath(mapping.getSenderIdXPath());
        envelopeModel.setReceiverIdXPath(mapping.getReceiverIdXPath());
        envelopeModel.setMessageIdXPath(mapping.getMessageIdXPath());
        envelopeModel.setMessageTypeXPath(mapping.getMessageTypeXPath());
        envelopeModel.setMessageVersionXPath(mapping.getMessageVersionXPath());
        envelopeModel.setSchemaSetXPath(mapping.getSchemaSetXPath());
        envelopeModel.setPayloadXPath(mapping.getPayloadXPath());
        envelopeModel.setLogInfoXPath(mapping.getLogInfoXPath());

        EnvelopeMapping.Mapping.TestFlag testFlag = mapping.getTestFlag();
        // The test flag is optional; without it the test XPath and test value are left unset.
        if (testFlag != null) {
            envelopeModel.setTestXPath(testFlag.getXPath());
            envelopeModel.setTestValue(testFlag.getTestValue());
        }

        _envelopes.add(envelopeModel);
    }

    @Override
    public List<EnvelopeModel> getMatchedEnvelopes(String rootElement, String namespace, String schemaLocation) {
        List<EnvelopeModel> result = new ArrayList<>();

        for (EnvelopeModel envelopeModel : _envelopes) {
            // The root element must match exactly. A null namespace or schema location in the
            // model acts as a wildcard, and schema locations compare ignoring case. Example: a
            // model with root Order, no namespace and location A.xsd matches (Order, urn:x, a.xsd)
            // but not (Order, urn:x, b.xsd).
            if (!envelopeModel.getRootElement().equals(rootElement)
                    || (envelopeModel.getNamespace() != null && !envelopeModel.getNamespace().equals(namespace))
                    || (envelopeModel.getSchemaLocation() != null && !envelopeModel.getSchemaLocation().equalsIgnoreCase(schemaLocation))) {
                continue;
            }

            result.add(envelopeModel);
        }

        return result;
    }

    @Override
    public boolean hasEnvelopeDefinitions() {
        // True once at least one envelope file was parsed, even if no document ever matches it.
        return !_envelopes.isEmpty();
    }
}
