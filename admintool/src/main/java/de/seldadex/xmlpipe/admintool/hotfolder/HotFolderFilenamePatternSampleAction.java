/*
 * Struts action that shows the page a sample of where a received file would be written, based on
 * the inbox path pattern and filename pattern typed into the adapter form. Both patterns are
 * expanded with CustomNameBuilder against one fixed sample message that the static block builds
 * once. The forms' validate methods use that same message. execute stores the sample in the
 * request as sampleString and any problem as errorString, and always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.adapter.hotfolder.support.ICustomNameBuilder;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.util.Assert;

public class HotFolderFilenamePatternSampleAction extends AbstractHotFolderAction {

    // Logging-Framework
    private static final Log _log = LogFactory.getLog("Messenger.HotFolderFilenamePatternSampleAction");

    /**
     * Shared fixed message whose fields and OriginalFilename directive supply the values a pattern
     * is expanded with; it stays null if the BackEndMessage constructor throws.
     */
    protected static BackEndMessage DUMMY_BACKEND_MESSAGE = null;

    static {
        try {
            DUMMY_BACKEND_MESSAGE = new BackEndMessage("test".getBytes(), false);
            DUMMY_BACKEND_MESSAGE.setConversationID("Con-1234");
            DUMMY_BACKEND_MESSAGE.setTransferID("MID-1234");
            DUMMY_BACKEND_MESSAGE.setCreationTimestamp(123456789L);
            DUMMY_BACKEND_MESSAGE.setDatabaseId("7654321");
            DUMMY_BACKEND_MESSAGE.setDTDSet("DTD-Set");
            DUMMY_BACKEND_MESSAGE.setDTDVersionNumber("01.23");
            DUMMY_BACKEND_MESSAGE.setMessageName("Notification");
            DUMMY_BACKEND_MESSAGE.setReceiverOrganisation("Receiver");
            DUMMY_BACKEND_MESSAGE.setSenderOrganisation("Sender");
            DUMMY_BACKEND_MESSAGE.setTestFlag("true");
            DUMMY_BACKEND_MESSAGE.addProcessingDirective("OriginalFilename", "sample-originalFilename.xml");
        } catch (BackEndMessageException e) {
            _log.equals(e.getMessage());
        }
    }

    public HotFolderFilenamePatternSampleAction(HotFolderConfiguration hotFolderConfiguration) {
        super(hotFolderConfiguration);
    }

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        super.execute(mapping, form, request, response);

        // For any other form type nothing is set, and the page is forwarded unchanged.
        if (form != null && form instanceof HotFolderAdapterForm) {
            // Defaults to an empty error text, which only the catch block overwrites.
            request.setAttribute("errorString", "");
            HotFolderAdapterForm hfaForm = (HotFolderAdapterForm) form;
            String inboxPathPattern = hfaForm.getInbox();
            String filenamePattern = hfaForm.getFilenamePattern();

            try {
                // Assert.isTrue throws IllegalArgumentException with the localized empty-pattern
                // message, and the catch block turns that into errorString.
                Assert.isTrue(StringUtils.isNotBlank(filenamePattern), getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.empty"));

                // Stays null when no inbox was entered, and the sample is then just the file name.
                String folder = null;
                if (inboxPathPattern != null) {

                    // get server specific path separators
                    String substringAfter = StringUtils.substringAfter(inboxPathPattern, ":/"); // unix
                    if (StringUtils.isEmpty(substringAfter)) {
                        substringAfter = StringUtils.substringAfter(inboxPathPattern, ":\\"); // windows
                    }

                    if (StringUtils.isEmpty(substringAfter)) {
                        substringAfter = inboxPathPattern;
                    }

                    // check if inbox path is correct
                    ICustomNameBuilder tempPathBuilder = new CustomNameBuilder(substringAfter, false);

                    // Only the part after ":/" or ":\" is checked for invalid path characters, as
                    // in HotFolderAdapterForm.validate. The folder shown is built below from the
                    // full pattern, with the drive prefix included.
                    if (!StringUtils.containsNone(tempPathBuilder.build(DUMMY_BACKEND_MESSAGE), HotFolderCfg.INVALID_CHARS_FOR_FILE_PATH)) {
                        StringBuilder errorText = new StringBuilder();
                        errorText.append(getMessage(_label_pmr, "hotfolder.inbox")).append(": ");
                        errorText.append(getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.error")).append(":");
                        for (char invalidChar : HotFolderCfg.INVALID_CHARS_FOR_FILE_PATH) {
                            errorText.append(" ").append(invalidChar);
                        }

                        throw new IllegalArgumentException(errorText.toString());
                    }

                    ICustomNameBuilder pathBuilder = new CustomNameBuilder(inboxPathPattern, false);
                    folder = pathBuilder.build(DUMMY_BACKEND_MESSAGE);
                }

                // check filename
                ICustomNameBuilder filenameBuilder = new CustomNameBuilder(filenamePattern, true);
                String filename = filenameBuilder.build(DUMMY_BACKEND_MESSAGE);

                // The file name is checked against INVALID_CHARS_FOR_FILENAME_PATTERN, a different
                // set from the path check above.
                if (!StringUtils.containsNone(filename, HotFolderCfg.INVALID_CHARS_FOR_FILENAME_PATTERN)) {
                    StringBuilder errorText = new StringBuilder();
                    errorText.append(getMessage(_label_pmr, "hotfolder.filename.pattern")).append(": ");
                    errorText.append(getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.error")).append(":");
                    for (char invalidChar : HotFolderCfg.INVALID_CHARS_FOR_FILENAME_PATTERN) {
                        errorText.append(" ").append(invalidChar);
                    }

                    throw new IllegalArgumentException(errorText.toString());
                }

                // Folder and file name are joined with "/" whatever separators the folder uses:
                // folder "C:\in" and file "a.xml" give "C:\in/a.xml".
                StringBuilder builder = new StringBuilder();
                if (folder != null) {
                    builder.append(folder).append("/");
                }
                builder.append(filename);

                String fileNameResult = builder.toString();
                // Each backslash is doubled before storing, so that sample is stored as
                // "C:\\in/a.xml".
                request.setAttribute("sampleString", fileNameResult.replace("\\", "\\\\"));
            } catch (Exception ex) {
                request.setAttribute("sampleString", "-- no data --");
                // Uses ex.toString() when the exception has no message, and doubles backslashes
                // the same way.
                request.setAttribute("errorString", StringUtils.defaultString(ex.getMessage(), ex.toString()).replace("\\", "\\\\"));
            }
        }
        return mapping.findForward("all");
    }
}
