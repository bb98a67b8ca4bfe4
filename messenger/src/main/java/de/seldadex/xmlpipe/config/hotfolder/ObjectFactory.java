package de.seldadex.xmlpipe.config.hotfolder;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB consults for the hotfolder package. Each method returns a new, empty instance, and
 * list properties stay null until their getters create them.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.hotfolder
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link HotFolderConfig }
     * 
     */
    public HotFolderConfig createHotFolderConfig() {
        return new HotFolderConfig();
    }

    /**
     * Create an instance of {@link HotFolderConfig.HotFolder }
     * 
     */
    public HotFolderConfig.HotFolder createHotFolderConfigHotFolder() {
        return new HotFolderConfig.HotFolder();
    }

    /**
     * Create an instance of {@link HotFolderConfig.HotFolder.Folders }
     * 
     */
    public HotFolderConfig.HotFolder.Folders createHotFolderConfigHotFolderFolders() {
        return new HotFolderConfig.HotFolder.Folders();
    }

    /**
     * Create an instance of {@link HotFolderConfig.Logging }
     * 
     */
    public HotFolderConfig.Logging createHotFolderConfigLogging() {
        return new HotFolderConfig.Logging();
    }

    /**
     * Create an instance of {@link OutboxType }
     * 
     */
    public OutboxType createOutboxType() {
        // OutboxType is a named schema type, so its method name is plain rather than built from a
        // nesting path like the anonymous types.
        return new OutboxType();
    }

    /**
     * Create an instance of {@link HotFolderConfig.HotFolder.Folders.ERPAcknowledgement }
     * 
     */
    public HotFolderConfig.HotFolder.Folders.ERPAcknowledgement createHotFolderConfigHotFolderFoldersERPAcknowledgement() {
        return new HotFolderConfig.HotFolder.Folders.ERPAcknowledgement();
    }

}
