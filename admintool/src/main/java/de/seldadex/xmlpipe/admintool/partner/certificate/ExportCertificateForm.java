package de.seldadex.xmlpipe.admintool.partner.certificate;

public class ExportCertificateForm extends XmlPipeCertificateForm {
    private static final long serialVersionUID = -7955223699622353381L;

    /**
     * Returned by getHtmlSerialNum for a null or blank serial number.
     */
    public static final String EMPTY = "";

    /**
     * The local or non-local identifier of the partner.
     */

    private String localID;

    /**
     * The password in case an export of a private key is to be made.
     */

    private String password;

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    /**
     * Returns the password entered by the user.
     *
     * @return the password entered by the user.
     */

    public String getPassword() {
        return password;
    }

    /**
     * Sets the password entered by the user the trimmed value of the given password.
     *
     * @param password
     *            The password the user entered for the export of a private key.
     */

    public void setPassword(String password) {
        // Trimming makes a whitespace-only password "", which the export treats as missing, and
        // surrounding spaces never take part in the comparison.
        this.password = password != null ? password.trim() : null;
    }

    /**
     *
     * @return String if serialNum is not null or empty: serialNumHex (serialNum)
     */
    public String getHtmlSerialNum() {
        String serialNum = getSerialNum();
        // A null or blank serial yields "" instead of a bare " ()" suffix.
        if (serialNum == null || serialNum.trim().equals(EMPTY)) {
            return EMPTY;
        }
        return getSerialNumHex() + " (" + serialNum + ")";
    }

}
