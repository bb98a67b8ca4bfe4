/*
 * Supplies the registry's HTTP plumbing: one pooled commons-httpclient instance, configuration
 * checks, and the classification of server replies. A request runs in a fixed order:
 * getHostConfiguration, then init to fill that configuration and a fresh HttpState with the
 * registry host, credentials, proxy and SSL setup, then executeMethod, then handleResponse on the
 * returned status. The connection pool and client are shared by every request made through one
 * instance, while credentials and host settings travel in the per-call HttpState and
 * HostConfiguration. Configuration problems surface as RegistryException, with code 33001 for
 * unset or malformed values and -1 for unreadable settings.
 */
package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.bind.JAXBException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP client for the partner registry, handling authentication, proxy and SSL setup.
 */
public class RegistryHttpClient {
    /**
     * instance of the logger.
     */
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.RegistryHttpClient");

    /**
     * user agent.
     */
    private static final String USER_AGENT = "User-Agent";

    /**
     * default connection timeout.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5000;

    /**
     * default idle connection timeout.
     */
    private static final int DEFAULT_IDLE_CONNECTION_TIMEOUT = 60000;

    /**
     * max response size.
     */
    private static final int MAX_RESPONSE_SIZE = 1000000;
    /**
     * instance of the messengerconfig.
     */
    private final IMessengerConfig _messengerConfig;
    /**
     * mandatory keystore bean.
     */
    private final IKeystoreBean _keystoreBean;
    /**
     * instance of httpcClient.
     */
    private final org.apache.commons.httpclient.HttpClient _httpClient;

    /**
     * Connection pool behind _httpClient; its limits are set in the constructor before the client
     * is built on it.
     */
    private final MultiThreadedHttpConnectionManager _manager = new MultiThreadedHttpConnectionManager();

    /**
     * Background thread that periodically closes idle connections of the pool; it is started at
     * the end of the constructor.
     */
    private final IdleConnectionTimeoutThread _timeoutThread = new IdleConnectionTimeoutThread();

    /**
     * Construct the simple http client.
     *
     * @param messengerConfig
     *            configuration bean object
     * @param keystoreBean
     *            mandatory keystore bean.
     */
    public RegistryHttpClient(final IMessengerConfig messengerConfig, final IKeystoreBean keystoreBean) {
        _messengerConfig = messengerConfig;
        _keystoreBean = keystoreBean;

        // Create an instance of HttpClient.
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        // Up to 100 pooled connections to one host and 1000 overall; a connect attempt gives up
        // after 5000 ms.
        int i = 100;
        params.setDefaultMaxConnectionsPerHost(i);
        params.setMaxTotalConnections(1000);
        params.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        // Stale checking tests a pooled connection before reuse, so a connection the server has
        // closed is not handed to a request.
        params.setStaleCheckingEnabled(true);

        _manager.setParams(params);

        _httpClient = new org.apache.commons.httpclient.HttpClient(_manager);
        // Preemptive authentication sends the credentials set by init with the first request
        // instead of waiting for a 401 challenge.
        _httpClient.getParams().setAuthenticationPreemptive(true);

        // The thread only cleans pools registered with it, so the manager must be added before it
        // starts; it runs a check every 60000 ms.
        _timeoutThread.addConnectionManager(_manager);
        _timeoutThread.setTimeoutInterval(DEFAULT_IDLE_CONNECTION_TIMEOUT);
        _timeoutThread.start();
    }

    /**
     * get the registry URL value.
     *
     * @return configured registry URL
     * @throws RegistryException
     *             if the URL is not set or not valid
     */
    private URL getRegistryURL() throws RegistryException {
        try {
            // A null, empty or whitespace-only URL is rejected here, so new URL below is never
            // given a blank string.
            if (StringUtils.isBlank(_messengerConfig.getRegistryURL())) {
                throw new RegistryException(33001, "Registry URL is not set.");
            }
            try {
                // A malformed value is reported with the same code 33001 as a missing one, keeping
                // the cause attached.
                return new URL(_messengerConfig.getRegistryURL());
            } catch (MalformedURLException e) {
                throw new RegistryException(33001, "Registry URL is not correct.", e);
            }
        } catch (JAXBException e) {
            // Failure to read the configuration itself is reported as -1, separate from a bad
            // value.
            throw new RegistryException(-1, "Could not read registry settings.", e);
        }
    }

    /**
     * get the registry username.
     *
     * @return the username value
     * @throws RegistryException
     *             exception
     */
    private String getRegistryUsername() throws RegistryException {
        try {
            String user = _messengerConfig.getRegistryUsername();
            // Blank usernames are rejected the same way as a blank URL.
            if (StringUtils.isBlank(user)) {
                throw new RegistryException(33001, "Registry username is not set.");
            }
            return user;
        } catch (JAXBException e) {
            throw new RegistryException(-1, "Could not read registry settings.", e);
        }
    }

    /**
     * get the registry password.
     *
     * @return the password value
     * @throws RegistryException
     *             exception
     */
    private String getRegistryPassword() throws RegistryException {
        try {
            String password = _messengerConfig.getRegistryPassword();
            // Blank passwords are rejected as well, so init never builds credentials without a
            // password.
            if (StringUtils.isBlank(password)) {
                throw new RegistryException(33001, "Registry password is not set.");
            }
            return password;
        } catch (JAXBException e) {
            throw new RegistryException(-1, "Could not read registry settings.", e);
        } catch (InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            throw new RegistryException(-1, "Could not read the registry password.", e);
        }
    }

    /**
     * Validates URL, username and password in that order; the first invalid one throws and the
     * rest are not checked. PartnerRegistryClient.isRegistryEnabled maps any such exception to
     * false.
     */
    public void checkRegistrySettings() throws RegistryException {
        getRegistryURL();
        getRegistryUsername();
        getRegistryPassword();
    }

    /**
     * init a http client connection, with authorization and proxy servers.
     *
     * @param hostConfig
     *            http host configuration
     * @param state
     *            http state
     * @throws RegistryException
     *             exception
     * @return registry URL
     */
    public URL init(HostConfiguration hostConfig, HttpState state) throws RegistryException {
        // 1. configure target url
        URL endPoint = getRegistryURL();

        // 2. get authorization for target
        String user = getRegistryUsername();
        // By this point the URL has been checked, so a missing URL is reported before any
        // credential problem.
        String password = getRegistryPassword();
        // Credentials go into the caller's HttpState, not into the shared client.
        setHttpCredentials(user, password, endPoint, state);

        // 3. get proxy information
        setProxy(endPoint, state, hostConfig);

        // 4. common configuration information for https/http communication
        setupSecurity(hostConfig, endPoint);

        // The endpoint is returned so callers can build request paths from its path component.
        return endPoint;
    }

    private void setupSecurity(HostConfiguration hostConfig, URL endPoint) {
        // getPort is -1 when the URL names no port; the branches below substitute the scheme's
        // default.
        int port = endPoint.getPort();
        // The scheme is compared case-insensitively; any scheme other than https is treated as
        // plain HTTP.
        if ("https".equalsIgnoreCase(endPoint.getProtocol())) {
            // https protocol
            if (port == -1) {
                port = 443;
            }
            // HTTPS connections use a socket factory built from the configured keystore, e.g. a
            // URL with https scheme and no port connects to its host on port 443 through this
            // factory.
            ProtocolSocketFactory factory = new SSLProtocolSocketFactory(_keystoreBean.getKeystore(), _messengerConfig);
            Protocol protocol = new Protocol("https", factory, port);
            hostConfig.setHost(endPoint.getHost(), port, protocol);
        } else {
            // http protocol
            if (port == -1) {
                // Plain HTTP without an explicit port connects on 80.
                port = 80;
            }
            hostConfig.setHost(endPoint.getHost(), port);
        }
    }

    private void setHttpCredentials(String user, String password, URL endPoint, HttpState state) {
        // Credentials are only set for a non-empty user; init has already rejected a blank one.
        if (user != null && user.length() > 0) {
            Credentials httpAuth = new UsernamePasswordCredentials(user, password);
            // The scope uses the URL's own port, so for a URL without a port it is -1, which the
            // library treats as any port on that host.
            AuthScope httpAuthScope = new AuthScope(endPoint.getHost(), endPoint.getPort());
            state.setCredentials(httpAuthScope, httpAuth);
        }
    }

    private void setProxy(URL endPoint, HttpState state, HostConfiguration hostConfig) throws RegistryException {
        String proxyHost;
        int proxyPort;
        String domain;
        try {
            proxyHost = _messengerConfig.getProxyHost();
            // The proxy is used only when a non-blank proxy host is configured and the registry
            // host is not in the bypass list.
            if (proxyHost != null && proxyHost.trim().length() > 0 && !isEndpointInBypassProxyList(endPoint)) {
                domain = _messengerConfig.getProxyDomain();
                proxyPort = _messengerConfig.getProxyPort();
                hostConfig.setProxy(proxyHost, proxyPort);

                String proxyUser = _messengerConfig.getProxyUser();
                if (proxyUser != null && proxyUser.length() > 0) {
                    String proxyPassword = _messengerConfig.getProxyPassword();
                    Credentials proxyCredentials;
                    // A non-empty domain selects NTLM credentials, which also need the local
                    // machine's host name; otherwise basic username and password credentials are
                    // used.
                    if (domain != null && domain.length() > 0) {
                        proxyCredentials = new NTCredentials(proxyUser, proxyPassword, InetAddress.getLocalHost()
                                .getHostName(), domain);
                        if (_log.isDebugEnabled()) {
                            _log.debug("Setting endpoint: " + endPoint.toString()
                                    + " using the proxy server with NTLM authentication at: " + proxyHost + ":"
                                    + proxyPort);
                        }
                    } else {
                        proxyCredentials = new UsernamePasswordCredentials(proxyUser, proxyPassword);
                        if (_log.isDebugEnabled()) {
                            _log.debug("Setting endpoint: " + endPoint.toString()
                                    + " using the proxy server with authentication at: " + proxyHost + ":"
                                    + proxyPort);
                        }
                    }
                    // Proxy credentials are scoped to the proxy host and port, apart from the
                    // registry credentials set earlier.
                    AuthScope proxyAuthScope = new AuthScope(proxyHost, proxyPort);
                    state.setProxyCredentials(proxyAuthScope, proxyCredentials);
                } else {
                    if (_log.isDebugEnabled()) {
                        _log.debug("Setting endpoint: " + endPoint.toString() + " using the proxy server at: "
                                + proxyHost + ":" + proxyPort);
                    }
                }
            } else {
                // On the direct path the registry host name is resolved here, so an unknown host
                // fails now, before any request is sent.
                InetAddress inetAddress = InetAddress.getByName(endPoint.getHost());
                if (_log.isDebugEnabled()) {
                    _log.debug("Setting direct endpoint: host " + inetAddress.toString() + "; URL: "
                            + endPoint.toString());
                }
            }
        } catch (UnknownHostException e) {
            // Unknown hosts, whether the registry host or the local host name for NTLM, end the
            // request with a RegistryException.
            _log.fatal("Error: " + e.toString());
            throw new RegistryException(-1, "Could not access partner registry.", e);
        } catch (Exception ex) {
            // Any other error, such as an unreadable proxy setting, clears the proxy host so the
            // request goes directly, and is only logged.
            hostConfig.setProxyHost(null);
            _log.fatal("Could not get proxy information from configuration. Sending directly. " + ex.toString());
        }
    }

    /**
     * Check if the current endpoint should be skipped for proxy configuration.
     *
     * @param endPoint
     *            current endpoint to be checked against the bypass url list
     * @return true if proxy must be skipped, false if proxy configuration will be applied
     */
    private boolean isEndpointInBypassProxyList(URL endPoint) {
        try {
            List<String> bypassProxyList = _messengerConfig.getProxyBypassList();
            // A null or empty list means no host bypasses the proxy.
            if (bypassProxyList != null && !bypassProxyList.isEmpty()) {
                String endPointHost = endPoint.getHost();

                for (String bypassUrl : bypassProxyList) {
                    // Matching compares whole host names ignoring case only; an entry that is a
                    // domain suffix or carries a port or scheme does not match.
                    if (bypassUrl.equalsIgnoreCase(endPointHost)) {
                        _log.info("Skipping proxy configuration for '" + endPoint.toString() + "'");
                        return true;
                    }
                }
            }

            return false;
        } catch (JAXBException ex) {
            // If the list cannot be read, the proxy is applied as if nothing were bypassed.
            _log.error("Could not get proxy bypass information from configuration. Ignoring it. " + ex.toString());
            return false;
        }
    }

    /**
     * Handles the response.
     *
     * @param returnCode
     *            from the request
     * @param httpMethod
     *            the httpmethod
     * @return WebDAVResponse object
     * @throws HttpException
     *             exception
     * @throws IOException
     *             exception
     * @throws RegistryException
     *             registry exception
     */
    public WebDAVResponse handleResponse(int returnCode, HttpMethod httpMethod) throws RegistryException, IOException {
        boolean failed;
        WebDAVResponse response = new WebDAVResponse();
        // Branch order matters: 401, 403 and 407 are tested before the general 4xx case so they
        // are flagged as authorization failures. For example 404 gives 404 / 100 = 4 and is marked
        // failed only, while 207 from a PROPFIND gives 2 and counts as success.
        if (returnCode / 100 == 5) { // 500=Internal Server Error
            failed = true;
        } else if (returnCode == 403 || returnCode == 407 || returnCode == 401) {
            failed = true;
            response.setAuthorizationFailed(true);
        } else if (returnCode / 100 == 4) { // 400=Bad Request
            failed = true;
        } else if (returnCode / 100 == 2) { // 2xx for all success codes
            failed = false;
        } else {
            // Codes outside 2xx, 4xx and 5xx, such as redirects, are not handled and end the call
            // with the body in the message.
            throw new RegistryException(-1,
                    "Bad response: (" + returnCode + " - " + httpMethod.getResponseBodyAsString() + ")");
        }
        // Only failed responses have their body and headers read here; on success the body is left
        // unread for the caller, which streams or parses it.
        if (failed) {
            try {
                // Incoming headers
                HashMap<String, String> responseHeaders = readResponseHeaders(httpMethod);

                InputStream in = httpMethod.getResponseBodyAsStream();
                byte[] responseBytes = null;
                if (in != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int temp = -1;
                    int count = 0;
                    // At most MAX_RESPONSE_SIZE bytes of the error body are kept; the rest is not
                    // read.
                    while ((temp = in.read()) != -1 && count < MAX_RESPONSE_SIZE) {
                        baos.write(temp);
                        count++;
                    }
                    in.close();
                    responseBytes = baos.toByteArray();
                }
                if (failed) {
                    // The status text is URL-decoded and prefixed with the code, e.g. status 404
                    // with text "Not%20Found" gives "404 Not Found"; if decoding throws, the raw
                    // status text without the code is kept.
                    String replyText = httpMethod.getStatusText();
                    try {
                        replyText = returnCode + " " + URLDecoder.decode(replyText, "UTF-8");
                    } catch (Exception e) {
                        // nothing to do
                    }
                    response.setResponseText(replyText);
                    _log.debug("http error status: " + httpMethod.getStatusLine().toString());
                    _log.debug("http error response: " + (responseBytes != null ? new String(responseBytes) : ""));
                    // Callers test isFailed and isAuthorizationFailed to choose their error
                    // message.
                    response.setFailed(failed);
                }
                response.setResponseMessage(responseBytes);
                response.setMimeHeaders(responseHeaders);
            } catch (Exception ex) {
                _log.fatal("Error: ", ex);
                // Any error while reading the failed response is rethrown as HttpException, which
                // callers receive as an IOException.
                throw new org.apache.commons.httpclient.HttpException("Unable to read response: " + ex.getMessage());
            }
        }

        return response;
    }

    /**
     * reads response headers from the http method.
     *
     * @param httpMethod
     *            the http method
     * @return hashmap of headers
     */
    private HashMap<String, String> readResponseHeaders(HttpMethod httpMethod) {
        HashMap<String, String> responseHeaders = new HashMap<>();
        Header[] incomingHeaders = httpMethod.getResponseHeaders();
        for (int i = 0; i < incomingHeaders.length; i++) {
            // Repeated header names keep only the value of the last header with that name.
            responseHeaders.put(incomingHeaders[i].getName(), incomingHeaders[i].getValue());
        }
        return responseHeaders;
    }

    public HostConfiguration getHostConfiguration() {
        // Callers pass this configuration to init, which sets the host, port, protocol and proxy
        // on it before the request runs.
        return _httpClient.getHostConfiguration();
    }

    public int executeMethod(HostConfiguration hostConfiguration, HttpMethod method, HttpState state) throws org.apache.commons.httpclient.HttpException, IOException {
        // Every request made through this client carries the same User-Agent header before it is
        // executed with the caller's state.
        method.addRequestHeader(USER_AGENT, Constants.getHTTP_XP_NAME());
        return _httpClient.executeMethod(hostConfiguration, method, state);
    }

}
