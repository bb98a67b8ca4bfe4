package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * The form bean class for the 'Install Certificate from Peer' page
 *
 */
public class InstallClientCertificateForm extends XmlPipeForm {

    private static final long serialVersionUID = -130917602171347458L;

    public static final String EMPTY = "";
    public static final String IMPORT_TYPE_BASE64 = "base64";
    public static final String IMPORT_TYPE_FILE = "file";
    public static final String IMPORT_TYPE_PROFILE = "profile";
    /**
     * Line terminator used when setCert() rebuilds the pasted certificate.
     */
    private static final String LINE_BREAK = "\r\n";
    public static final String SESSION_ATTR_REMOTE_PARTNERS = "remotePartners";

    /**
     * The upload file used to import the certificate if 'import-type' is {@link #IMPORT_TYPE_FILE}.
     */
    private FormFile _uploadFile;

    /**
     * 'Import Type' is one of {@link #IMPORT_TYPE_BASE64}, {@link #IMPORT_TYPE_FILE},
     * {@link #IMPORT_TYPE_PROFILE}
     */
    private String _importType;

    private String _cert;

    private List<String> _certAliases;

    private String _remotePartnerLocalId;

    /**
     * Internal Persistence. Whether an installed certificate is to be
     * overwritten.
     */
    private boolean _overwrite;

    /**
     * Internal Persistence. Whether the certificate is already installed.
     */
    private boolean _alreadyInstalled;

    public InstallClientCertificateForm() {
        super();
    }

    public List<String> getCertAliases() {
        return _certAliases;
    }

    public void setCertAliases(List<String> certAliases) {
        this._certAliases = certAliases;
    }

    /**
     * Validate the properties that have been set from this HTTP request, and
     * return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found. If no errors are found, return
     * <code>null</code> or an <code>ActionErrors</code> object with no
     * recorded error messages.
     *
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     * @return ActionErrors
     */
    @Override
    public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) {
        // Its return value is not used; the result of this method comes from getErrors() below.
        super.validate(mapping, request);
        String importType = getImportType();

        // A missing or blank import type gets one generic error, and no field checks run.
        if (importType == null || importType.trim().equals("")) {
            // cert import type cannot be empty
            addError("Choose the import way!");
        } else if (IMPORT_TYPE_BASE64.equals(importType)) {
            // setCert() drops blank lines, so a paste of only whitespace arrives here as an empty
            // string and is reported as missing.
            if (_cert == null || _cert.length() == 0) {
                addError(getMessage(_label_pmr, "certificate"),
                        getMessage(_messages_for_jsp_pmr, "paste.certificate.in.input.field"));
            }
        } else if (IMPORT_TYPE_FILE.equals(importType)) {
            // A file part whose name is empty counts as no file chosen.
            if (_uploadFile == null || _uploadFile.getFileName().length() == 0) {
                addError(getMessage(_label_pmr, "file"),
                        getMessage(_messages_for_jsp_pmr, "missing.cert.file"));
            }
        }

        // else profile
        return getErrors();

    }

    /**
     * Does nothing; the properties keep their values.
     *
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

    }

    /**
     * See {@link #_uploadFile}.
     */
    public FormFile getUploadFile() {
        return _uploadFile;
    }

    /**
     * See {@link #_uploadFile}.
     */
    public void setUploadFile(FormFile uploadFile) {
        this._uploadFile = uploadFile;
    }

    /**
     * See {@link #_cert}.
     */
    public String getCert() {
        return _cert;
    }

    /**
     * See {@link #_cert}. Strips empty lines from cert.
     */
    public void setCert(String cert) {
        // Precondition: cert is non-null. The reader is built outside the try, so a null argument
        // is not turned into EMPTY below.
        LineNumberReader lr = new LineNumberReader(new StringReader(cert));
        String line = null;
        try {
            StringBuffer newCert = new StringBuffer();
            // Each line is trimmed and kept only if non-empty, then ended with CRLF; for example "
            // AB  \n\n CD" becomes "AB\r\nCD\r\n".
            while ((line = lr.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) {
                    newCert.append(line);
                    newCert.append(LINE_BREAK);
                }
            }
            this._cert = newCert.toString();
        } catch (Exception e) {
            // readLine() declares IOException. On any failure the cert is left empty, which
            // validate() then reports as missing for the base64 import.
            this._cert = EMPTY;
        }
    }

    /**
     * See {@link #_importType}.
     */
    public String getImportType() {
        return _importType;
    }

    /**
     * See {@link #_importType}.
     */
    public void setImportType(String importType) {
        this._importType = importType;
    }

    /**
     * See {@link #_remotePartnerLocalId}.
     */
    public String getRemotePartnerLocalId() {
        return _remotePartnerLocalId;
    }

    /**
     * See {@link #_remotePartnerLocalId}.
     */
    public void setRemotePartnerLocalId(String remotePartnerLocalId) {
        this._remotePartnerLocalId = remotePartnerLocalId;
    }

    public boolean isAlreadyInstalled() {
        return _alreadyInstalled;

    }

    public void setAlreadyInstalled(boolean alreadyInstalled) {
        this._alreadyInstalled = alreadyInstalled;
    }

    public boolean isOverwrite() {
        return _overwrite;
    }

    public void setOverwrite(boolean _overwrite) {
        this._overwrite = _overwrite;
    }

    /**
     * Clears only the two internal flags; all other properties keep their values.
     */
    public void reset() {
            setAlreadyInstalled(false);
            setOverwrite(false);
        }

}
