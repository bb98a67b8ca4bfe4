/*
 * Registry that JAXB uses to create instances of the configuration classes; each method calls the
 * no-argument constructor of Server or one of its nested classes, so a new object starts with null
 * references, zero numbers and no lists.
 */
package de.seldadex.xmlpipe.config.server;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Server createServer() {
        return new Server();
    }

    public Server.Connector createServerConnector() {
        return new Server.Connector();
    }

    public Server.Logging createServerLogging() {
        return new Server.Logging();
    }

    public Server.Folders createServerFolders() {
        return new Server.Folders();
    }

    public Server.SecuritySettings createServerSecuritySettings() {
        return new Server.SecuritySettings();
    }

    public Server.AdapterInterface createServerAdapterInterface() {
        return new Server.AdapterInterface();
    }

    public Server.Connector.SSL createServerConnectorSSL() {
        return new Server.Connector.SSL();
    }

}
