package de.seldadex.xmlpipe.security.acegi.digester;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory for deserializing users from the tomcat-users XML file using JAXB.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.security.acegi.digester
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TomcatUsers }
     * 
     */
    public TomcatUsers createTomcatUsers() {
        // A context built from this package name knows only the classes reachable from here, so
        // each nested type needs its own create method.
        return new TomcatUsers();
    }

    /**
     * Create an instance of {@link TomcatUsers.User }
     * 
     */
    public TomcatUsers.User createTomcatUsersUser() {
        return new TomcatUsers.User();
    }

    /**
     * Create an instance of {@link TomcatUsers.Role }
     * 
     */
    public TomcatUsers.Role createTomcatUsersRole() {
        return new TomcatUsers.Role();
    }

    /**
     * Create an instance of {@link TomcatUsers.User.OldPassword }
     * 
     */
    public TomcatUsers.User.OldPassword createTomcatUsersUserOldPassword() {
        // OldPassword and Expiration are static classes nested in User, so they are built on their
        // own and then attached to a User.
        return new TomcatUsers.User.OldPassword();
    }

    /**
     * Create an instance of {@link TomcatUsers.User.Expiration }
     * 
     */
    public TomcatUsers.User.Expiration createTomcatUsersUserExpiration() {
        return new TomcatUsers.User.Expiration();
    }

}
