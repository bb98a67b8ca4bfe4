package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Form bean for a server certificate given either as pasted base64 text or as an uploaded file,
 * plus the certificate details shown on the page.
 */
public class ServerCertificateForm extends XmlPipeForm {

    private static final long serialVersionUID = 3174033348303218730L;
    private static final String LINE_BREAK = "\r\n";
    /**
     * The upload file used to import the certificate if it is not pasted as base64.
     */
    private FormFile _uploadFile;
    /**
     * A second upload file.
     */
    private FormFile _uploadFile2;

    private String _subject;
    private String _issuer;
    private String _validFrom;
    private String _validTo;
    private String _serialNum;
    private String _serialNumHex;
    private String keyPairInfo;

    private boolean _valid;
    /**
     * Chooses between the pasted cert and the upload in validate(). reset() does not clear it.
     */
    private boolean _base64;

    // the pasted certificate
    private String _cert;

    /**
     * Password protecting the private key.
     */
    private String _password;

    /**
     * Creates a new instance of {@link ServerCertificateForm}.
     */
    public ServerCertificateForm() {
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @param password    The password to set.
     */
    public void setPassword(String password) {
        // Trimmed, so surrounding blanks are not part of the password; null stays null.
        this._password = password != null ? password.trim() : null;
    }

    /**
     * Validate the properties that have been set from this HTTP request, and
     * return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found. If no errors are found, return
     * <code>null</code> or an <code>ActionErrors</code> object with no
     * recorded error messages.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     * @return ActionErrors
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        super.validate(mapping, request);

        // _base64 selects which input is required, and only that one is checked. The second upload
        // file and the password are not validated here.
        if (_base64) {
            if (_cert == null || _cert.length() == 0) {
                addError(
                        getMessage(_label_pmr, "certificate"),
                        getMessage(_messages_for_jsp_pmr, "paste.certificate.in.input.field"));
            }
        } else { // upload
            // A file part whose name is empty counts as no file chosen.
            if (_uploadFile == null || _uploadFile.getFileName().length() == 0) {
                addError(
                        getMessage(_label_pmr, "file"),
                        getMessage(_messages_for_jsp_pmr, "missing.cert.file"));

            }
        }

        return getErrors();
    }

    /**
     * Does nothing; the properties keep their values.
     *
     * @param mapping The mapping used to select this instance
     * @param request The servlet request we are processing
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

    }

    public String getKeyPairInfo() {
        return keyPairInfo;
    }

    public void setKeyPairInfo(String keyPairInfo) {
        this.keyPairInfo = keyPairInfo;
    }

    /**
     * @return Returns the _issuer.
     */

    public String getIssuer() {
        return _issuer;
    }


    /**
     * @param issuer The issuer to set.
     */
    public void setIssuer(String issuer) {
        this._issuer = issuer;
    }

    /**
     * @return Returns the _serialNum.
     */
    public String getSerialNum() {
        return _serialNum;
    }

    /**
     * @return Returns the hex serial number followed by the decimal one in brackets,
     *         or an empty string if there is no serial number
     */
    public String getHtmlSerialNum() {
        // Gives the hex form followed by the decimal one: serialNumHex "FF" and serialNum "255"
        // give "FF (255)". A blank decimal number gives an empty string even if a hex value is
        // set.
        String serialNum = getSerialNum();
        if (serialNum != null && !serialNum.trim().equals("")) {
            return getSerialNumHex() + " (" + serialNum + ")";
        }
        return "";
    }
    
    /**
     * @param num The serialNum to set.
     */
    public void setSerialNum(String num) {
        this._serialNum = num;
    }
    
    /**
     * @return Returns the subject.
     */
    public String getSubject() {
        return _subject;
    }
    
    /**
     * @param subject The subject to set.
     */
    public void setSubject(String subject) {
        this._subject = subject;
    }
    
    /**
     * @return Returns the _validFrom.
     */
    public String getValidFrom() {
        return _validFrom;
    }
    
    /**
     * @param from The validFrom to set.
     */
    public void setValidFrom(String from) {
        this._validFrom = from;
    }
    
    /**
     * @return Returns the _validTo.
     */
    public String getValidTo() {
        return _validTo;
    }
    
    /**
     * @param to The validTo to set.
     */
    public void setValidTo(String to) {
        this._validTo = to;
    }
    
    /**
     * @return Returns the uploadFile.
     */
    public FormFile getUploadFile() {
        return _uploadFile;
    }
    
    /**
     * @param uploadFile The uploadFile to set.
     */
    public void setUploadFile(FormFile uploadFile) {
        this._uploadFile = uploadFile;
    }

    /**
     * @return Returns the uploadFile2.
     */
    public FormFile getUploadFile2() {
        return _uploadFile2;
    }
    
    /**
     * @param uploadFile2 The uploadFile2 to set.
     */
    public void setUploadFile2(FormFile uploadFile2) {
        this._uploadFile2 = uploadFile2;
    }
    
    /**
     * @return Returns the cert.
     */
    public String getCert() {
        return _cert;
    }

    /**
     * @param cert The cert to set. Strips empty lines from cert.
     */
    public void setCert(String cert) {
        // Precondition: cert is non-null. The reader is built outside the try, so a null argument
        // is not turned into an empty string below.
        LineNumberReader lr = new LineNumberReader(new StringReader(cert));
        String line = null;
        try {
            StringBuffer newCert = new StringBuffer();
            // Trimmed non-empty lines are joined with CRLF, so " AB \n\nCD" becomes "AB\r\nCD\r\n"
            // and whitespace-only input becomes empty.
            while ((line = lr.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) {
                    newCert.append(line);
                    newCert.append(LINE_BREAK);
                }
            }
            this._cert = newCert.toString();
        } catch (Exception e) {
            // On a read failure the cert is empty, which validate() reports as missing when
            // _base64 is set.
            this._cert = "";
        }
    }

    public boolean getBase64() {
        return _base64;
    }
    
    public void setBase64(boolean base64) {
        this._base64 = base64;
    }
    
    /**
     * @return Returns the _valid.
     */
    public boolean getValid() {
        return _valid;
    }
    
    /**
     * @param valid The valid to set.
     */
    public void setValid(boolean valid) {
        this._valid = valid;
    }
    
    public String getSerialNumHex() {
        return _serialNumHex;
    }
    
    public void setSerialNumHex(String serialNumHex) {
        this._serialNumHex = serialNumHex;
    }

}
