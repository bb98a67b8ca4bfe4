/*
 * Base class for the agreement page actions. It adds two lookups that read one option value,
 * either from a partner profile or from a communication. Both lookups choose the source by option
 * sort. execute only passes the call on to UIConfigAction.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Generic CPA agreement related action handling.
 */
public abstract class AbstractAgreementAction extends UIConfigAction {

  public ActionForward execute(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse) throws Exception {

    return super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
  }

  /**
   * The option sort picks the partner lookup. "processing" reads a pipeline option and "packaging"
   * reads a packaging option, both for the given id and path. Any other sort, including null,
   * returns null without touching the partner.
   */
  public String getOptionValue(String optionSort, ICppPartner partner, String id, String optionPath)
          throws Exception {
    String value = null;
    if ("processing".equals(optionSort)) {
      value = partner.getPipelineOptionValue(id, optionPath);
    } else if ("packaging".equals(optionSort)) {
      value = partner.getPackagingOptionValue(id, optionPath);
    }
    return value;
  }

  /**
   * This uses the same sort switch as the partner variant, but reads from the communication
   * itself, so no id is needed. An unknown or null sort yields null.
   */
  public String getOptionValue(String optionSort, ICommunication comm, String optionPath)
          throws OptionNotFoundException {
    String value = null;
    if ("processing".equals(optionSort)) {
      value = comm.getPipelineOptionValue(optionPath);
    } else if ("packaging".equals(optionSort)) {
      value = comm.getPackagingOptionValue(optionPath);
    }
    return value;
  }
}
