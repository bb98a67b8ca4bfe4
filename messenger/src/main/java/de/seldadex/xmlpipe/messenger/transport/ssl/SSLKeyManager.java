package de.seldadex.xmlpipe.messenger.transport.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Key manager offering one certificate chain with its private key, for the client side of TLS
 * connections (HTTP, FTP, mail, LDAP). Engine based connections (java.net.http) are served as well.
 */
public class SSLKeyManager extends X509ExtendedKeyManager
{
    private static final String ALIAS = "callalor";

    private final X509Certificate[] _certChain;
    private final PrivateKey _key;

    /**
     * @param certChain the certificate chain, own certificate first
     * @param key       the private key of the own certificate
     */
    public SSLKeyManager(final X509Certificate[] certChain, final PrivateKey key)
    {
        _certChain = certChain;
        _key = key;
    }

    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers)
    {
        return new String[]{ALIAS};
    }

    @Override
    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket)
    {
        return ALIAS;
    }

    @Override
    public String chooseEngineClientAlias(final String[] keyType, final Principal[] issuers, final SSLEngine engine)
    {
        return ALIAS;
    }

    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers)
    {
        return new String[]{ALIAS};
    }

    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket)
    {
        return ALIAS;
    }

    @Override
    public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine)
    {
        return ALIAS;
    }

    @Override
    public X509Certificate[] getCertificateChain(final String alias)
    {
        return ALIAS.equals(alias) ? _certChain.clone() : null;
    }

    @Override
    public PrivateKey getPrivateKey(final String alias)
    {
        return ALIAS.equals(alias) ? _key : null;
    }
}
