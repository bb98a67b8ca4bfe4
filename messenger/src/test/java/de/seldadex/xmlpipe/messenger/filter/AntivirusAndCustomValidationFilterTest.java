/*
 * Runs the virus check and custom validation filters, each taken from the Spring context by class
 * name, on messages tied to one in-memory communication. agreement builds two partners and an
 * agreement once and keeps only their communication. message writes each payload into its own
 * temporary folder. The virus test writes a custom properties file that points at a stub ICAP
 * server, and the validation test names a nested validator class through a system property. Both
 * remove their setting afterwards. Pipeline options set on the shared communication are not reset,
 * so they stay in place for whichever test runs later.
 */
package de.seldadex.xmlpipe.messenger.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.CustomValidationResult;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.ICustomValidator;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.ValidateableMessageType;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationException;
import de.seldadex.xmlpipe.server.TestMessenger;
import stubs.icap.IcapServer;

/**
 * The antivirus and custom validation filters as the pipeline gets them (prototype beans, set up
 * from their settings) on a message of an agreement made from the program's agreement template.
 * Partners and agreement are built by the program's factories behind the licence check of the
 * partner creation.
 */
class AntivirusAndCustomValidationFilterTest
{
    /**
     * The standard antivirus test string: harmless, but scanners report it as infected, so the
     * stub ICAP server can flag it.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @TempDir
    static Path dir;
    static ApplicationContext context;
    static Communication communication;

    /**
     * Neither the partners nor the agreement are saved; the filters only see the communication
     * attached to each message.
     */
    @BeforeAll
    static void agreement() throws Exception
    {
        context = TestMessenger.get().getContext();
        CppPartner local = context.getBean(ICppPartnerFactory.class).create();
        local.init("filterLocal", "filterLocal", "Filter local", false);
        CppPartner remote = context.getBean(ICppPartnerFactory.class).create();
        remote.init("filterRemote", "filterRemote", "Filter remote", true);
        Agreement agreement = context.getBean(IAgreementFactory.class).create();
        agreement.init(local, remote, "AS2");
        communication = agreement.getCommunication("filterLocal", "filterRemote");
    }

    static XpMessage message(String payload) throws Exception
    {
        // A folder of its own for each message, so the marker file checked after filtering belongs
        // to that message alone. The folder name also makes the message id unique.
        Path folder = Files.createTempDirectory(dir, "msg");
        XpMessage message = new XpMessage();
        message.setCommunication(communication);
        message.setMessageId("filter-" + folder.getFileName());
        message.setCurrentContentReferenceFolder(folder.toFile());
        message.setCurrentContentReference(Files.writeString(folder.resolve("payload.xml"), payload).toFile());
        return message;
    }

    @Test
    void virusCheckFlagsEicarThroughIcapAndPassesCleanContent() throws Exception
    {
        // the ICAP server is named in callalor-antivirus-custom.properties beside the shipped callalor-antivirus.properties
        File custom = new File(new File(getClass().getClassLoader().getResource("callalor-antivirus.properties").toURI()).getParentFile(),
                "callalor-antivirus-custom.properties");
        // Port PORT_BASE + 96; try-with-resources closes the stub server even when an assertion
        // fails.
        try (IcapServer icap = new IcapServer(TestMessenger.PORT_BASE + 96).start())
        {
            // Written next to the shipped properties file on the classpath, and deleted again in
            // finally so it affects only this test.
            Files.writeString(custom.toPath(), "virusscan-server.1=127.0.0.1:" + icap.getPort() + "\n");
            communication.setPipelineOptionValue("/antivirus", "true", "boolean");
            communication.setPipelineOptionValue("/antivirus/NotifiyAdapterOnVirus", "true", "boolean");
            // The bean is requested by name only after the properties file and the options are in
            // place.
            VirusCheckFilter filter = context.getBean(VirusCheckFilter.class.getName(), VirusCheckFilter.class);

            XpMessage clean = message("<order>4711</order>");
            filter.doFilter(clean);
            // Clean content leaves no delete-all.tmp marker in the message folder.
            assertTrue(Files.notExists(clean.getCurrentContentReferenceFolder().toPath().resolve("delete-all.tmp")));

            XpMessage infected = message(EICAR);
            VirusDetectedException found = assertThrows(VirusDetectedException.class, () -> filter.doFilter(infected));
            // The test expects error number 432 and a delete-all.tmp marker left in the infected
            // message's folder.
            assertEquals(432, found.getErrorNumber());
            assertTrue(Files.exists(infected.getCurrentContentReferenceFolder().toPath().resolve("delete-all.tmp")));
        }
        finally
        {
            Files.deleteIfExists(custom.toPath());
        }
    }

    /** A plug-in validator: orders must carry a number. */
    public static class OrderValidator implements ICustomValidator
    {
        @Override
        public List<ValidateableMessageType> getValidateableMessageTypes()
        {
            // ANY in all three positions accepts every message type, so the validator runs on each
            // message.
            return List.of(new ValidateableMessageType(ValidateableMessageType.ANY, ValidateableMessageType.ANY, ValidateableMessageType.ANY));
        }

        @Override
        public CustomValidationResult doValidate(File xml, ValidateableMessageType type, boolean verbose)
        {
            CustomValidationResult result = new CustomValidationResult();
            try
            {
                // The whole file must match, with no XML declaration or whitespace:
                // <order>4711</order> passes, <order>none</order> fails.
                result.setSuccessful(Files.readString(xml.toPath()).matches("<order>\\d+</order>"));
            }
            catch (java.io.IOException e)
            {
                // A file that cannot be read counts as a failed validation instead of throwing.
                result.setSuccessful(false);
            }
            if (!result.isSuccessful())
            {
                // This text is what the test later finds in the ValidationException message.
                result.addMessage("order without number");
            }
            return result;
        }

        @Override
        public String getName()
        {
            return "OrderValidator";
        }
    }

    @Test
    void customValidationRunsTheValidatorNamedByTheSystemProperty() throws Exception
    {
        // The property holds the binary name of the nested class, so it contains a $ between the
        // outer and inner class names.
        System.setProperty(ICustomValidator.PROPERTY_CUSTOM_VALIDATION_CLASS, OrderValidator.class.getName());
        try
        {
            communication.setPipelineOptionValue(CustomValidationFilter.OPTION_PATH, "true", "boolean");
            CustomValidationFilter filter = context.getBean(CustomValidationFilter.class.getName(), CustomValidationFilter.class);
            filter.doFilter(message("<order>4711</order>"));
            ValidationException refused = assertThrows(ValidationException.class, () -> filter.doFilter(message("<order>none</order>")));
            // A refused validation is expected to throw with error number 20000, and its message
            // must contain the validator's text.
            assertEquals(20000, refused.getErrorNumber());
            assertTrue(refused.getMessage().contains("order without number"));
        }
        finally
        {
            // Cleared in finally so that no later test picks up this validator.
            System.clearProperty(ICustomValidator.PROPERTY_CUSTOM_VALIDATION_CLASS);
        }
    }
}
