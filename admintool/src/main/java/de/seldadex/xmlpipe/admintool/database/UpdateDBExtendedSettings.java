/*
 * Struts action for the database pool settings. If "reconnect.x" is present it first reconnects
 * the database bean and revalidates agreements, returning "failure" on error and otherwise
 * carrying on. Then, if the request passed validation, it stores minimum and maximum connections
 * and the timeout in the messenger configuration, rewrites the helper thread count in the c3p0
 * properties file found on the class path, and persists the configuration.
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.messenger.database.IDatabaseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for updating the extended database settings
 */
public class UpdateDBExtendedSettings extends XmlPipeAction {

    /**
     * Resolved through the class loader and turned into a File, so the resource must be a plain
     * file URI; a missing resource or a non-file URI throws inside the try and leads to "failure".
     */
    private static final String C3P0_PROTERTIES_FILE_NAME = "c3p0.properties";

    /**
     * Only this key is overwritten; other keys survive because the file is loaded before it is
     * written.
     */
    private static final String PROTERTY_C3P0_HELPER_THREADS = "c3p0.numHelperThreads";

    public IMessengerConfig _messengerConfig;

    public IDatabaseBean _databaseBean;
    
    public IAgreements _agreements;
    
    /**
     * @param messengerConfig The messengerConfig to set.
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }


    /**
     * @see de.seldadex.xmlpipe.admintool.XmlPipeAction#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception {
        super.execute(mapping, form, req, res);
        DBExtendedSettingsForm f = (DBExtendedSettingsForm)form;

        // A successful reconnect does not return, so the same request may also save the settings
        // below.
        if (req.getParameter("reconnect.x") != null) {
            try {
                _databaseBean.reconnectDatabase();
                _agreements.validateAllAgreements();
            } catch (Exception e) {
                addError(e);
                return mapping.findForward("failure");
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.database.reconnected"));
        }
        if (isRequestOk()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                // A null or non-numeric value makes parseInt throw, so no later steps run; for
                // minimum "5" and maximum "x" the minimum is already set when the request goes to
                // "failure".
                _messengerConfig.setDatabaseMinConnections(Integer.parseInt(f.getMinConnections()));
                _messengerConfig.setDatabaseMaxConnections(Integer.parseInt(f.getMaxConnections()));
                _messengerConfig.setDatabaseConnectionTimeout(Integer.parseInt(f.getConnectionTimeout()));

                Properties p = new Properties();

                // Locate the c3p0 properties file on the class path
                URI uri = this.getClass().getClassLoader().getResource(C3P0_PROTERTIES_FILE_NAME).toURI();

                File propertiesFile = new File(uri);

                // The file is read before the output stream is opened, because opening a
                // FileOutputStream truncates the file and the existing keys would be lost.
                fis = new FileInputStream(propertiesFile);
                p.load(fis);

                p.setProperty(PROTERTY_C3P0_HELPER_THREADS, "" + f.getHelperThreads());

                fos = new FileOutputStream(propertiesFile);
                // A null comment writes no comment line besides the timestamp header.
                p.store(fos, null);
                // Runs after the properties file is rewritten, so a failing update leaves the new
                // helper thread count on disk.
                _messengerConfig.update();
            } catch (Exception e) {
                addError(e);
                return mapping.findForward("failure");
            } finally {
                // Either stream is still null if the failure came before it was opened; the
                // resulting exception is swallowed by the empty catch.
                try {
                    fis.close();
                } catch (Exception e) {
                }

                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            return mapping.findForward("all");
        }

        // After a successful reconnect without a valid save request, this forward shows the
        // reconnect success message.
        return mapping.findForward("all");
    }


    public void setAgreements(IAgreements agreements) {
        this._agreements = agreements;
    }
    
    public void setDatabaseBean(IDatabaseBean databaseBean) {
        this._databaseBean = databaseBean;
    }
}
