/*
 * Triggers a messenger patch download through the injected downloader and reports the result on a
 * DownloadPatchForm. On a successful download it copies the actual size, expected size and patch
 * version into the form, along with the running version and build. Success is set only when the
 * two sizes are exactly equal. Every path, including exceptions, forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.updater.IPatchDownloadThread;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadPatch extends XmlPipeAction {
   private static Log _audit = LogFactory.getFactory().getInstance("Audit.DownloadPatch");
   private IPatchDownloadThread _patchDownloader;

   @Override
   public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
                                final HttpServletRequest request, final HttpServletResponse response) throws Exception {
      super.execute(actionMapping, actionForm, request, response);

      _audit.info("User '" + request.getRemoteUser() + "' started download of a messenger patch");
      try {
         // A false result produces a generic error and leaves the form untouched.
         boolean result = _patchDownloader.downloadPatch();
         if (result) {
            // The mapping must supply a DownloadPatchForm. Any other form type raises
            // ClassCastException, which the catch below reports as "download failed".
            DownloadPatchForm form = ((DownloadPatchForm) actionForm);
            form.setPatchSize(_patchDownloader.getPatchSize());
            form.setExpectedPatchSize(_patchDownloader.getExpectedPatchSize());
            form.setPatchVersion(_patchDownloader.getPatchVersion());

            // Produces "version (build)", for example "1.2 (345)".
            String current = Constants.getXP_VERSION() + " (" + Constants.getBuildNumber() + ")";

            form.setCurrentVersion(current);

            // Exact equality is required; a patch that is one byte short or long is treated as a
            // failed download.
            if (form.getExpectedPatchSize() == form.getPatchSize()) {
               setSuccess("ok");
            } else {
               addError("size of downloaded patch does not match the expected value. please download the patch again.");
            }
         } else {
            addError("download problem");
         }
      } catch (Exception e) {
         addError("download failed:", e.toString());
      }

      return actionMapping.findForward("all");
   }

   public void setPatchDownloadThread(final IPatchDownloadThread patchDownloader) {
      _patchDownloader = patchDownloader;
   }
}
