/*
 * Struts action that lists the processing exceptions of the agreement between a local and a
 * non-local partner, each with a validation flag. It checks both profiles, orders sender and
 * receiver by page type, and loads the agreement and communication, forwarding to "all" early when
 * one is missing. It then validates the whole agreement against both partner profiles and sorts
 * the exception IDs. One ProcessingValidator checks each ID's options, and the flags go into an
 * array parallel to the ID list.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.partner.agreement.ShowAgreement;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.validator.ProcessingValidator;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowProcessingExceptions extends ShowAgreement {

  public static final String REQ_ATTRIBUTE_PROCESSING_EXCEPTION_IDS = 
    "processingExceptionIds";

  private IAgreements _agreements;

  private IProfiles _profiles;

  /**
   * handles the DAO interface for event logs
   */
  private IEventLogDAO _eventLogDAO; 
  
  // --------------------------------------------------------- Public Methods

  /**
   * Shows the processing exceptions of the agreement between the local and
   * the non-local partner together with their validation state.
   * 
   * @param mapping The mapping used to select this instance
   * @param form The processing exceptions form
   * @param request The HTTP request we are processing
   * @param response The HTTP response we are creating
   * @exception Exception if the application business logic throws an exception
   */
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response) throws Exception {

    // Runs the inherited superExecute first; the ShowAgreement.execute that this method overrides
    // is not called.
    superExecute(mapping, form, request, response);

    ProcessingExceptionsForm processingExForm = (ProcessingExceptionsForm) form;

    Locale locale = request.getLocale();

    String pageType = processingExForm.getPageType();

    String localPartnerId = processingExForm.getLocalID();

    String nonLocalPartnerId = processingExForm.getNonLocalID();

    ICppPartner localPartner = null;

    try {
      processingExForm.setLocalID(localPartnerId);
      // The profile is kept, not discarded, because validateAgreement below needs both partners.
      localPartner = _profiles.getProfileForLocalId(localPartnerId);
    } catch (ProfileNotFoundException e) {
      addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
        localPartnerId));
      return mapping.findForward("all");
    } catch (ProfileException e) {
      addError(LocalizedException.getUserMessage(e, _error_messages, locale));
      return mapping.findForward("all");
    }

    ICppPartner nonLocalPartner = null;

    try {
      processingExForm.setNonLocalID(nonLocalPartnerId);
      nonLocalPartner = _profiles.getProfileForLocalId(nonLocalPartnerId);
    } catch (ProfileNotFoundException e) {
      addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
        nonLocalPartnerId));
      return mapping.findForward("all");
    } catch (ProfileException e) {
      addError(LocalizedException.getUserMessage(e, _error_messages, locale));
      return mapping.findForward("all");
    }

    // "receive" swaps the partners, "send" and "global" keep the local partner as sender, and any
    // other value leaves both null.
    String senderId = null;
    String receiverId = null;
    if ("send".equals(pageType)) {
      senderId = localPartnerId;
      receiverId = nonLocalPartnerId;
    }
    if ("receive".equals(pageType)) {
      senderId = nonLocalPartnerId;
      receiverId = localPartnerId;
    }
    if ("global".equals(pageType)) {
      senderId = localPartnerId;
      receiverId = nonLocalPartnerId;
    }

    String[] localizedErrorMsgHolder = new String[1];

    IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId,
      locale, localizedErrorMsgHolder);

    if (agreement == null) {
      return mapping.findForward("all");
    }


    ICommunication comm = agreement.getCommunication(this, senderId, receiverId, 
      locale, localizedErrorMsgHolder);
    
    if (comm == null) {
      return mapping.findForward("all");
    }

    
    try {
      // The last argument is passed as null; the result only sets the overall valid flag on the
      // form.
      processingExForm.setValid(validateAgreement(agreement, localPartner,
        nonLocalPartner, null));

      // The list is fixed-size and backed by the returned array, which the sort below reorders.
      List<String> ids = Arrays.asList(comm.getProcessingExceptionIds());
      
      Collections.sort(ids, Util.getStringComparator());
      
      // excValid[i] must describe ids.get(i), so the sort has to happen before this array is
      // filled.
      boolean[] excValid = new boolean[ids.size()];
      
      // one ProcessingValidator is used to validate the options of all 
      // processing exceptions
      ProcessingValidator procValidator = new ProcessingValidator(agreement, _eventLogDAO);
      
      for (int i = 0; i < ids.size(); i++) {
        excValid[i] = procValidator.validateOptions(ids.get(i), comm);
      }

      // Flags and IDs are stored only after every validation returns. An exception in the loop
      // leaves the previous lists on the form and records an error, though the overall valid flag
      // is already set.
      processingExForm.setExceptionValid(excValid);
      processingExForm.setExceptionIds(ids);
      
    } catch (Exception e) {
      addError(e);
    }

    return mapping.findForward("all");
  }

  /**
   * Overridden so each injected service lands in this class's own field, which execute reads.
   */
  @Override
  public void setAgreements(IAgreements agreements) {
    _agreements = agreements;
  }

  @Override
  public void setProfiles(IProfiles profiles) {
    this._profiles = profiles;
  }

  @Override
  public void setEventLogDAO(IEventLogDAO eventLogDAO) {
    this._eventLogDAO = eventLogDAO;
  }
}
