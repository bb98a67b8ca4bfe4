/*
 * Struts action behind the database connection settings page, choosing one of three branches by
 * which request parameter is present. A "test.x" parameter opens and closes a JDBC connection with
 * the form's values and forwards to a test result page. A "reconnect.x" parameter reconnects the
 * database bean and then revalidates all agreements. Otherwise, if the request passed validation,
 * the form values are written into the messenger configuration and persisted. A masked password
 * value is replaced by the stored password before it is used, and all collaborators must be
 * injected through the setters before the first request.
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.Dialect;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.messenger.database.IDatabaseBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.ApplicationContextAware;

/**
 * Handler for save DB configuration
 */
public class UpdateDBConnectionSettings extends XmlPipeAction implements ApplicationContextAware {
    protected static final String MSG_DB_RECONNECTED = "success.database.reconnected";
    
    /**
     * Forward names for the two outcomes of a connection test; the failure page reads the
     * "database.testmessage" request attribute.
     */
    private static final String FORWARD_TEST_SUCCESS = "test_success";
    private static final String FORWARD_TEST_FAILURE = "test_failure";

    /**
     * Read for the stored URL and password, and written to on save.
     */
    private IMessengerConfig _messengerConfig;
    private IDatabaseBean _databaseBean;
    private IAgreements _agreements;

    public UpdateDBConnectionSettings() {
        super();
    }

    /**
     * @see de.seldadex.xmlpipe.admintool.XmlPipeAction#execute(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest pmr,
            HttpServletResponse psr) throws Exception {
        
        super.execute(actionMapping, actionForm, pmr, psr);
        DBConnectionSettingsForm form = (DBConnectionSettingsForm)actionForm;

        // Cleared first so the page never shows text from an earlier test unless this request's
        // test fails.
        pmr.setAttribute("database.testmessage", "");
        // Branches are tried in order test, reconnect, save, so a request carrying both "test.x"
        // and "reconnect.x" only runs the test.
        if (pmr.getParameter("test.x") != null) {
            // The stored password stands in for the masked one only for the stored URL.
            String password = form.getDbPassword();
            // A null URL skips the substitution, so the masked text itself would be sent as the
            // password.
            if (form.getDbURL() != null && form.getDbURL().equals(_messengerConfig.getDatabaseURL())) {
                password = getCurrentPassword(password);
            }
            String dbAnswer = testDatabaseConnection(form.getDbDriver(), form.getDbURL(),
                    form.getDbUser(), password);
            // testDatabaseConnection returns "" on success; null is treated as success as well.
            if (dbAnswer == null || dbAnswer.length() == 0) {
                return actionMapping.findForward(FORWARD_TEST_SUCCESS);
            } else {
                pmr.setAttribute("database.testmessage", dbAnswer);
                return actionMapping.findForward(FORWARD_TEST_FAILURE);
            }
        } else if (pmr.getParameter("reconnect.x") != null) {
            try {
                // Reconnect runs before revalidation; if either throws, the error is recorded and
                // no success message is set.
                _databaseBean.reconnectDatabase();
                _agreements.validateAllAgreements();
            } catch (Exception e) {
                addError(e);
                return actionMapping.findForward("failure");
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, MSG_DB_RECONNECTED));
            return actionMapping.findForward("success");
        } else if (isRequestOk()) {
            // Unlike the test branch, saving resolves the mask regardless of whether the URL
            // changed.
            String password = getCurrentPassword(form.getDbPassword());
            try {
                _messengerConfig.setDatabasePassword(password);
            } catch (Exception e) {
                addError(e);
                return actionMapping.findForward("failure");
            }
            // The dialect name from the form is mapped to a Dialect before being stored.
            _messengerConfig.setDatabaseDialect(Dialect.mapNameToDialect(form.getDbDialect()));
            _messengerConfig.setDatabaseDriver(form.getDbDriver());
            _messengerConfig.setDatabaseURL(form.getDbURL());
            _messengerConfig.setDatabaseUser(form.getDbUser());
            try {
                // If update fails, the setters above have already been called on the
                // configuration.
                _messengerConfig.update();
            } catch (Exception e) {
                addError(e);
                return actionMapping.findForward("failure");
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            return actionMapping.findForward("all");
        }

        // Reached when no button was pressed and validation failed.
        return actionMapping.findForward("all");
    }

    /**
     * Get current database password.
     * 
     * @param currentPassword Password received from http-request
     * @return Current password
     * @throws JAXBException Thrown on unmarshall error.
     */
    private String getCurrentPassword(String currentPassword) throws JAXBException {
        // Only an exact match of this mask is replaced; any other value, including null, is
        // returned unchanged, and a failure reading the stored password is rethrown as a
        // JAXBException carrying only the message.
        if ("*********".equals(currentPassword)) {
            try {
                return _messengerConfig.getDatabasePassword();
            } catch (Exception e) {
                throw new JAXBException(e.getMessage());
            }
        } else {
            return currentPassword;
        }
    }

    /**
     * Checks database connection with provided details
     * 
     * @return Error message, or an empty string if the connection could be established
     */
    private String testDatabaseConnection(String driver, String url, String user, String password) {
        // A missing driver class gets its own message; any other exception, such as an
        // SQLException, gets the generic connect message with the exception text.
        try {
            checkDBConnection(driver, url, user, password);
        } catch (ClassNotFoundException cnfe) {
            String msg = getMessage(_messages_for_jsp_pmr, "database.driver.class.not.found", cnfe.getMessage());
            return msg;
        } catch (Exception e) {
            String msg = getMessage(_messages_for_jsp_pmr, "could.not.connect.database", e.getMessage());
            return msg;
        }
        return "";
    }

    /**
     * Checks the connection to the database
     */
    private void checkDBConnection(String driver, String url, String user, String password)
            throws ClassNotFoundException, SQLException {
        // Loading the driver class first lets DriverManager find it; the connection is closed at
        // once, and if getConnection throws there is nothing to close.
        Class.forName(driver);
        Connection conn = DriverManager.getConnection(url, user, password);
        conn.close();
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setDatabaseBean(IDatabaseBean databaseBean) {
        _databaseBean = databaseBean;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

}
