/*
 * Takes a schema set zip uploaded through SchemaSetUploadForm and copies it to a temp file in the
 * server temp folder. It unpacks the zip into the schema set folder while main maintenance mode is
 * on. Then it reloads the schemata configuration and refreshes every profile and agreement. Last,
 * it updates the schemata node of the navigation tree and flags the session to redraw the tree.
 * Each failing step adds an error and forwards to "all". The success message is set only after the
 * whole sequence completes.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.treejs.AdmintoolTreeLayout;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class SchemaSetUploadAction extends XmlPipeAction {

    private IServerConfigBean _serverConfigBean;
    private ISchemataConfig _schemataConfig;
    private IProfiles _profiles;
    private IAgreements _agreements;
    private IMaintenanceManager _maintenanceManager;
    private AdmintoolTreeLayout _layout;

    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, actionForm, request, response);

        SchemaSetUploadForm form = (SchemaSetUploadForm) actionForm;
        FormFile schemaSetFormFile = form.getSchemaSetFile();

        // No file part, or a file part with an empty name, means the user chose nothing.
        if (schemaSetFormFile == null || Util.isEmpty(schemaSetFormFile.getFileName())) {
            addError(getMessage(_messages_for_jsp_pmr, "no.file.selected"));
            return mapping.findForward("all");
        }

        File tempFolder = _serverConfigBean.getRealFile(_serverConfigBean.getTempFolder());
        String schemaSetFileName = schemaSetFormFile.getFileName();
        // The uploaded name becomes the prefix and ".zip" the suffix, with a unique part between
        // them. File.createTempFile rejects a prefix shorter than three characters with
        // IllegalArgumentException.
        File schemaSetFile = File.createTempFile(schemaSetFileName, ".zip", tempFolder);

        try (InputStream inputStream = schemaSetFormFile.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(schemaSetFile)) {
            // Copies the whole upload. On any failure the partly written temp file is deleted
            // before the error is shown.
            inputStream.transferTo(outputStream);
        } catch (Exception e) {
            schemaSetFile.delete();
            addError(getMessage(_messages_for_jsp_pmr, "could.not.upload.file") + " " + e.getMessage());
            return mapping.findForward("all");
        }

        try {
            // Maintenance mode is switched on before unpacking. The finally block switches it off
            // on every path after this point.
            _maintenanceManager.startMainMaintenanceMode();

            String schemaSetFolderPath = _serverConfigBean.getRealPath(_serverConfigBean.getSchemaSetFolder().getAbsolutePath());
            // The zip is unpacked into the real path of the configured schema set folder. An
            // IOException from here lands in the IOException handler below.
            new UnzipFile().unzip(schemaSetFile.getAbsolutePath(), schemaSetFolderPath);

            // The temp zip is removed as soon as it has been unpacked.
            schemaSetFile.delete();

            // Reloading runs in this order: schemata configuration first, then each profile
            // fetched again by local id, then each agreement refreshed, both with the flag true.
            _schemataConfig.reinit();
            ICppPartner[] cppPartners = _profiles.getAllProfiles();
            for (ICppPartner cppPartner : cppPartners) {
                // The returned profile is not used; the call is made only for its effect.
                _profiles.getProfileForLocalId(cppPartner.getLocalId(),true);
            }
            IAgreement[] agreements = _agreements.getAllAgreements();
            for (IAgreement agreement : agreements) {
                _agreements.refreshAgreement(agreement, true);
            }

            _layout.updateSchemataNode();
            // Tells later requests in this session that the navigation tree has changed.
            setSessionAttrShouldRefreshNavTreeValue(true);

        } catch (IOException e) {
            // The temp zip is deleted here as well; the delete is not checked, so a file already
            // removed causes no error.
            schemaSetFile.delete();
            addError(getMessage(_messages_for_jsp_pmr, "could.not.unzip.file") + " " + e.getMessage());
            return mapping.findForward("all");
        } catch (Exception e) {
            addError(getMessage(_messages_for_jsp_pmr, "could.not.reinit.messenger.config") + " " + e.getMessage());
            return mapping.findForward("all");
        } finally {
            _maintenanceManager.stopMainMaintenanceMode();
        }

        setSuccess(getMessage(_messages_for_jsp_pmr, "schemaset.successfully.upload"));
        return mapping.findForward("all");
    }

    public void setServerConfigBean(IServerConfigBean serverConfigBean) {
        _serverConfigBean = serverConfigBean;
    }

    public void setSchemataConfig(ISchemataConfig schemataConfig) {
        _schemataConfig = schemataConfig;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    public void setMaintenanceManager(IMaintenanceManager maintenanceManager) {
        _maintenanceManager = maintenanceManager;
    }

    public void setLayout(AdmintoolTreeLayout layout) {
        _layout = layout;
    }
}
