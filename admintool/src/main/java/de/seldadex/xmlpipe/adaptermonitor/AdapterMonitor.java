package de.seldadex.xmlpipe.adaptermonitor;

import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterInfoDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action to display information about the connected adapters.
 *
 */
public class AdapterMonitor extends XmlPipeAction {

  private static final String SESSION_ATTR_ADAPTER = "adapters";

  /**
   * Basic adapter info database access.
   */
  public IAdapterRegistry _adapterRegistry;

  /**
   * DAO object for the adapter info tables.
   */
  public IAdapterInfoDAO _adapterInfoDAO;

  /**
   * Factory for getting adapter access implementations.
   */
  private IAdapterAccessFactory _adapterAccessFactory;

  /**
   * Main method of this class.
   *
   * @param mapping    an ActionMapping class where the action mappings are stored for the controller
   * @param actionForm a ActionForm class where the properties can be modified
   * @param req        the HTTPServletRequest containing the request from the user
   * @param res        the HTTPServletResponse
   * @return ActionForward this method returns the next web page to be displayed
   * @throws Exception can be thrown during processing of the given request
   */
    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest req, final HttpServletResponse res)
            throws Exception {

        // The return value of the superclass is ignored; only its side effects are used.
        super.execute(mapping, actionForm, req, res);
        final HttpSession session = req.getSession();

        // The attribute is reset first, so if retrieval throws, the session holds an empty list
        // rather than the previous results.
        session.setAttribute(SESSION_ATTR_ADAPTER, new ArrayList<Object>());
        session.setAttribute(SESSION_ATTR_ADAPTER, retrieveAdapters());

        return mapping.findForward("all");
    }

  /**
   * Retrieves the registered adapters with their self check status.
   *
   * @return the adapter infos, sorted by id
   */
  private ArrayList<AdapterInfo> retrieveAdapters() {

    final ArrayList<AdapterInfo> adapters = new ArrayList<AdapterInfo>();

    // The registry returns its own AdapterInfo type, which differs from this package's class;
    // hence the fully qualified name.
    final de.seldadex.xmlpipe.adapter.AdapterInfo[] adapterInfos = _adapterRegistry.getAllAdapters();

    for (de.seldadex.xmlpipe.adapter.AdapterInfo adapterInfo : adapterInfos) {

      String adapterStatus;
      boolean adapterSelfCheck;
      final IAdapterAccess adapterAccess = _adapterAccessFactory.getAdapterAccess(adapterInfo);
      try {
        // A down adapter is not contacted. Throwing here reuses the catch path, which records
        // status false and the message "No adapter info available: Adapter is down."
        if (adapterInfo.isDown()) {
          throw new AdapterAccessException(-1, "Adapter is down.");
        }

        // Both calls must succeed. If the status message fails after a good self check, the
        // adapter is still listed as failed.
        adapterSelfCheck = adapterAccess.isSelfCheckOk();
        adapterStatus = adapterAccess.getStatusMessage();

        adapters.add(new AdapterInfo(
                adapterInfo.getId(),
                adapterInfo.getAddress(),
                adapterInfo.getCurrentThreads(),
                adapterInfo.getMaximumThreads(),
                adapterSelfCheck,
                adapterStatus));

      } catch (final AdapterAccessException e) {
        String msg = e.getMessage();
        // For example, "timeout" gives "No adapter info available: timeout", while a null or empty
        // message gives "No adapter info available."
        msg = msg != null && msg.length() != 0 ? ": " + msg : ".";
        msg = "No adapter info available" + msg;
        adapters.add(new AdapterInfo(
                adapterInfo.getId(),
                adapterInfo.getAddress(),
                adapterInfo.getCurrentThreads(),
                adapterInfo.getMaximumThreads(),
                false,
                msg));

      }
    }

    // Sorted by id in case-sensitive String order; a null id would throw NullPointerException.
    Collections.sort(adapters, new Comparator<AdapterInfo>() {
      @Override
      public int compare(final AdapterInfo aI1, final AdapterInfo aI2) {
        return aI1.getId().compareTo(aI2.getId());
      }
    });

    return adapters;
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
