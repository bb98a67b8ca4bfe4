/*
 * Struts form bean for the archive settings page. It holds the archive flags, the two folder
 * names, the cleanup time, and the database and file maximum ages with their delete switches.
 * ShowArchiveConfig fills it from the messenger configuration. On submit, reset clears the
 * checkbox flags before the request values are applied, and validate checks the entered values and
 * returns the collected errors.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ArchiveForm extends XmlPipeForm {

    private static final long serialVersionUID = -9079668036607980785L;
    /**
     * Hours 0 to 23 with an optional leading digit, two-digit minutes, then a colon and optional
     * two-digit seconds: "03:00:00" and "3:00:" match, while "03:00" fails because the second
     * colon is required.
     */
    private final static String TIME_STRING_PATTERN = "^([0-1]?[0-9]|[2][0-3]):([0-5][0-9]):([0-5][0-9])?$";
    private final static Pattern TIME_PATTERN = Pattern.compile(TIME_STRING_PATTERN);
    private String _folder;
    private String _failedFolder;
    private boolean _compression;
    private boolean _backendEnvelope;
    private boolean _ebXML;
    private boolean _payload;
    private boolean _certificate;
    private boolean _signature;
    private boolean _attachement;
    private String _deleteTime;

    private String _dbMaxAge;
    private boolean _dbDelete;
    private String _fileMaxAge;
    private boolean _fileDelete;

    public boolean getEbXML() {
        return _ebXML;
    }

    public void setEbXML(boolean ebXML) {
        _ebXML = ebXML;
    }

    public boolean getCertificate() {
        return _certificate;
    }

    public void setCertificate(boolean certificate) {
        _certificate = certificate;
    }

    public boolean getCompression() {
        return _compression;
    }

    public void setCompression(boolean compression) {
        _compression = compression;
    }

    public boolean getBackendEnvelope() {
        return _backendEnvelope;
    }

    public void setBackendEnvelope(boolean backendEnvelope) {
        _backendEnvelope = backendEnvelope;
    }

    public boolean getPayload() {
        return _payload;
    }

    public void setPayload(boolean payload) {
        _payload = payload;
    }

    public boolean getSignature() {
        return _signature;
    }

    public void setSignature(boolean signature) {
        _signature = signature;
    }

    public boolean getAttachement() {
        return _attachement;
    }

    public void setAttachement(boolean attachement) {
        _attachement = attachement;
    }

    public String getDeleteTime() {
        return _deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        _deleteTime = deleteTime;
    }

    public String getDbMaxAge() {
        return _dbMaxAge;
    }

    public void setDbMaxAge(String dbMaxAge) {
        _dbMaxAge = dbMaxAge;
    }

    public boolean isDbDelete() {
        return _dbDelete;
    }

    public void setDbDelete(boolean dbDelete) {
        _dbDelete = dbDelete;
    }

    public String getFileMaxAge() {
        return _fileMaxAge;
    }

    public void setFileMaxAge(String fileMaxAge) {
        _fileMaxAge = fileMaxAge;
    }

    public boolean isFileDelete() {
        return _fileDelete;
    }

    public void setFileDelete(boolean fileDelete) {
        _fileDelete = fileDelete;
    }

    public String getFolder() {
        return _folder;
    }

    public void setFolder(String folder) {
        // Folder names are trimmed so that whitespace-only input counts as blank in validate; null
        // stays null.
        _folder = folder == null ? null : folder.trim();
    }

    public String getFailedFolder() {
        return _failedFolder;
    }

    public void setFailedFolder(String failedFolder) {
        _failedFolder = failedFolder == null ? null : failedFolder.trim();
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        super.validate(mapping, request);
        
        // Each maximum age is checked only when its delete switch is on, so a blank or invalid age
        // is accepted while deletion is off.
        if (_dbDelete) {
        	checkNumber(getMessage(_applicationResources, "archiveConfig.archive.db.maximum.age"), _dbMaxAge , 1, -1);
        }
        if (_fileDelete) {
        	checkNumber(getMessage(_applicationResources, "archiveConfig.archive.file.maximum.age"), _fileMaxAge , 1, -1);
        }
    	
        // Both folder names are required whatever the delete switches say.
        if (StringUtils.isBlank(_folder)) {
            addError(getMessage(_applicationResources, "archiveConfig.archive.folder.name"), getMessage(_messages_for_jsp_pmr, "fill.in.folder.name"));
        }
        if (StringUtils.isBlank(_failedFolder)) {
            addError(getMessage(_applicationResources, "archiveConfig.archive.folder.failed.name"), getMessage(_messages_for_jsp_pmr, "fill.in.folder.name"));
        }

        // A cleanup time that is filled in must match TIME_PATTERN; a blank one is an error only
        // when database or file deletion is enabled.
        if (StringUtils.isNotBlank(_deleteTime)) {
            if (!TIME_PATTERN.matcher(_deleteTime).matches()) {
                addError(getMessage(_applicationResources, "archiveConfig.archive.deleteTime"), getMessage(_messages_for_jsp_pmr, "fill.in.cleanup.time"));
            }
        } else if (_dbDelete || _fileDelete) {
        	addError(getMessage(_applicationResources, "archiveConfig.archive.deleteTime"), getMessage(_messages_for_jsp_pmr, "fill.in.cleanup.time"));
        }
        
        return getErrors();
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before copying request values in, and an unchecked checkbox sends no
        // parameter, so these flags are cleared here to let unticked boxes end up false.
        _ebXML = false;
        _certificate = false;
        _backendEnvelope = false;
        _payload = false;
        _signature = false;
        _attachement = false;
        _dbDelete = false;
        _fileDelete = false;
        // A submission without a deleteTime parameter keeps this default.
        _deleteTime = "03:00:00";
    }
}
