package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.validator.AgreementError;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Generic CPA agreement related action handling.
 */
public abstract class AgreementAction extends AbstractAgreementAction {

  /**
   * Request attribute holding the first link to the error page.
   */
  public static final String REQ_ATTR_FIRST_LINK_2_ERROR_PAGE = "firstLink2ErrorPage";
  /**
   * Holds the message text for the first error link. It is an empty string when there are no
   * errors.
   */
  public static final String REQ_ATTR_TEXT_4_ERROR_LINK = "text4errorLink";

  /**
   * Session key of the AgreementPageBean. getAgreementPageBean creates the bean on first access.
   */
  public static final String SESSION_ATTR_AGREEMENT_PAGE = "agreementPage";

  public static final String SESSION_ATTR_AGREEMENT_ERROR_PAGE_LINK = "link2agreementErrorPage";

  public static final String PAGETYPE_SEND = "send";
  public static final String PAGETYPE_RECEIVE = "receive";
  public static final String PAGETYPE_GLOBAL = "global";

  protected static final String SESSION_ATTR_AGREEMENT_SCHEMAS_PREFIX = "agreementschemas_";

  public ActionForward execute(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse) throws Exception {

    // The page state is updated only after the parent action has run, so updateAgreementPage sees
    // its results. If super throws, no update happens.
    ActionForward actionForward = super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
    updateAgreementPage();
    return actionForward;
  }

  /**
   * Updates the agreement page state after the action has been executed.
   */
  protected abstract void updateAgreementPage();


  /**
   * Get valid session agreement page bean.
   *
   * @return agreement page bean (never <code>null</code>).
   */
  public AgreementPageBean getAgreementPageBean() {
    // The bean is created lazily and stored, so callers never get null. All requests of one
    // session share the same instance.
    AgreementPageBean apb = (AgreementPageBean) _httpServletRequest.getSession().getAttribute(SESSION_ATTR_AGREEMENT_PAGE);
    if (apb == null) {
      apb = new AgreementPageBean();
      _httpServletRequest.getSession().setAttribute(SESSION_ATTR_AGREEMENT_PAGE, apb);
    }
    return apb;
  }

  /**
   * Returns the agreement's own validity. The error list only fills the request attributes and the
   * optional collector, and does not affect the result.
   */
  protected boolean validateAgreement(IAgreement agreement, List<AgreementError> links2errorPage) throws ProfileException, Exception {

    List<AgreementError> links = agreement.getValidateErrors();
    boolean valid = agreement.isValid();
    finishValidateAgreement(links, links2errorPage);

    return valid;
  }

  /**
   * Gives the same result and sets the same request attributes as the two-argument overload.
   */
  protected boolean validateAgreement(IAgreement agreement, ICppPartner localPartner, ICppPartner nonLocalPartner, List<AgreementError> links2ErrorPage)
          throws ProfileException, Exception {

    List<AgreementError> agreementErrors = agreement.getValidateErrors();
    boolean valid = agreement.isValid();
    finishValidateAgreement(agreementErrors, links2ErrorPage);

    return valid;
  }

  /**
   * @param links list of agreement errors
   * @param links2errorPage - list collecting all errors (may be null)
   */
  private void finishValidateAgreement(List<AgreementError> links, List<AgreementError> links2errorPage) {
    // Only the first error becomes the page link. Both attributes are always set, to empty strings
    // when there are no errors. links must not be null.
    AgreementError firstAgreementErr = null;
    String link = "";
    String text = "";
    if (links.size() > 0) {
      firstAgreementErr = links.get(0);
      link = firstAgreementErr.getPath();
      text = getMessage(_events, firstAgreementErr.getMessageKey(), firstAgreementErr.getMessageArgs());
    }

    // Every error is appended, not just the first. A null collector is skipped.
    if (links2errorPage != null) {
      links2errorPage.addAll(links);
    }

    _httpServletRequest.setAttribute(REQ_ATTR_FIRST_LINK_2_ERROR_PAGE, link);
    _httpServletRequest.setAttribute(REQ_ATTR_TEXT_4_ERROR_LINK, text);
  }

  /**
   * Get default certificate reference id for given packaging.
   *
   * @param partner     partner (never <code>null</code>).
   * @param packagingId packaging id (never <code>null</code>).
   * @return packaging certificate reference id, or the partner's default certificate reference id if none is set.
   * @throws PackageIdNotFoundException in case of exception
   */
  protected String getDefaultPackagingCertId(ICppPartner partner, String packagingId) throws PackageIdNotFoundException {
    // Only null falls back to the partner default; an empty string is returned as it is.
    String packagingCertRefId = partner.getPackagingCertificateId(packagingId);
    return packagingCertRefId != null ? packagingCertRefId : partner.getDefaultCertRefId();
  }

  /**
   * Get default certificate reference id for given pipeline.
   *
   * @param partner    partner (never <code>null</code>).
   * @param pipelineId pipeline id (never <code>null</code>).
   * @return pipeline certificate reference id, or the partner's default certificate reference id if none is set.
   * @throws PipelineIdNotFoundException in case of exception
   */
  protected String getDefaultPipelineCertId(ICppPartner partner, String pipelineId) throws PipelineIdNotFoundException {
    // Only null falls back to the partner default; an empty string is returned as it is.
    String pipelineCertRefId = partner.getPipelineCertRef(pipelineId);
    return pipelineCertRefId != null ? pipelineCertRefId : partner.getDefaultCertRefId();
  }
}
