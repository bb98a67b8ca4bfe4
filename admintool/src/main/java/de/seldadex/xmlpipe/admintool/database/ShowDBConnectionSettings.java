/*
 * Struts action that fills the connection form from the messenger configuration and the cluster
 * control. It first stores the list of databases to display in the session, adding the configured
 * dialect when it is not among the supported ones. Unless the "test" parameter is "true", it then
 * copies dialect, driver, URL, user, a password mask and the cluster flag into the form. Both
 * collaborators are set through setters and must be present before execute runs, since it uses
 * them without null checks.
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.Dialect;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show the DB connection data
 */
public class ShowDBConnectionSettings extends XmlPipeAction {
	/**
	 * Session attribute name under which the list of selectable databases is stored.
	 */
	public static final String SESSION_ATTR_DB_DIALECTS = "db_dialects";
	private static final String PARAM_TEST = "test";
	private static final String PARAM_TEST_VALUE = "true";
	
	private IMessengerConfig _messengerConfig;
	private IClusterControl _clusterControl;
	
	public ShowDBConnectionSettings() {
	}
	
    @Override
    public ActionForward execute(ActionMapping actionMapping, 
    		                     ActionForm actionForm, 
    		                     HttpServletRequest httpServletRequest, 
    		                     HttpServletResponse httpServletResponse) throws Exception {
    	
    	super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        DBConnectionSettingsForm form = (DBConnectionSettingsForm) actionForm;

        try {
        	
            List<String> supportedDialects = _messengerConfig.getSupportedDialects();

        	List<String> displayedDatabases = _messengerConfig.getSupportedDatabases();
        	
        	// If an unknown dialect has been configured, we add it to the list of supported dbs.
            if (!supportedDialects.contains(_messengerConfig.getDatabaseDialect())) {
                // The configured value is appended to the databases list only when it is missing
                // from the supported dialects, so a custom dialect can still be shown and kept.
                displayedDatabases.add(_messengerConfig.getDatabaseDialect());
            }

            httpServletRequest.getSession().setAttribute(SESSION_ATTR_DB_DIALECTS, displayedDatabases);
            
            // Check if this is just a test, and therefore the form should not be set:
            String paramTest = httpServletRequest.getParameter(PARAM_TEST);
            // Only the exact value "true" skips filling; a missing or different value loads the
            // stored configuration, overwriting what the form held.
            if (paramTest == null || !paramTest.equals(PARAM_TEST_VALUE)) {
        		// The stored dialect is converted by Dialect.mapDialectToName before it goes on
        		// the form.
        		form.setDbDialect(Dialect.mapDialectToName(_messengerConfig.getDatabaseDialect()));
        		form.setDbDriver(_messengerConfig.getDatabaseDriver());
        		form.setDbURL(_messengerConfig.getDatabaseURL());
        		form.setDbUser(_messengerConfig.getDatabaseUser());
                setDbPassword(form, httpServletRequest);
                form.setClusterEnabled(_clusterControl.isClusterEnabled());
            }
        }
        catch (JAXBException je) {
            addError(je);
        	return actionMapping.findForward("all");
        }

        return actionMapping.findForward("all");
    }


	/**
	 * The stored password never reaches the form: an empty or null one becomes "", any other
	 * becomes a fixed string of asterisks.
	 */
	private void setDbPassword(DBConnectionSettingsForm form, HttpServletRequest httpServletRequest) throws JAXBException 
	{
        try {
            String password = _messengerConfig.getDatabasePassword();
            if(password == null || password.length() == 0) {
                form.setDbPassword("");
            }	
            else {
                form.setDbPassword("*********");
            }
		} catch (Exception e) {
			// Any failure while reading the password is rethrown as JAXBException carrying the
			// original message.
			throw new JAXBException(e.getMessage());
		}
	}
	

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

    public void setClusterControl(IClusterControl clusterControl) {
        this._clusterControl = clusterControl;
    }
}
