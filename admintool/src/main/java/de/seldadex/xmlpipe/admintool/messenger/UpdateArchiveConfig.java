/*
 * Applies the archive and cleanup settings posted in an ArchiveForm to the shared messenger
 * configuration, saves them, and then tells the file-archive and database cleanup threads that the
 * settings changed. The configuration and both threads are injected through setters and must be
 * set before execute runs. Every path returns the "all" forward. Only a completed save sets the
 * success message, while a JAXBException is recorded as an error.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupThread;
import de.seldadex.xmlpipe.messenger.database.DBCleanupThread;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action to update messenger archive configuration.
 */
public class UpdateArchiveConfig 
    extends XmlPipeAction
{
    private IMessengerConfig _messengerConfig;
    private ArchiveCleanupThread _archiveCleanupThread;
	private DBCleanupThread _dbCleanupThread;

    @Override
	public ActionForward execute( ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	super.execute(mapping, actionForm, request, response);
        ArchiveForm form = ( ArchiveForm ) actionForm;

        // Nothing is changed unless the base class accepted the request.
        if ( isRequestOk() ) {
            try {
                _messengerConfig.setArchiveFolder( form.getFolder() );
                _messengerConfig.setArchiveFailedFolder( form.getFailedFolder());
                _messengerConfig.setArchiveBackendEnvelope( form.getBackendEnvelope() );
                _messengerConfig.setArchiveCompression( form.getCompression() );
                _messengerConfig.setArchiveCertificate( form.getCertificate() );
                _messengerConfig.setArchiveEbXml( form.getEbXML() );
                _messengerConfig.setArchivePayload( form.getPayload() );
                _messengerConfig.setArchiveSignature( form.getSignature() );
                _messengerConfig.setArchiveAttachments( form.getAttachement() );
                _messengerConfig.setDatabaseCleanUpTime( form.getDeleteTime() );
                // A max age is read only when its delete flag is on. A blank field stores 0, so ""
                // stores 0 and "30" stores 30. With the flag off, the stored max age is not
                // overwritten.
                if ( form.isDbDelete() )
                {
                    String maxAge = form.getDbMaxAge();
                    _messengerConfig.setDatabaseMaxAge( StringUtils.isBlank( maxAge ) ? 0 : Integer.parseInt( maxAge ) );
                }
                _messengerConfig.setDeleteDatabase( form.isDbDelete() );
                if ( form.isFileDelete() )
                {
                    String fileMaxAge = form.getFileMaxAge();
                    _messengerConfig.setFileMaxAge( StringUtils.isBlank( fileMaxAge ) ? 0 : Integer.parseInt( fileMaxAge ) );
                }
                _messengerConfig.setDeleteFiles( form.isFileDelete() );
                // The threads are notified only after update returns. If update throws a
                // JAXBException, control jumps to the catch, which skips both notifications and
                // the success message.
                _messengerConfig.update();
                _archiveCleanupThread.onChange();
                _dbCleanupThread.onChange();
                setSuccess( getMessage(_messages_for_jsp_pmr, "success.configuration.changed" ) );
            }
            catch ( JAXBException e ) {
                addError( e );
            }
        }
        return mapping.findForward( "all" );
    }

    public void setMessengerConfig( IMessengerConfig messengerConfig ) {
        _messengerConfig = messengerConfig;
    }

	public void setDbCleanupThread(DBCleanupThread cleanupThread) {
		_dbCleanupThread = cleanupThread;
	}

    public void setArchiveCleanupThread(ArchiveCleanupThread cleanupThread) {
       _archiveCleanupThread = cleanupThread;
    }
}
