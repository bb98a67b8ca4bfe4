package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.messenger.packaging.AS4UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates communication options of packaging.
 */
public class UpdatePackaging extends AbstractAgreementAction {

  /**
   * Logs only exceptions other than OptionNotFoundException raised while options are applied.
   */
  private static final Log _log = LogFactory.getLog("Messenger.UpdatePackaging");

  /**
   * Set through setAgreements; execute uses it without a null check.
   */
  private IAgreements _agreements;

  private IProfiles _profiles;

  private IPackagingManager _packagingManager;

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
   * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  public ActionForward execute(final ActionMapping mapping, final ActionForm form,
      final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    super.execute(mapping, form, request, response);

    if (isRequestOk()) {
      final AgreementForm tempForm = (AgreementForm) form;
      final Locale locale = getLocale();
      // On the "send" page the local partner is the sender; on "receive" it is the receiver. Any
      // other value leaves both ids null, and they are passed on as null.
      final String pageType = request.getParameter("pageType");
      String senderId = null;
      String receiverId = null;

      if ("send".equals(pageType)) {
        senderId = getRequestParameter("localID");
        receiverId = getRequestParameter("nonLocalID");
      } else if ("receive".equals(pageType)) {
        senderId = getRequestParameter("nonLocalID");
        receiverId = getRequestParameter("localID");
      }

      // One-element holder that getAgreement and getCommunication may fill with a localized error
      // text; it is not read in this method.
      final String[] localizedErrorMsgHolder = new String[1];
      final IAgreement agreement = this._agreements.getAgreement(this, senderId, receiverId, locale,
          localizedErrorMsgHolder);
      // A missing agreement or communication returns to the page without adding an error here.
      if (agreement == null) {
        return mapping.findForward("all");
      } else {

        final ICommunication comm = agreement.getCommunication(this, senderId, receiverId, locale,
            localizedErrorMsgHolder);
        if (comm == null) {
          return mapping.findForward("all");
        }
        try {
          // set active packageID
          setAgreementActivePackage(tempForm, comm);

          final ICppPartner receiver = this._profiles.getProfileForLocalId(receiverId);
          final ICppPartner sender = this._profiles.getProfileForLocalId(senderId);
          final String errorResult =
              setAgreementOptions(request, tempForm, comm, sender, receiver, agreement);
          // Only a certificate problem returns text here. The communication is refreshed and save
          // is skipped, so none of the changes above are saved.
          if (errorResult != null) {
            comm.refresh();
            super.addError(errorResult);
            return mapping.findForward("all");
          }

        } catch (final OptionNotFoundException e) {
          super.addError(LocalizedException.getUserMessage(e, this._error_messages, locale));
          return mapping.findForward("all");
        } catch (final Exception e) {
          _log.error("could not fetch agreement to update packaing", e);
          super.addError(LocalizedException.getUserMessage(e, this._error_messages, locale));
          return mapping.findForward("all");
        }

        // Save runs only after every option and certificate was applied. A failed save shows a
        // generic message and the exception is dropped.
        try {
          agreement.save();
        } catch (final Exception e) {
          super
              .addError(getMessage(this._messages_for_jsp_pmr, "could.not.save.agreement"));
          return mapping.findForward("all");
        }

        super.setSuccess(getMessage(this._messages_for_jsp_pmr,
            "success.configuration.changed"));
      }
    }
    return mapping.findForward("all");
  }

  /**
   * Changes communication packaging id of an agreement if packaging id differs.
   *
   * @param tempForm The agreement form.
   * @param comm The communication to be changed.
   */
  private void setAgreementActivePackage(final AgreementForm tempForm, final ICommunication comm) {
    // Same package id: options are left as they are here, but setAgreementOptions still replaces
    // them.
    final String activePckg = tempForm.getActivePackage();
    if (activePckg != null) {
      if (activePckg.equals(comm.getPackagingId())) {
        return;
      }
      comm.setPackagingId(activePckg);
      // removes all packaging options of communication to avoid useless options
      comm.removePackagingOptions();
    } else {
      // A null selection is normalised to "" in both form and communication. Options are not
      // removed here; setAgreementOptions removes them.
      tempForm.setActivePackage("");
      comm.setPackagingId("");
    }
  }

  /**
   * Retrieves all packaging options of a package.
   *
   * @param packageId chosen packageID
   * @return map of option path to packaging option.
   */
  private Map<String, UIOption> getAllPackagingOptions(final String packageId) {
    // Keyed by option path; a later option with the same path replaces an earlier one.
    final Map<String, UIOption> allOptions = new HashMap<String, UIOption>();
    for (final UIOption uiOption : this._packagingManager.getPackagingOptions(packageId)) {
      allOptions.put(uiOption.getOptionPath(), uiOption);
    }
    return allOptions;
  }

  /**
   * Get all saved packaging options that are related to loopback for the given page type.
   * <br>
   * Send page type: keeps saved inbound options
   * Receive page type: keeps saved outbound options
   *
   * @param savedOptions Options that are already saved on communication.
   * @param packageId Package identifier of selected package.
   * @param pageType Page type of receive/send page.
   * @return Options contained in both means: contained in savedOptions and not removed from
   *         UI-Options.xml.
   */
  private Option[] getLoopbackRelatedOptions(final Option[] savedOptions, final String packageId,
      final String pageType) {
    // Saved options whose path the package no longer lists are dropped. Of the rest, only INBOUND
    // ones are kept on the send page and only OUTBOUND ones on the receive page. All others come
    // from the form alone.
    final Map<String, UIOption> allPackagingOptions = getAllPackagingOptions(packageId);

    final List<Option> supportedOptions = new ArrayList<Option>();
    for (final Option option : savedOptions) {
      if (allPackagingOptions.containsKey(option.getPath())) { // option still known to the
                                                               // package
        final UIOption uiOption = allPackagingOptions.get(option.getPath());
        if ((uiOption.getVisibility() == UIOption.VISIBILITY.INBOUND) && "send".equals(pageType)) {
          supportedOptions.add(option);
        } else if ((uiOption.getVisibility() == UIOption.VISIBILITY.OUTBOUND)
            && "receive".equals(pageType)) {
          supportedOptions.add(option);
        }
      }
    }

    // Empty array when nothing matches; savedOptions must not be null.
    return supportedOptions.toArray(new Option[supportedOptions.size()]);
  }

  /**
   * Checks all packaging options from profile and updates communication.
   *
   * @param request The http request
   * @param tempForm The agreement form.
   * @param comm Communication to be updated.
   * @param sender The sender.
   * @param receiver The receiver.
   * @param agreement The agreement
   * @return Error text if configuration is wrong, null otherwise.
   * @throws PackageIdNotFoundException Cannot find specified package in UI-Options-File.
   * @throws OptionNotFoundException Cannot find specified option in UI-Options-File.
   * @throws CommunicationNotFoundException Cannot find communication in agreement.
   */
  private String setAgreementOptions(final HttpServletRequest request, final AgreementForm tempForm,
      final ICommunication comm, final ICppPartner sender, final ICppPartner receiver,
      final IAgreement agreement) throws PackageIdNotFoundException, OptionNotFoundException,
      CommunicationNotFoundException {

    String result = null;

    // Must be in the session whenever the form carries active options, because the option loop and
    // the AS4 copy read it without a null check.
    @SuppressWarnings("unchecked")
    final Map<String, UIOption> uioptionMap =
        (Map<String, UIOption>) request.getSession().getAttribute("packageOptionsMap");

    // remember saved options to re-set loopback related ones later
    final Option[] savedOptions = comm.getPackagingOptions();

    // remove existing options
    comm.removePackagingOptions();

    // if package id is null, no options will exist
    if ((tempForm.getActivePackage() == null) || "".equals(tempForm.getActivePackage())) {
      comm.setPackagingOptionValue("", "", "");
      return null;
    }

    UIOption tempOption = null;
    final String[] activeOptions = tempForm.getActiveOption();
    final String[] activeOptionValues = tempForm.getActiveOptionValue();

    // if loopback: set previously saved options, that are in the map of UI-Options
    if (sender.isLocal() && receiver.isLocal()) {

      // Each restored option is written, then fetched through getOrCreatePackagingOption so that
      // its value, type and nested sub-options match the saved copy.
      final Option[] loopbackRelatedOptions =
          getLoopbackRelatedOptions(savedOptions, tempForm.getActivePackage(), tempForm
              .getPageType());
      for (final Option option : loopbackRelatedOptions) {
        comm.setPackagingOptionValue(option.getPath(), option.getValue(), option.getType());

        final Option temp = comm.getOrCreatePackagingOption(option.getPath());
        temp.setValue(option.getValue());
        temp.setType(option.getType());
        setSubOptions(comm, option);
      }
    }

    // Checked after the loopback restore, so restored options remain even when the form submits
    // none.
    if (isContainerEmptyOrNull(activeOptions)) {
      comm.setPackagingOptionValue("", "", "");
      return null;
    }

    // Runs before the option loop and its certificate checks, so a certificate error still leaves
    // the inverse communication changed in memory. List.of throws NullPointerException on a null
    // array or null element.
    identifyAndAddBidirektionalCommunicationOptions(tempForm.getActivePackage(), sender, receiver,
        agreement, List.of(activeOptions), List.of(activeOptionValues), uioptionMap);

    String tempOptionPath = null;
    // activeOptionValues is read in parallel and must be at least as long as activeOptions. Paths
    // unknown to uioptionMap are skipped. The first certificate error stops the loop, and options
    // already applied stay in place.
    for (int i = 0; i < activeOptions.length; i++) {
      tempOptionPath = activeOptions[i];
      tempOption = uioptionMap.get(tempOptionPath);
      final String value = activeOptionValues[i];
      if (tempOption != null) {
        addPackagingOptionValue(comm, tempOption, tempOptionPath, value);

        // reset certificate
        result = setOptionCert(tempForm, comm, sender, receiver, tempOption, i);
        if (result != null) {
          return result;
        }
      }
    }

    return result;
  }

  /**
   * Adds packaging option to communication depending on uioption type (Boolean, list or string).
   *
   * @param communication communication to which option will be added.
   * @param uiOption option that identifies type of communication option.
   * @param optionPath Path of option.
   * @param optionValue Communication option.
   * @throws PackageIdNotFoundException Unknown package id.
   */
  private void addPackagingOptionValue(final ICommunication communication, final UIOption uiOption,
      final String optionPath, final String optionValue) throws PackageIdNotFoundException {
    // A null or blank string value falls back to uiOption.getValues() unless an empty value is
    // allowed. A null value always falls back. For example, "  " with empties disallowed stores
    // the default. Unknown types write nothing.
    String optionType = uiOption.getType();
    if ("boolean".equals(optionType)) {
      communication.setPackagingOptionValue(optionPath, optionValue, "boolean");
    } else if ("string".equals(optionType)) {
      if ((optionValue != null)
          && (!optionValue.trim().equals("") || uiOption.isEmptyValueAllowed())) {
        communication.setPackagingOptionValue(optionPath, optionValue, "string");
      } else {
        communication.setPackagingOptionValue(optionPath, uiOption.getValues(), "string");
      }
    } else if ("list".equals(optionType)) {
      communication.setPackagingOptionValue(optionPath, optionValue, "list");
    }
  }

  /**
   * For AS4, copies the active options to the inverse communication if any of them is
   * bidirectional.
   */
  private void identifyAndAddBidirektionalCommunicationOptions(final String activePackage,
      final ICppPartner sender, final ICppPartner receiver, final IAgreement agreement,
      final List<String> activeOptions, final List<String> activeOptionValues,
      final Map<String, UIOption> uioptionMap) throws CommunicationNotFoundException,
      PackageIdNotFoundException {

    // Only for a package id of exactly "AS4" with at least one active path in
    // BIDIREKTIONAL_AS4_OPTIONS. When that holds, all active options are copied, not only the
    // bidirectional ones.
    if ("AS4".equals(activePackage)
        && !Collections.disjoint(AS4UIOptions.BIDIREKTIONAL_AS4_OPTIONS, activeOptions)) {

      // The inverse direction: receiver to sender.
      final ICommunication inverseCommunication =
          agreement.getCommunication(receiver.getLocalId(), sender.getLocalId());

      // A duplicate path keeps its last value, and HashMap gives no order for applying the
      // entries.
      final Map<String, String> activeOptionsWithValues = new HashMap<String, String>();
      for (int i = 0; i < activeOptions.size(); i++) {
        activeOptionsWithValues.put(activeOptions.get(i), activeOptionValues.get(i));
      }

      for (final Map.Entry<String, String> activeOption : activeOptionsWithValues.entrySet()) {
        final UIOption activeOptionUIOption = uioptionMap.get(activeOption.getKey());
        if (activeOptionUIOption == null) {
          continue;
        }
        addPackagingOptionValue(inverseCommunication, activeOptionUIOption, activeOption.getKey(),
            activeOption.getValue());
      }
    }
  }

  /**
   * Depth-first recursion over the saved tree; each sub-option is given its own saved type.
   */
  private void setSubOptions(final ICommunication comm, final Option option)
      throws PackageIdNotFoundException {
    for (final Option subOption : option.getSubOptions()) {
      final Option temp = comm.getOrCreatePackagingOption(subOption.getPath());
      temp.setValue(subOption.getValue());
      temp.setType(subOption.getType());
      setSubOptions(comm, subOption);
    }
  }

  /**
   * Checks certificate of option.
   *
   * @param tempForm Form.
   * @param comm Communication that will get certificate of option.
   * @param sender Sender.
   * @param receiver Receiver.
   * @param uiOption Option.
   * @param optionIndex Part of form that gets iterated over which means "index of actual option".
   * @return Error text if configured option is wrong, null otherwise.
   * @throws OptionNotFoundException The option XPath is incorrect.
   * @throws PackageIdNotFoundException Unknown package id.
   */
  private String setOptionCert(final AgreementForm tempForm, final ICommunication comm,
      final ICppPartner sender, final ICppPartner receiver, final UIOption uiOption,
      final int optionIndex) throws OptionNotFoundException, PackageIdNotFoundException {
    // certRefId is indexed with the same index as activeOptions, so the arrays must line up. The
    // certificate lookup is only an existence check: any exception becomes
    // "could.not.find.certificate" with the cert id and the partner's local id. "default" skips
    // the lookup and is stored as it is.
    if (uiOption.getNeedsCertificate() && !isContainerEmptyOrNull(tempForm.getCertRefId())) {
      ICppPartner partner = null;
      if ("senderCertificate".equals(uiOption.getCertMode())) {
        partner = sender;
      } else if ("receiverCertificate".equals(uiOption.getCertMode())) {
        partner = receiver;
      }
      final String certId = tempForm.getCertRefId()[optionIndex];
      if (!"default".equals(certId)) {
        try {
          partner.getX509Certificate(certId);
        } catch (final Exception e) {
          return getMessage(this._messages_for_jsp_pmr, "could.not.find.certificate", new String[] {
              certId, partner.getLocalId() });
        }
      }
      comm.setPackagingOptionCert(uiOption.getOptionPath(), certId);
    }
    return null;
  }

  /**
   * Setters used to supply the collaborators; each must be called before execute runs.
   */
  public void setAgreements(final IAgreements agreements) {
    this._agreements = agreements;
  }

  public void setProfiles(final IProfiles profiles) {
    this._profiles = profiles;
  }

  public void setPackagingManager(final IPackagingManager packagingManager) {
    this._packagingManager = packagingManager;
  }
}
