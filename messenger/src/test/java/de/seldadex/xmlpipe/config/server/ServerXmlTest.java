/*
 * Unmarshals an inline server.xml through the JAXB context of ObjectFactory with an
 * XpValidationEventHandler attached, then checks that no validation message was recorded and that
 * one value from each section reached the Server model.
 */
package de.seldadex.xmlpipe.config.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldadex.xmlpipe.config.XpValidationEventHandler;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Reads a server.xml the way ServerConfigBean does: a JAXB context from the ObjectFactory and a
 * validation handler that stops at the first element or value the model does not know.
 */
class ServerXmlTest {

    /**
     * Every section of the model is filled once, so an element or value the model does not accept
     * in any section would leave a message in the handler and fail the null check below.
     */
    private static final String SERVER_XML = """
            <?xml version="1.0" encoding="UTF-8"?>
            <Server Port="8005">
              <Logging>
                <ServerLogLevel>INFO</ServerLogLevel>
                <MessengerLogLevel>WARN</MessengerLogLevel>
                <JDBCLogLevel>OFF</JDBCLogLevel>
              </Logging>
              <Folders>
                <LogFolder>logs</LogFolder>
                <TempFolder>temp</TempFolder>
              </Folders>
              <Connector id="rest">
                <Address>127.0.0.1</Address>
                <Port>8080</Port>
                <MinThreads>2</MinThreads>
                <MaxThreads>20</MaxThreads>
                <MaxIdleTime>30000</MaxIdleTime>
                <LowResources>0</LowResources>
                <LowResourcePersistTime>0</LowResourcePersistTime>
                <Service>REST</Service>
                <Service>LISTENERS</Service>
              </Connector>
              <SecuritySettings>
                <UserPasswordValidity>365</UserPasswordValidity>
                <UserAccountLockDuration>1</UserAccountLockDuration>
                <MaxFailedLoginAttempts>3</MaxFailedLoginAttempts>
                <EnforceTwoFactors>true</EnforceTwoFactors>
              </SecuritySettings>
              <AdapterInterface>
                <Address>127.0.0.1</Address>
                <Port>9090</Port>
                <Timeout>60</Timeout>
              </AdapterInterface>
            </Server>
            """;

    @Test
    void readsServerXmlThroughTheConfigModel() throws Exception {
        // Building the context from the ObjectFactory class makes JAXB aware of the classes that
        // factory refers to.
        Unmarshaller unmarshaller = JAXBContext.newInstance(new ObjectFactory().getClass()).createUnmarshaller();
        XpValidationEventHandler validation = new XpValidationEventHandler();
        // The handler must be set before unmarshal is called, or events raised while parsing would
        // not reach it.
        unmarshaller.setEventHandler(validation);

        // The text is encoded as UTF-8 to match the encoding named in its XML declaration.
        Server server = (Server) unmarshaller.unmarshal(new ByteArrayInputStream(SERVER_XML.getBytes(StandardCharsets.UTF_8)));

        assertNull(validation.getMessage());
        assertEquals(8005, server.getPort());
        assertEquals(LogLevel.WARN, server.getLogging().getMessengerLogLevel());
        assertEquals("temp", server.getFolders().getTempFolder());
        // getFirst returns the first element of the connector list, the "rest" connector, since
        // the sample has only one.
        Server.Connector connector = server.getConnector().getFirst();
        assertEquals(8080, connector.getPort());
        // The two Service elements come back as a list of strings in document order.
        assertEquals(List.of("REST", "LISTENERS"), connector.getService());
        assertTrue(server.getSecuritySettings().isEnforceTwoFactors());
        assertEquals(9090, server.getAdapterInterface().getPort());
    }
}
