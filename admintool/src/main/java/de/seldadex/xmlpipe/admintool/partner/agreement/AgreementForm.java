/*
 * Struts form bean for one agreement page. It carries the partner ids, the page type, the
 * communication settings and the packaging and pipeline option arrays. The flags communication,
 * packaging and processing mark which section was posted, and validate uses them to pick its
 * checks. For communication it range-checks retries, intervals and parallel deliveries. For
 * packaging it checks option values against the session's packageOptionsMap. Before any check,
 * validate sets the first-error link and text request attributes to empty strings, so they start
 * blank for this request.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * CPA agreement page form bean.
 */
public class AgreementForm extends XmlPipeForm {

  private static final long serialVersionUID = 8040687875420716551L;

  private String _localID = null;
  private String _nonLocalID = null;
  private String _pageType = null;

  private String _transportId = null;
  private String _fallbackId = null;
  private String[] _transports = null;

  private String _transportUser = null;
  private String _transportPassword = null;

  /**
   * Defaults apply when the page posts nothing: two retries here, and five parallel deliveries
   * below. Both are kept as text so validate can range-check the raw input.
   */
  private String _retries = "2";
  /**
   * There are five interval slots, all blank. validate counts only slots with non-blank text, so
   * these defaults alone produce the at-least-one-interval error when communication is validated.
   */
  private String[] _intervals = {"", "", "", "", ""};
  private long _ttl;
  private String _parallelDeliveries = "5";
  private boolean _pingAllEnabled;

  private String _packageId = null;
  private String _activePackage = null;
  private String _defaultAdapterId;
  /**
   * Active option paths and their values below are paired by index: validate looks up the UI
   * option for activeOption[i] and checks activeOptionValue[i]. Empty arrays make that loop run
   * zero times when nothing was posted.
   */
  private String[] _activeOption = new String[0];
  private String[] _activeOptionValues = new String[0];
  /**
   * Exposed as the bean property certRefId through getCertRefId and setCertRefId.
   */
  private String[] _activeOptionCertRefIds = new String[0];
  private String _activePipeline = null;
  private String _actualPipelineID = null;
  /**
   * Exposed as the bean property pipelineOptionNames.
   */
  private String[] _agreementPipelineOptions = new String[0];
  private UIOption[] _uiPipelineOptions = null;
  private String[] _pipelineOptionsIds = new String[0];
  private boolean _communication;
  private boolean _packaging;
  private boolean _processing;
  private boolean _schemaSets;
  private boolean _valid;
  private String[] _dtdSets = new String[0];

  private boolean _senderLocalPartner;

  private boolean _receiverLocalPartner;

  public String getTransportId() {
    return _transportId;
  }

  public void setTransportId(String id) {
    // Trimmed, with null kept as null, so a blank-padded id is stored without its surrounding
    // spaces.
    _transportId = id != null ? id.trim() : null;
  }

  public String getFallbackId() {
    return _fallbackId;
  }

  public void setFallbackId(String id) {
    _fallbackId = id != null ? id.trim() : null;
  }

  public String[] getTransports() {
    return _transports;
  }

  public void setTransports(String[] transports) {
    _transports = transports;
  }

  public String[] getIntervals() {
    return _intervals;
  }

  public void setIntervals(String[] intervals) {
    _intervals = intervals;
  }

  public String getRetries() {
    return _retries;
  }

  public void setRetries(String retries) {
    // Trimmed before validate checks it. parallelDeliveries, by contrast, is stored exactly as
    // posted.
    _retries = retries != null ? retries.trim() : null;
  }

  public long getTtl() {
    return _ttl;
  }

  public void setTtl(long ttl) {
    _ttl = ttl;
  }

  public String getParallelDeliveries() {
    return _parallelDeliveries;
  }

  public void setParallelDeliveries(String parallelDeliveries) {
    _parallelDeliveries = parallelDeliveries;
  }

  public boolean isPingAllEnabled() {
    return _pingAllEnabled;
  }

  public void setPingAllEnabled(boolean pingAllEnabled) {
    _pingAllEnabled = pingAllEnabled;
  }

  public boolean getCommunication() {
    return _communication;
  }

  public void setCommunication(boolean communication) {
    _communication = communication;
  }

  public boolean getPackaging() {
    return _packaging;
  }

  public void setPackaging(boolean packaging) {
    _packaging = packaging;
  }

  public boolean getProcessing() {
    return _processing;
  }

  public void setProcessing(boolean processing) {
    _processing = processing;
  }

  public String getPackageId() {
    return _packageId;
  }

  public void setPackageId(String packageId) {
    _packageId = packageId != null ? packageId.trim() : null;
  }

  public boolean getSchemaSets() {
    return _schemaSets;
  }

  public void setSchemaSets(boolean schemaSets) {
    _schemaSets = schemaSets;
  }

  public String getActivePackage() {
    return _activePackage;
  }

  public void setActivePackage(String activePackage) {
    _activePackage = activePackage;
  }

  public String[] getDtdSets() {
    return _dtdSets;
  }

  public void setDtdSets(String[] dtdSet) {
    _dtdSets = dtdSet;
  }

  public String getActivePipeline() {
    return _activePipeline;
  }

  public void setActivePipeline(String activePipeline) {
    _activePipeline = activePipeline;
  }

  public String getActualPipelineID() {
    return _actualPipelineID;
  }

  public void setActualPipelineID(String actualPipelineID) {
    _actualPipelineID = actualPipelineID != null ? actualPipelineID.trim() : null;
  }

  public String[] getPipelineOptionNames() {
    return _agreementPipelineOptions;
  }

  public void setPipelineOptionNames(String[] pipelineOptionNames) {
    _agreementPipelineOptions = pipelineOptionNames;
  }

  public UIOption[] getUIPipelineOptions() {
    return _uiPipelineOptions;
  }

  public void setUIPipelineOptions(UIOption[] uiPipelineOptions) {
    _uiPipelineOptions = uiPipelineOptions;
  }

  public String getLocalID() {
    return _localID;
  }

  public void setLocalID(String localID) {
    _localID = localID != null ? localID.trim() : null;
  }

  public String getNonLocalID() {
    return _nonLocalID;
  }

  public void setNonLocalID(String remoteID) {
    _nonLocalID = remoteID != null ? remoteID.trim() : null;
  }

  public void setPageType(String pageType) {
    this._pageType = pageType;
  }

  public String getPageType() {
    return _pageType;
  }

  public String[] getActiveOption() {
    return _activeOption;
  }

  public void setActiveOption(String[] activeOptions) {
    _activeOption = activeOptions;
  }

  public String[] getActiveOptionValue() {
    return _activeOptionValues;
  }

  public void setActiveOptionValue(String[] activeOptionValues) {
    _activeOptionValues = activeOptionValues;
  }

  public String getDefaultAdapterId() {
    return _defaultAdapterId;
  }

  public void setDefaultAdapterId(String defaultAdapterId) {
    this._defaultAdapterId = defaultAdapterId;
  }

  public boolean getValid() {
    return _valid;
  }

  public void setValid(boolean valid) {
    _valid = valid;
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);

    // AgreementAction.finishValidateAgreement sets these same attributes to the first agreement
    // error's path and message. Here they are blanked first.
    request.setAttribute(AgreementAction.REQ_ATTR_FIRST_LINK_2_ERROR_PAGE, "");
    request.setAttribute(AgreementAction.REQ_ATTR_TEXT_4_ERROR_LINK, "");

    // retry interval values validation
    if (_communication && (_defaultAdapterId == null)) {
      // Reached only when the communication section is posted and no default adapter id is set.
      // Retries may be any value from zero up.
      checkNumber("retries", _retries, 0, Integer.MAX_VALUE);

      int numberOfIntervals = 0;

      for (int i = 0; i < _intervals.length; i++) {
        String interval = _intervals[i];

        // A slot counts only if it has non-blank text. For example, {"", " ", "30", null, ""}
        // gives one interval, and "30" is checked against a minimum of 5.
        if ((interval != null) && (interval.trim().length() > 0)) {
          ++numberOfIntervals;
          checkNumber("retry.interval", _intervals[i], 5, Integer.MAX_VALUE);
        }
      }

      // When every slot is blank, one error is added under the retry interval label.
      if (numberOfIntervals == 0) {
        addError(getLocalizedLabel("retry.interval"),
                 getMessage(_messages_for_jsp_pmr, "at.least.one.interval.must.be.defined"));
      }

      // At least one parallel delivery is required.
      checkNumber("parallel.deliveries", _parallelDeliveries, 1, Integer.MAX_VALUE);
    } else if (_packaging) {
      // This branch runs when packaging is set and the communication check was not taken. That
      // includes a communication submit that has a default adapter id.
      @SuppressWarnings("unchecked")
      Map<String, UIOption> uiOptionMap = (Map<String, UIOption>) request.getSession().getAttribute("packageOptionsMap");
      // Without the session map, the packaging values are not checked.
      if (uiOptionMap != null) {

        String[] optionPaths = getActiveOption();
        String[] values = getActiveOptionValue();
        boolean isCertUpdateEnabled = false;
        String agreementRefValue = null;

        // Iterates over the posted values. A path with no UIOption in the map is skipped. If two
        // options share a name, the later one overwrites the captured flag or reference.
        for (int i = 0; i < values.length; i++) {
          String value = values[i];
          UIOption uiOption = uiOptionMap.get(optionPaths[i]);

          if (uiOption != null) {
            checkStringIfNotEmpty(uiOption.getName(), value);

            if (uiOption.getName().equals("packagingOption.as4.certificate_update")) {
              // parseBoolean gives true only for "true" in any letter case, so "yes", "" or null
              // leave the update off.
              isCertUpdateEnabled = Boolean.parseBoolean(value);
            }
            if (uiOption.getName().equals("packagingOption.as4.agreement_ref")) {
              agreementRefValue = value;
            }

          }
        }
        // The agreement reference is checked again only when certificate update is on. It is
        // labelled with the name of the option stored under /AgreementRef. agreementRefValue is
        // null when no posted option is the agreement reference.
        if (isCertUpdateEnabled) {
          checkStringIfNotEmpty(uiOptionMap.get("/AgreementRef").getName(), agreementRefValue);
        }
      }
    }

    return getErrors();
  }

  public boolean isSenderLocalPartner() {
    return _senderLocalPartner;
  }


  public void setSenderLocalPartner(boolean senderLocalPartner) {
      _senderLocalPartner = senderLocalPartner;
  }

  public String[] getCertRefId() {
    return _activeOptionCertRefIds;
  }

  public void setCertRefId(String[] activeOptionCertRefIds) {
    _activeOptionCertRefIds = activeOptionCertRefIds;
  }

  public String[] getPipelineOptionsIds() {
    return _pipelineOptionsIds;
  }

  public void setPipelineOptionsIds(String[] pipelineOptionsIds) {
    _pipelineOptionsIds = pipelineOptionsIds;
  }

  public String getTransportPassword() {
    return _transportPassword;
  }


  public void setTransportPassword(String transportPassword) {
    _transportPassword = transportPassword;
  }

  public String getTransportUser() {
    return _transportUser;
  }

  public void setTransportUser(String transportUser) {
    _transportUser = transportUser;
  }

  public boolean isReceiverLocalPartner() {
    return _receiverLocalPartner;
  }

  public void setReceiverLocalPartner(boolean receiverLocalPartner) {
    _receiverLocalPartner = receiverLocalPartner;
  }

  public static class Builder {
  }

}
