/*
 * Struts form behind the CA certificate import page, carrying the import type, CA type, pasted
 * text or uploaded file, and the overwrite flags that InstallCaCertificate reads and sets.
 * validate only checks that the input belonging to the chosen import type is present. setCert
 * normalizes pasted text before the action parses it. reset leaves every field unchanged.
 */
package de.seldadex.xmlpipe.admintool.certificates;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class InstallCaCertificateForm extends XmlPipeForm
{
    public static final String EMPTY = ""; //$NON-NLS-1$
    public static final String IMPORT_TYPE_BASE64 = "base64"; //$NON-NLS-1$
    public static final String IMPORT_TYPE_FILE = "file"; //$NON-NLS-1$
    public static final String CA_TYPE_SERVER = "secureserver"; //$NON-NLS-1$
    public static final String CA_TYPE_CLIENT = "secureclient"; //$NON-NLS-1$
    public static final String CA_TYPE_TOMCAT = "tomcat"; //$NON-NLS-1$
    public static final String CA_TYPE_MESSENGER = "messenger"; //$NON-NLS-1$

    /**
     * Separator appended after each kept line in setCert, whatever line endings the pasted text
     * used.
     */
    private static final String LINE_BREAK = "\r\n";

	private static final long serialVersionUID = 2488985726138231230L;
	private String _caType;
    private FormFile _uploadFile;
	private String _importType;

    /** Certificate as base64 encoded string */
	private String _cert;
	private boolean _fullPage;
	private String _pageTitle;
    /**
     * When true, the action replaces a certificate already stored under the same alias or id.
     */
    private boolean _overwrite;
    /**
     * Set by the action when a matching certificate exists and overwrite was off, so the page can
     * offer the overwrite choice.
     */
    private boolean _alreadyInstalled;

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {

        super.validate(mapping, request);

		String importType = getImportType();

		// A null or blank import type gets a plain-text error. An unknown non-blank type passes
		// validation, and the action then installs nothing.
		if (importType == null || importType.trim().equals(EMPTY)) {
			this.addError("Choose the import way!");

		} else if (IMPORT_TYPE_BASE64.equals(importType)) {

			// Checks the normalized value, so text made only of blank lines counts as empty and
			// fails here.
			if (_cert == null || _cert.length() == 0) {
				addError(getMessage(_label_pmr, "certificate"),
						getMessage(_messages_for_jsp_pmr, "paste.certificate.in.input.field")); //$NON-NLS-1$
			}

		} else if (IMPORT_TYPE_FILE.equals(importType)) {

			if (_uploadFile == null|| _uploadFile.getFileName().length() == 0) {
				addError(getMessage(_label_pmr, "file"),
						getMessage(_messages_for_jsp_pmr, "missing.cert.file")); //$NON-NLS-1$
			}
		}

        return getErrors();
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {

    }

    public FormFile getUploadFile()
    {
        return _uploadFile;
    }

    public void setUploadFile(FormFile uploadFile)
    {
        this._uploadFile = uploadFile;
    }

    public String getCert()
    {
        return _cert;
    }

    /**
     * Trims every line, drops empty ones and ends each kept line with CRLF; for example "  AB \n\n
     * CD" becomes "AB\r\nCD\r\n".
     */
    public void setCert(String cert)
    {
        final LineNumberReader lr = new LineNumberReader(new StringReader(cert));
        String line = null;

        try {
            final StringBuffer newCert = new StringBuffer();
            while ((line = lr.readLine()) != null) {
                line = line.trim();
                if(line.length()==0)
                    continue;

                newCert.append(line);
                newCert.append(LINE_BREAK);
            }
            this._cert = newCert.toString();
        } catch (final Exception e) {
            // Any exception while splitting the text leaves an empty certificate, which validate
            // then reports as missing.
            this._cert = EMPTY;
        }
    }

    public String getImportType()
    {
        return _importType;
    }

    public void setImportType(String importType)
    {
        this._importType = importType;
    }

    public String getCaType()
    {
        return _caType;
    }

    public void setCaType(String caType)
    {
        this._caType = caType;
    }

    public boolean isOverwrite()
    {
        return _overwrite;
    }

    public void setOverwrite(boolean overwrite)
    {
        this._overwrite = overwrite;
    }

    public boolean isFullPage()
    {
        return _fullPage;
    }

    public void setFullPage(boolean fullPage)
    {
        this._fullPage = fullPage;
    }

    public String getPageTitle()
    {
        return _pageTitle;
    }

    public void setPageTitle(String pageTitle)
    {
        this._pageTitle = pageTitle;
    }

    public boolean isAlreadyInstalled()
    {
        return _alreadyInstalled;
    }

    public void setAlreadyInstalled(boolean alreadyInstalled)
    {
        this._alreadyInstalled = alreadyInstalled;
    }
}
