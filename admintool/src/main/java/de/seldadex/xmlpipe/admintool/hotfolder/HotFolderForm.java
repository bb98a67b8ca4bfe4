/*
 * Form bean for the hot folder page that holds a filename pattern and checks it. create returns a
 * new empty MessengerConnection on each call, for use wherever a commons-collections Factory of
 * rows is needed. validate skips its check when the submit only adds or deletes a messenger.
 * Otherwise it expands the filename pattern against the sample message from
 * HotFolderFilenamePatternSampleAction. It then reports a blank pattern, a builder exception, or a
 * result containing any character from INVALID_CHARS_FOR_FILENAME_PATTERN.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.adapter.hotfolder.support.ICustomNameBuilder;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.Factory;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class HotFolderForm extends AbstractHotFolderForm implements Factory {

    private static final long serialVersionUID = 1015457849649094526L;

    private String _filenamePattern;

    public Object create() {
        return new MessengerConnection();
    }

    public String getFilenamePattern() {
        return _filenamePattern;
    }

    public void setFilenamePattern(String filenamePattern) {
        this._filenamePattern = filenamePattern;
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        super.validate(mapping, request);

        if (isConnectionOperation(request)) {
            return getErrors();
        }

        // Blank covers null, empty and whitespace-only input, so "   " is reported as missing and
        // never expanded.
        if (!StringUtils.isNotBlank(_filenamePattern)) {
            addError(getMessage(_label_pmr, "hotfolder.filename.pattern"),
                    getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.empty"));
        } else {
            try {
                ICustomNameBuilder filenameBuilder = new CustomNameBuilder(_filenamePattern, true);
                String filename = filenameBuilder.build(HotFolderFilenamePatternSampleAction.DUMMY_BACKEND_MESSAGE);

                if (!StringUtils.containsNone(filename, HotFolderCfg.INVALID_CHARS_FOR_FILENAME_PATTERN)) {
                    StringBuilder errorText = new StringBuilder();
                    errorText.append(getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.error")).append(":");
                    for (char invalidChar : HotFolderCfg.INVALID_CHARS_FOR_FILENAME_PATTERN) {
                        errorText.append(" ").append(invalidChar);
                    }

                    addError(getMessage(_label_pmr, "hotfolder.filename.pattern"), errorText.toString());
                }
            } catch (Exception e) {
                // A pattern the builder rejects is reported with the exception's message instead
                // of failing validate.
                addError(getMessage(_label_pmr, "hotfolder.filename.pattern"), e.getMessage());
            }
        }
        return getErrors();
    }

    /**
     * Matches by prefix, so addMessenger.x from an image button and any parameter starting with
     * delMessenger both count as connection operations.
     */
    private boolean isConnectionOperation(HttpServletRequest request) {

        for (@SuppressWarnings("unchecked")
        Enumeration<String> paramNames = request.getParameterNames(); paramNames.hasMoreElements();) {
            String paramName = paramNames.nextElement();

            if (paramName != null) {
                if (paramName.startsWith("addMessenger.x")) {
                    return true;
                }

                if (paramName.startsWith("delMessenger")) {
                    return true;
                }
            }
        }

        return false;
    }
}
