package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.net.ssl.SSLException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PropPatchMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;
import org.apache.jackrabbit.webdav.xml.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle WebDAV operations on the right place, caring for authentication.
 */
public class PartnerRegistryClient {

    /**
     * common Error String.
     */
    private static final String AUTHORIZATION_ERROR = "Authorization error. ";
    /**
     * The DAV namespace.
     */
    public static final String NAMESPACE_DAV = "DAV:";
    /**
     * Used with NAMESPACE_DAV in uploadLocalPartner to store the profile's display name on the
     * uploaded file.
     */
    public static final String PROPERTY_DISPLAYNAME = "displayname";
    /**
     * Namespace of the XP properties.
     */
    public static final String NAMESPACE_XP = "XP:";
    /**
     * The useragent of the registry.
     */
    public static final String PROPERTY_XP_USERAGENT = "useragent";
    /**
     * logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger("Messenger.PartnerRegistryClient");
    /**
     * instance to worker with the registry.
     */
    private final RegistryHttpClient _registryHttpClient;
    /**
     * current configuration object.
     */
    private IMessengerConfig messengerConfig;

    /**
     * init the client connection with a instance of the registry http client.
     *
     * @param registryHttpClient
     *                              current instance of http client
     * @param messengerConfig
     *                              the current messenger config object
     */
    public PartnerRegistryClient(final RegistryHttpClient registryHttpClient, final IMessengerConfig messengerConfig) {
        // Every operation builds its own HttpState and host settings through this client, so the
        // only state held here is the two references.
        _registryHttpClient = registryHttpClient;
        // Not final because setMessengerConfig can replace it; uploadLocalPartner reads the
        // username from whichever config is set at call time.
        this.messengerConfig = messengerConfig;
    }

    /**
     * returns the URL of the path (on the server) with each element UTF-8 URL
     * encoded.
     *
     * @param aPath
     *                  the path
     * @return the resulting URL
     */
    private String getURLEncodedPath(final String aPath) {

        // Each segment is encoded on its own so the slashes stay path separators. Example: "user
        // one/a b.xml" becomes "user+one/a+b.xml", since URLEncoder uses form encoding ('+' for a
        // space).
        final StringBuilder result = new StringBuilder();

        // String.split drops trailing empty strings but keeps a leading one: "a/b/" gives "a/b",
        // "/a" gives "/a", and "" gives "".
        final String[] elements = aPath.split("/");
        for (int i = 0; i < elements.length; i++) {
            final String aElement = elements[i];
            // A separator goes before every element but the first, so n elements give n-1 slashes.
            if (i > 0) {
                result.append("/");
            }
            try {
                result.append(URLEncoder.encode(aElement, "UTF-8"));
            } catch (final UnsupportedEncodingException uee) {
                // can't happen, as UTF-8 is a JVM specification
            }
        }
        return result.toString();
    }

    private String getFullURL(final URL registryUrl, final String target) {
        String url = registryUrl.getPath();
        // Guarantees exactly one slash between base and target; an empty base path becomes "/".
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url + getURLEncodedPath(target);
    }

    /**
     * upload a local file.<br>
     *
     * @param file
     *                    local file
     * @param target
     *                    target path
     * @throws IOException
     *                         exception
     * @throws RegistryException
     *                    registry exception
     */
    public void uploadFile(File file, String target) throws IOException, RegistryException {
        PutMethod putMethod = null;
        // The file is opened before any network setup, so a missing file fails before init runs.
        // The stream is closed before the finally block releases the connection.
        try (FileInputStream fis = new FileInputStream(file);) {
            HttpState state = new HttpState();
            HostConfiguration hostConfiguration = _registryHttpClient.getHostConfiguration();
            // init must run first: it returns the URL whose path prefixes the target and fills
            // hostConfiguration and state with host, proxy and credentials.
            URL registryUrl = _registryHttpClient.init(hostConfiguration, state);
            putMethod = new PutMethod(getFullURL(registryUrl, target));
            InputStreamRequestEntity requestEntity = new InputStreamRequestEntity(fis);
            putMethod.setRequestEntity(requestEntity);

            int resultCode = _registryHttpClient.executeMethod(hostConfiguration, putMethod, state);
            WebDAVResponse response = _registryHttpClient.handleResponse(resultCode, putMethod);
            // handleResponse also marks authorization failures as failed, so this check must come
            // first or the authorization prefix is lost.
            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            }
            if (response.isFailed()) {
                throw new RegistryException(-1, "Could not upload file. " + response.getResponseText());
            }
        } finally {
            if (putMethod != null) {
                putMethod.releaseConnection();
            }
        }
    }

    /**
     * download a remote file.
     *
     * @param aLocalPath
     *                  local file
     * @param aSource
     *                  source name of the remote file
     * @return the local file, which was downloaded
     * @throws IOException
     *                  exception
     * @throws RegistryException
     *                  Registry exception
     */
    public File downloadFile(final File aLocalPath, final String aSource) throws IOException, RegistryException {
        GetMethod getMethod = null;
        // Opening the stream creates or truncates the local file before the request, so a failed
        // download leaves it behind, possibly empty.
        try (FileOutputStream fos = new FileOutputStream(aLocalPath)) {
            HttpState state = new HttpState();
            HostConfiguration hostConfiguration = _registryHttpClient.getHostConfiguration();
            URL registryUrl = _registryHttpClient.init(hostConfiguration, state);
            getMethod = new GetMethod(getFullURL(registryUrl, aSource));
            int resultCode = _registryHttpClient.executeMethod(hostConfiguration, getMethod, state);
            WebDAVResponse response = _registryHttpClient.handleResponse(resultCode, getMethod);

            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            }
            if (response.isFailed()) {
                throw new RegistryException(-1, "Could not download file. " + response.getResponseText());
            }
            // The body is copied only after both checks; for failed responses handleResponse has
            // already read it.
            IOUtil.write(getMethod.getResponseBodyAsStream(), fos);
        } catch (SSLException e) {
            throw new RegistryException(-1, "Communication error. " + e.toString());
        } catch (final IOException ioe) {
            LOG.error("Failed to download File from Partner-Registry. " + ioe.getMessage());
            throw ioe;
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
        // The same File passed in is returned.
        return aLocalPath;
    }

    /**
     * Deletes a remote file, with the same authorization-then-failure checks as the other
     * operations.
     */
    public void deleteFile(String aSource) throws RegistryException, IOException {
        DeleteMethod deleteMethod = null;
        try {
            HttpState state = new HttpState();
            HostConfiguration hostConfiguration = _registryHttpClient.getHostConfiguration();
            URL registryUrl = _registryHttpClient.init(hostConfiguration, state);
            deleteMethod = new DeleteMethod(getFullURL(registryUrl, aSource));
            int resultCode = _registryHttpClient.executeMethod(hostConfiguration, deleteMethod, state);
            WebDAVResponse response = _registryHttpClient.handleResponse(resultCode, deleteMethod);

            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            }
            if (response.isFailed()) {
                throw new RegistryException(-1, "Could not download file. " + response.getResponseText());
            }
        } finally {
            if (deleteMethod != null) {
                deleteMethod.releaseConnection();
            }
        }
    }

    /**
     * define/change a property of a remote file.
     *
     * @param target
     *                        remote file, which is tagged
     * @param nameSpace
     *                        name space string
     * @param propName
     *                        for example GETLASTMODIFIED
     * @param value
     *                        the new value
     * @throws IOException
     *                               exception
     * @throws RegistryException
     *                    Registry Exception
     */
    public void changeProperty(String target, String nameSpace, String propName, String value) throws IOException, RegistryException {
        // The string is a namespace URI, for example NAMESPACE_DAV or NAMESPACE_XP.
        changeProperty(target, Namespace.getNamespace(nameSpace), propName, value);
    }

    /**
     * define/change a property of a remote file.
     *
     * @param target
     *                        remote file, which is tagged
     * @param nameSpace
     *                        name space
     * @param propName
     *                        for example GETLASTMODIFIED
     * @param value
     *                        the new value
     * @throws IOException
     *                               exception
     * @throws RegistryException
     *                    Registry Exception
     */
    public void changeProperty(String target, Namespace nameSpace, String propName, String value) throws IOException, RegistryException {
        PropPatchMethod propPatchMethod = null;
        try {
            HttpState state = new HttpState();
            HostConfiguration hostConfiguration = _registryHttpClient.getHostConfiguration();
            URL registryUrl = _registryHttpClient.init(hostConfiguration, state);
            DavPropertySet newProps = new DavPropertySet();

            // Left empty, so the PROPPATCH only sets properties and removes none.
            DavPropertyNameSet removeProperties = new DavPropertyNameSet();

            // One property per request; setting two properties takes two round trips, as in
            // uploadLocalPartner.
            DavProperty<String> davProp = new DefaultDavProperty<String>(propName, value, nameSpace);
            newProps.add(davProp);

            propPatchMethod = new PropPatchMethod(getFullURL(registryUrl, target), newProps,
                    removeProperties);
            int resultCode = _registryHttpClient.executeMethod(hostConfiguration, propPatchMethod, state);
            WebDAVResponse response = _registryHttpClient.handleResponse(resultCode, propPatchMethod);

            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            }
            if (response.isFailed()) {
                throw new RegistryException(-1, "Could not change a WebDAV property. " + response.getResponseText());
            }
        } finally {
            if (propPatchMethod != null) {
                propPatchMethod.releaseConnection();
            }
        }
    }

    /**
     * get all available meta data of a remote file.
     *
     * @param target
     *                        remote file
     * @return the set of meta data properties
     * @throws IOException
     *                               exception
     * @throws RegistryException
     *                    Registry Exception
     */
    private DavPropertySet getAllProperties(String target) throws IOException, RegistryException {
        PropFindMethod propFindMethod = null;
        try {
            HttpState state = new HttpState();
            HostConfiguration hostConfiguration = _registryHttpClient.getHostConfiguration();
            URL registryUrl = _registryHttpClient.init(hostConfiguration, state);
            // 1 = all properties
            propFindMethod = new PropFindMethod(getFullURL(registryUrl, target), 1, 0);
            // A depth of 0 asks for the target alone.
            int resultCode = _registryHttpClient.executeMethod(hostConfiguration, propFindMethod, state);
            WebDAVResponse response = _registryHttpClient.handleResponse(resultCode, propFindMethod);

            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            }
            if (response.isFailed()) {
                throw new RegistryException(-1, "Could not change a WebDAV property. " + response.getResponseText());
            }
            final MultiStatus multiStatus = propFindMethod.getResponseBodyAsMultiStatus();
            // Only the first response of the multistatus is read, and only the properties that
            // came back with status 200.
            return multiStatus.getResponses()[0].getProperties(200);
        } catch (HttpException | DavException e) {
            throw new RegistryException(-1, "Could not read properties from registry. " + e.toString());
        } finally {
            if (propFindMethod != null) {
                propFindMethod.releaseConnection();
            }
        }
    }

    /**
     * @return
     *          returns true, if the registry is enabled
     */
    public boolean isRegistryEnabled() {
        // Only checks that URL, username and password are configured and readable; the registry is
        // not contacted.
        boolean valid;
        try {
            _registryHttpClient.checkRegistrySettings();
            valid = true;
        } catch (RegistryException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * get the last modification date of the remote file.
     *
     * @param target
     *                        remote file
     * @return date object
     * @throws IOException
     *                               exception
     * @throws RegistryException
     *                    Registry Exception
     * @throws DateParseException
     *                               exception
     */
    public Date getLastModified(String target) throws RegistryException, IOException, DateParseException {
        final DavPropertySet props = getAllProperties(target);
        @SuppressWarnings("unchecked")
        final DavProperty<String> lastModified = (DavProperty<String>) props.get(DavPropertyName.GETLASTMODIFIED);
        // The value must parse as an HTTP date, otherwise DateParseException is thrown.
        return DateUtil.parseDate(lastModified.getValue());
    }

    /**
     * Publishes a local profile in four steps: upload, metadata, read back the server timestamp,
     * save locally. An upload failure aborts before the other steps.
     */
    public void uploadLocalPartner(ICppPartner profile) throws RegistryException {
        try {
            // construct target url
            String target = messengerConfig.getRegistryUsername() + "/" + profile.getLocalId() + ".xml";

            // the remote file is always { registry-username/local-id.xml }
            if (profile.getRemoteFile() == null || profile.getRemoteFile().trim().length() == 0
                    || !profile.getRemoteFile().equals(target)) {
                // The target always contains "/" and ".xml", so it is never blank. The effect is
                // to set the remote file whenever it differs from the target.
                profile.setRemoteFile(target);
            }

            uploadFile(profile.getFilePublic(), target);

            // Metadata is best effort: failures are logged and the upload still counts as
            // successful.
            try {
                changeProperty(target, PartnerRegistryClient.NAMESPACE_DAV, PartnerRegistryClient.PROPERTY_DISPLAYNAME,
                        profile.getDisplayName());
                changeProperty(target, PartnerRegistryClient.NAMESPACE_XP, PartnerRegistryClient.PROPERTY_XP_USERAGENT,
                        Constants.getHTTP_XP_NAME());
            } catch (RegistryException e) {
                // The array is passed as the varargs argument, so SLF4J fills both placeholders
                // from it.
                LOG.error("could not set MetaData value for partner profile {}: {}",
                        new Object[] { profile.getFilePublic().getName(), e.toString() });
            }

            // The server's timestamp is stored, not the local clock, so the local record matches
            // the registry copy.
            Date lm = getLastModified(target);
            profile.setLastModified(lm.getTime());
            // save the distributed modifying info back to db
            profile.saveWithoutTimeStampModify();
        } catch (RegistryException je) {
            // RegistryException is rethrown unchanged. Any other exception, such as IOException,
            // DateParseException or a runtime error, is wrapped with code -1.
            LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.getMessage());
            throw je;
        } catch (Exception je) {
            LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.toString());
            throw new RegistryException(-1, "Could not upload profile.", je);
        }
    }

    /**
     * Set a new reference to the messengerConfig
     *
     * @param messengerConfig
     *          messenger config reference
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        // This only changes the username used in remote paths. Credentials come from the config
        // held by RegistryHttpClient.
        this.messengerConfig = messengerConfig;
    }
}
