/*
 * Handles an admin request to remove one adapter. It looks the adapter up in the registry, runs
 * its self check through an access object from the factory, and removes its record via the DAO
 * only when that check fails or cannot be performed. It then looks the id up again, logs whether
 * the adapter is gone, and forwards to "all" in every case. The three collaborators come in
 * through the setters and must be set before execute runs.
 */
package de.seldadex.xmlpipe.adaptermonitor;

import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterInfoDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes adapter, which are not running anymore.
 *
 */
public class AdapterDeleteAction extends XmlPipeAction {

  private static final Logger LOG = LoggerFactory.getLogger("Messenger.AdapterDeleteAction");

  private IAdapterInfoDAO _adapterInfoDAO;


  private IAdapterRegistry _adapterRegistry;

  private IAdapterAccessFactory _adapterAccessFactory;


  @Override
  public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest httpServletRequest,
      final HttpServletResponse httpServletResponse) throws Exception {

    LOG.debug("Delete Adapter request triggered");
    final AdapterMonitorForm adapterForm = (AdapterMonitorForm) actionForm;
    final String adapterId = adapterForm.getAdapterId();

    // A blank or missing id skips all lookups and returns straight to the list.
    if (StringUtils.isBlank(adapterId)) {
      return actionMapping.findForward("all");
    }

    LOG.info("Try to delete '{}' adapter", adapterId);

    final de.seldadex.xmlpipe.adapter.AdapterInfo info = _adapterRegistry.getAdapter(adapterId);

    // An id the registry does not know removes nothing, and the follow-up lookup then logs
    // success.
    if (info != null) {
      // An adapter that passes its self check is kept; only a failed or unreachable check leads to
      // removal.
      final boolean status = checkAdapterStatus(info);
      if (status) {
        LOG.debug("Adapter {} self check was ok", adapterId);
      } else {
        _adapterInfoDAO.removeAdapter(adapterId);
      }
    }

    // The outcome of this second lookup is only logged; the forward is the same either way.
    final de.seldadex.xmlpipe.adapter.AdapterInfo infoCheck = _adapterRegistry.getAdapter(adapterId);

    if (infoCheck == null) {
      LOG.info("Successfully deleted '{}' adapter", adapterId);
    } else {
      LOG.info("Could not delete '{}' adapter", adapterId);
    }

    return actionMapping.findForward("all");
  }

  private boolean checkAdapterStatus(final de.seldadex.xmlpipe.adapter.AdapterInfo info) {

    final IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(info);

    // An AdapterAccessException leaves this false, so an adapter that cannot be reached counts as
    // not running and gets removed.
    boolean result = false;

    try {
      result = access.isSelfCheckOk();
    } catch (AdapterAccessException ex) {
      LOG.debug("Adapter selfcheck was not ok: {}", ex.getMessage());
    }
    return result;
  }

  public void setAdapterInfoDAO(final IAdapterInfoDAO adapterInfoDAO) {
    this._adapterInfoDAO = adapterInfoDAO;
  }

  public void setAdapterRegistry(final IAdapterRegistry adapterRegistry) {
    this._adapterRegistry = adapterRegistry;
  }

  public void setAdapterAccessFactory(final IAdapterAccessFactory adapterAccessFactory) {
    this._adapterAccessFactory = adapterAccessFactory;
  }
}
