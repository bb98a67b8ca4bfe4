package de.seldadex.xmlpipe.messenger;

import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Class that connects to a LDAP server and gets a specified certificate.
 *
 */
public class LDAPCertificateLoader {

    /**
     * The default port commonly used for LDAP connections.
     */
    public static final int DEFAULT_PORT = 389;

    /**
     * LDAP v3 Protocol.
     */
    private static final int LDAP_V3 = 3;

    /**
     * Search only the base or Distinguished Name (DN).
     */
    private static final int SCOPE_BASE = 0;

    /**
     * The default name of the attribute to read from LDAP if none was
     * specified.
     */
    public static final String DEFAULT_ATTRIBUTE = "userCertificate";

    /**
     * LDAP Search filter.
     */
    private static final String SEARCH_FILTER = "Objectclass=*";

    /**
     * @see Object#Object()
     * @see #connect(String, Integer)
     * @see #bind(String, String)
     * @see #loadCertificate(String, String)
     */
    public LDAPCertificateLoader() {

    }

    /**
     * LDAP connection object used.
     */
    private final LDAPConnection _ldapConn = new LDAPConnection();

    /**
     * Connects to the specified LDAP server using the standard port, if none
     * was specified.
     * This method must be called before bind() and loadCertificate(), otherwise
     * they will fail.
     * 
     * @param host The host name for the LDAP connection.
     * @param port The port number the LDAP server resides, if none was given
     *        the standard one is used.
     * @throws LDAPException Like {@link LDAPConnection#connect(String, int)}
     * @see #DEFAULT_PORT
     */
    public void connect(final String host, final Integer port) throws LDAPException {
        // A null port falls back to the LDAP default port, 389.
        int intPort = DEFAULT_PORT;
        if (port != null) {
            intPort = port;
        }
        _ldapConn.connect(host, intPort);

    }

    /**
     * Authenticates at the LDAP server using LDAP v3.
     * 
     * @param loginDN :
     *        the DN to bind with
     * @param password :
     *        the password, sent UTF-8 encoded; none if <code>null</code>
     * @throws LDAPException Like {@link LDAPConnection#bind(int,String,byte[])}
     * @see #connect(String, Integer)
     * @see #loadCertificate(String, String)
     */
    public void bind(final String loginDN, final String password) throws LDAPException {
        // A null password is sent as zero bytes.
        byte[] pass = new byte[]{};
        if (password != null) {
            try {
                // "UTF8" is a charset every Java platform must support, so the catch is not
                // expected to run. If it did, the empty password would be sent.
                pass = password.getBytes("UTF8");
            } catch (final UnsupportedEncodingException uee) {
                // this should never happen
            }
        }

        // Always binds with protocol version 3.
        _ldapConn.bind(LDAP_V3, loginDN, pass);

    }

    /**
     * Reads the certificate for the given DN from the given attribute.
     * The LDAP server only uses the base of the given DN {@link #SCOPE_BASE}.
     * 
     * @param entryDN DN to read from
     * @param attributeName given Attribute-Name, if nothing was given the
     *        default one is used
     * @return The X509Certificate with the given DN if it exits otherwise
     *         <code>null</code>
     * @throws LDAPException Like
     *         {@link LDAPConnection#search(String,int,String,String[],boolean)}
     * @throws GeneralSecurityException if the found bytes could not be read as
     *         X509Certificate
     * @see #connect(String, Integer)
     * @see #bind(String, String)
     * @see #SCOPE_BASE
     * @see #DEFAULT_ATTRIBUTE
     * @see #SEARCH_FILTER
     */
    public X509Certificate loadCertificate(final String entryDN, final String attributeName)
            throws LDAPException, GeneralSecurityException {

        // A null attribute name means the userCertificate attribute is read.
        String attrName = attributeName;
        if (attrName == null) {
            attrName = DEFAULT_ATTRIBUTE;
        }

        byte[] data = null;
        // Base scope with filter "Objectclass=*" yields at most the named entry itself. Only the
        // requested attribute is fetched, with values, since typesOnly is false.
        final LDAPSearchResults searchResults = _ldapConn.search(entryDN, SCOPE_BASE,
                SEARCH_FILTER, new String[]{attrName}, false);

        LDAPEntry entry = null;

        // No entry found means the method returns null, not an exception.
        if (searchResults.hasMore()) {
            entry = searchResults.next();
        }
        if (entry != null) {
            final LDAPAttributeSet attributeSet = entry.getAttributeSet();
            LDAPAttribute attribute = null;

            if (attributeSet != null && !attributeSet.isEmpty()) {
                attribute = (LDAPAttribute) attributeSet.iterator().next();
            }
            if (attribute != null) {
                // Only the first value of the first attribute is read. Further certificates in the
                // attribute are ignored.
                data = attribute.getByteValue();
            }
        }

        if (data != null) {
            X509Certificate cert = null;

            // Requires the Bouncy Castle provider "BC" to be registered. Otherwise a
            // NoSuchProviderException, which is a GeneralSecurityException, is thrown.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");

            final ByteArrayInputStream bais = new ByteArrayInputStream(data);

            // The bytes must be one encoded X.509 certificate. Otherwise a CertificateException is
            // thrown.
            cert = (X509Certificate) cf.generateCertificate(bais);

            // Closing a ByteArrayInputStream releases nothing, so any error here is ignored.
            try {
                bais.close();
            } catch (final Exception ex) {
                // ignore
            }

            return cert;
        }
        return null;
    }

    /**
     * Closes the connection to the LDAP server. Any error while closing is ignored.
     */
    public void disconnect() {
        try {
            _ldapConn.disconnect();
        } catch (final LDAPException e) {
            // ignore
        }
    }
}
