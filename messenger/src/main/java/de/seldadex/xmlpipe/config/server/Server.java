/*
 * Binds the root Server element of an XML server configuration to Java objects through JAXB, with
 * one nested static class per child element: Logging, Folders, a repeating Connector (each with an
 * optional SSL block), optional SecuritySettings and optional AdapterInterface. Unmarshalling
 * fills the fields directly, and marshalling writes them back in each class's propOrder. Single
 * children are plain fields that stay null when their element is absent, while repeating children
 * live in lists that are created on first access. Values are stored as read, and nothing here
 * checks ranges or relations between them.
 */
package de.seldadex.xmlpipe.config.server;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields themselves rather than the getters and
 * setters, so code in accessors, such as the lazy list creation below, does not run during
 * binding; propOrder fixes the order in which child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"logging",
    "folders",
    "connector",
    "securitySettings",
    "adapterInterface"
})
@XmlRootElement(name = "Server")
public class Server {

    @XmlElement(name = "Logging", required = true)
    protected Server.Logging logging;
    @XmlElement(name = "Folders", required = true)
    protected Server.Folders folders;
    // Holds every Connector element in document order; there is no setter, so code adds or
    // replaces connectors through the list returned by getConnector.
    @XmlElement(name = "Connector", required = true)
    protected List<Server.Connector> connector;
    @XmlElement(name = "SecuritySettings")
    protected Server.SecuritySettings securitySettings;
    @XmlElement(name = "AdapterInterface")
    protected Server.AdapterInterface adapterInterface;
    // Port comes from an attribute of the Server element itself, not from a child element; as a
    // primitive int it stays 0 if never assigned.
    @XmlAttribute(name = "Port", required = true)
    protected int port;

    public Server.Logging getLogging() {
        return logging;
    }

    public void setLogging(Server.Logging value) {
        this.logging = value;
    }

    public Server.Folders getFolders() {
        return folders;
    }

    public void setFolders(Server.Folders value) {
        this.folders = value;
    }

    // Creates the list on the first call and returns the same live list afterwards, so the result
    // is never null and changes to it change this Server; for example, getConnector().add(c) on a
    // fresh Server leaves one connector to be written as a Connector element.
    public List<Server.Connector> getConnector() {
        if (connector == null) {
            connector = new ArrayList<>();
        }
        return this.connector;
    }

    public Server.SecuritySettings getSecuritySettings() {
        return securitySettings;
    }

    public void setSecuritySettings(Server.SecuritySettings value) {
        this.securitySettings = value;
    }

    public Server.AdapterInterface getAdapterInterface() {
        return adapterInterface;
    }

    public void setAdapterInterface(Server.AdapterInterface value) {
        this.adapterInterface = value;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    // Log levels for three areas; each element's text must equal a LogLevel constant name exactly,
    // so <ServerLogLevel>DEBUG</ServerLogLevel> becomes LogLevel.DEBUG.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"serverLogLevel",
        "messengerLogLevel",
        "jdbcLogLevel"
    })
    public static class Logging {

        // XmlSchemaType declares the value as xsd:string in a generated schema, while the Java
        // side stays the enum.
        @XmlElement(name = "ServerLogLevel", required = true)
        @XmlSchemaType(name = "string")
        protected LogLevel serverLogLevel;
        @XmlElement(name = "MessengerLogLevel", required = true)
        @XmlSchemaType(name = "string")
        protected LogLevel messengerLogLevel;
        @XmlElement(name = "JDBCLogLevel", required = true)
        @XmlSchemaType(name = "string")
        protected LogLevel jdbcLogLevel;

        public LogLevel getServerLogLevel() {
            return serverLogLevel;
        }

        public void setServerLogLevel(LogLevel value) {
            this.serverLogLevel = value;
        }

        public LogLevel getMessengerLogLevel() {
            return messengerLogLevel;
        }

        public void setMessengerLogLevel(LogLevel value) {
            this.messengerLogLevel = value;
        }

        // Accessor names do not affect binding here, because field access ties the JDBCLogLevel
        // element to the jdbcLogLevel field.
        public LogLevel getJDBCLogLevel() {
            return jdbcLogLevel;
        }

        public void setJDBCLogLevel(LogLevel value) {
            this.jdbcLogLevel = value;
        }
    }

    // Both folders are kept as plain path strings exactly as written in the XML; nothing here
    // resolves, creates or checks them.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"logFolder",
        "tempFolder"
    })
    public static class Folders {

        @XmlElement(name = "LogFolder", required = true)
        protected String logFolder;
        @XmlElement(name = "TempFolder", required = true)
        protected String tempFolder;

        public String getLogFolder() {
            return logFolder;
        }

        public void setLogFolder(String value) {
            this.logFolder = value;
        }

        public String getTempFolder() {
            return tempFolder;
        }

        public void setTempFolder(String value) {
            this.tempFolder = value;
        }
    }

    // One instance per Connector element, told apart by its optional id attribute; the numeric
    // settings are stored independently and are compared nowhere in this class.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"address",
        "port",
        "minThreads",
        "maxThreads",
        "maxIdleTime",
        "lowResources",
        "lowResourcePersistTime",
        "ssl",
        "service"
    })
    public static class Connector {

        @XmlElement(name = "Address", required = true)
        protected String address;
        // The int elements are optional; any that is absent keeps the primitive default 0 rather
        // than null, so 0 cannot be told apart from a missing value.
        @XmlElement(name = "Port")
        protected int port;
        @XmlElement(name = "MinThreads")
        protected int minThreads;
        @XmlElement(name = "MaxThreads")
        protected int maxThreads;
        @XmlElement(name = "MaxIdleTime")
        protected int maxIdleTime;
        @XmlElement(name = "LowResources")
        protected int lowResources;
        @XmlElement(name = "LowResourcePersistTime")
        protected int lowResourcePersistTime;
        // Null when the connector has no SSL element.
        @XmlElement(name = "SSL")
        protected Server.Connector.SSL ssl;
        // Each Service child adds one string to this list, in document order.
        @XmlElement(name = "Service", required = true)
        protected List<String> service;
        // Taken from the id attribute; null when the attribute is absent.
        @XmlAttribute(name = "id")
        protected String id;

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int value) {
            this.port = value;
        }

        public int getMinThreads() {
            return minThreads;
        }

        public void setMinThreads(int value) {
            this.minThreads = value;
        }

        public int getMaxThreads() {
            return maxThreads;
        }

        public void setMaxThreads(int value) {
            this.maxThreads = value;
        }

        public int getMaxIdleTime() {
            return maxIdleTime;
        }

        public void setMaxIdleTime(int value) {
            this.maxIdleTime = value;
        }

        public int getLowResources() {
            return lowResources;
        }

        public void setLowResources(int value) {
            this.lowResources = value;
        }

        public int getLowResourcePersistTime() {
            return lowResourcePersistTime;
        }

        public void setLowResourcePersistTime(int value) {
            this.lowResourcePersistTime = value;
        }

        public Server.Connector.SSL getSSL() {
            return ssl;
        }

        public void setSSL(Server.Connector.SSL value) {
            this.ssl = value;
        }

        // Same lazy pattern as getConnector: it never returns null, it returns the live list, and
        // with no setter it is the only way to add service names.
        public List<String> getService() {
            if (service == null) {
                service = new ArrayList<>();
            }
            return this.service;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        // Keystore settings for one connector: keystore locations and their passwords are kept as
        // the raw strings from the XML, and ClientAuthentication selects one of the ClientAuthType
        // modes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"keystore",
            "keystorePassword",
            "keyPassword",
            "clientAuthKeystore",
            "clientAuthKeystorePassword",
            "clientAuthentication",
            "excludedProtocols",
            "excludedCiphers"
        })
        public static class SSL {

            @XmlElement(name = "Keystore", required = true)
            protected String keystore;
            @XmlElement(name = "KeystorePassword", required = true)
            protected String keystorePassword;
            @XmlElement(name = "KeyPassword", required = true)
            protected String keyPassword;
            @XmlElement(name = "ClientAuthKeystore", required = true)
            protected String clientAuthKeystore;
            @XmlElement(name = "ClientAuthKeystorePassword", required = true)
            protected String clientAuthKeystorePassword;
            // The element text is matched against the XmlEnumValue strings of ClientAuthType, so
            // <ClientAuthentication>want</ClientAuthentication> binds to ClientAuthType.WANT, and
            // the lower-case form is the one written back.
            @XmlElement(name = "ClientAuthentication", required = true)
            @XmlSchemaType(name = "string")
            protected ClientAuthType clientAuthentication;
            // Optional, and each is held as one unsplit string; a list of protocols or ciphers
            // stays in whatever format the XML text uses.
            @XmlElement(name = "ExcludedProtocols")
            protected String excludedProtocols;
            @XmlElement(name = "ExcludedCiphers")
            protected String excludedCiphers;

            public String getKeystore() {
                return keystore;
            }

            public void setKeystore(String value) {
                this.keystore = value;
            }

            public String getKeystorePassword() {
                return keystorePassword;
            }

            public void setKeystorePassword(String value) {
                this.keystorePassword = value;
            }

            public String getKeyPassword() {
                return keyPassword;
            }

            public void setKeyPassword(String value) {
                this.keyPassword = value;
            }

            public String getClientAuthKeystore() {
                return clientAuthKeystore;
            }

            public void setClientAuthKeystore(String value) {
                this.clientAuthKeystore = value;
            }

            public String getClientAuthKeystorePassword() {
                return clientAuthKeystorePassword;
            }

            public void setClientAuthKeystorePassword(String value) {
                this.clientAuthKeystorePassword = value;
            }

            public ClientAuthType getClientAuthentication() {
                return clientAuthentication;
            }

            public void setClientAuthentication(ClientAuthType value) {
                this.clientAuthentication = value;
            }

            public String getExcludedProtocols() {
                return excludedProtocols;
            }

            public void setExcludedProtocols(String value) {
                this.excludedProtocols = value;
            }

            public String getExcludedCiphers() {
                return excludedCiphers;
            }

            public void setExcludedCiphers(String value) {
                this.excludedCiphers = value;
            }
        }

    }

    // Optional block; getSecuritySettings returns null when the Server element has no
    // SecuritySettings child, so callers must check for null before reading these values.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"userPasswordValidity",
        "userAccountLockDuration",
        "maxFailedLoginAttempts",
        "enforceTwoFactors"
    })
    public static class SecuritySettings {

        // A SecuritySettings built with its no-argument constructor starts with every int at 0,
        // not at these defaultValue numbers, until binding or a setter assigns them.
        @XmlElement(name = "UserPasswordValidity", defaultValue = "365")
        protected int userPasswordValidity;
        @XmlElement(name = "UserAccountLockDuration", defaultValue = "1")
        protected int userAccountLockDuration;
        @XmlElement(name = "MaxFailedLoginAttempts", defaultValue = "3")
        protected int maxFailedLoginAttempts;
        // A missing EnforceTwoFactors element reads as false.
        @XmlElement(name = "EnforceTwoFactors", defaultValue = "false")
        protected boolean enforceTwoFactors;

        public int getUserPasswordValidity() {
            return userPasswordValidity;
        }

        public void setUserPasswordValidity(int value) {
            this.userPasswordValidity = value;
        }

        public int getUserAccountLockDuration() {
            return userAccountLockDuration;
        }

        public void setUserAccountLockDuration(int value) {
            this.userAccountLockDuration = value;
        }

        public int getMaxFailedLoginAttempts() {
            return maxFailedLoginAttempts;
        }

        public void setMaxFailedLoginAttempts(int value) {
            this.maxFailedLoginAttempts = value;
        }

        public boolean isEnforceTwoFactors() {
            return enforceTwoFactors;
        }

        public void setEnforceTwoFactors(boolean value) {
            this.enforceTwoFactors = value;
        }
    }

    // Optional AdapterInterface block, made of address, port and timeout elements plus an enabled
    // attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"address",
        "port",
        "timeout"
    })
    public static class AdapterInterface {

        @XmlElement(name = "Address", required = true, defaultValue = "0.0.0.0")
        protected String address;
        @XmlElement(name = "Port", defaultValue = "2600")
        protected int port;
        @XmlElement(name = "Timeout", defaultValue = "60")
        protected int timeout;
        // Boxed Boolean, so an absent enabled attribute stays null and can be told apart from an
        // explicit false; isEnabled turns that null into true.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int value) {
            this.port = value;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int value) {
            this.timeout = value;
        }

        // Treats a missing attribute as enabled: null gives true, so an AdapterInterface element
        // without enabled counts as on, and only enabled="false" turns it off.
        public boolean isEnabled() {
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        // Accepts null, which clears the attribute so it is left out when written and makes
        // isEnabled report true again.
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }
}
