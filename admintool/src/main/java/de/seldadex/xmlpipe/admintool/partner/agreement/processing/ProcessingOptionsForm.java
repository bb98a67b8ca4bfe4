package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the option page of a processing exception. It holds the displayable options, the pipeline
 * IDs and the request-bound arrays of chosen options.
 */
public class ProcessingOptionsForm extends XmlPipeForm {

  private static final long serialVersionUID = 8078259321596258048L;

  private boolean _senderLocalPartner;
  
  private String _localID = null;
  
  private String _nonLocalID = null;
  
  private String _pageType = null;
    
  private String _exceptionId;
  
  /**
   * the options which can be set (needed for display on the options page)
   */
  private List<UIOption> _options = new ArrayList<UIOption>();

  /**
   * contains the ID of the active pipeline
   */
  private String _activePipeline = null;

  
  /**
   * contains the actual Pipe ID (highest level) of the underlying agreement
   */
  private String _actualPipelineID = null;

  /**
   * all options of the currently displayed pipeline
   */
  private String[] _agreementPipelineOptions = new String[0];
  
  /**
   * The option arrays are exposed as the bean properties activeOption, activeOptionValue and
   * certRefId, and _agreementPipelineOptions as allCheckBoxOptions. Renaming an accessor renames
   * the request property bound to it. Nothing here keeps the three active arrays the same length.
   */
  private String[] _activeOption = new String[0];
  
  private String[] _activeOptionValues = new String[0];
  
  private String[] _activeOptionCertRefIds = new String[0];

  /**
   * A single flag for the one exception shown, unlike the per-exception array in
   * ProcessingExceptionsForm.
   */
  private boolean _exceptionValid;
  
  /**
   * flag whether the pipeline is valid
   */
  private boolean _valid;

  /**
   * Constructor of the class
   */
  public ProcessingOptionsForm() {
    super();
  }
  
  /**
   * @return the _activeOption
   */
  public String[] getActiveOption() {
    return _activeOption;
  }

  /**
   * @param activeOption the activeOption to set
   */
  public void setActiveOption(String[] activeOption) {
    _activeOption = activeOption;
  }

  /**
   * @return  the _activeOptionCertRefIds
   */
  public String[] getCertRefId() {
    return _activeOptionCertRefIds;
  }

  /**
   * @param certRefIds the certRefIds to set
   */
  public void setCertRefId(String[] certRefIds) {
    _activeOptionCertRefIds = certRefIds;
  }

  /**
   * @return the _activeOptionValues
   */
  public String[] getActiveOptionValue() {
    return _activeOptionValues;
  }

  /**
   * @param activeOptionValues the activeOptionValues to set
   */
  public void setActiveOptionValue(String[] activeOptionValues) {
    _activeOptionValues = activeOptionValues;
  }

  /**
   * @return  the _activePipeline
   */
  public String getActivePipeline() {
    return _activePipeline;
  }

  /**
   * @param activePipeline the activePipeline to set
   */
  public void setActivePipeline(String activePipeline) {
    this._activePipeline = activePipeline;
  }

  /**
   * @return  the _actualPipelineID
   */
  public String getActualPipelineID() {
    return _actualPipelineID;
  }

  /**
   * @param actualPipelineID the actualPipelineID to set
   */
  public void setActualPipelineID(String actualPipelineID) {
    this._actualPipelineID = actualPipelineID;
  }

  /**
   * @return  the _agreementPipelineOptions
   */
  public String[] getAllCheckBoxOptions() {
    return _agreementPipelineOptions;
  }

  /**
   * @param agreementPipelineOptions the agreementPipelineOptions to set
   */
  public void setAllCheckBoxOptions(String[] agreementPipelineOptions) {
    _agreementPipelineOptions = agreementPipelineOptions;
  }

  public String getExceptionId() {
    return _exceptionId;
  }

  public void setExceptionId(String exceptionId) {
    this._exceptionId = exceptionId;
  }

  public List<UIOption> getOptions() {
    return _options;
  }

  public void setOptions(List<UIOption> options) {
    this._options = options;
  }

  public String getLocalID() {
    return _localID;
  }

  public void setLocalID(String localID) {
    _localID = localID;
  }

  public String getNonLocalID() {
    return _nonLocalID;
  }

  public void setNonLocalID(String nonLocalID) {
    _nonLocalID = nonLocalID;
  }

  public boolean isSenderLocalPartner() {
    return _senderLocalPartner;
  }

  public void setSenderLocalPartner(boolean senderLocalPartner) {
    _senderLocalPartner = senderLocalPartner;
  }

  public String getPageType() {
    return _pageType;
  }

  public void setPageType(String pageType) {
    _pageType = pageType;
  }

  /**
   * @param valid the valid to set
   */
  public void setValid(boolean valid) {
    this._valid = valid;
  }

  /**
   * @return  the _valid
   */
  public boolean isValid() {
    return _valid;
  }

  public boolean isExceptionValid() {
    return _exceptionValid;
  }

  public void setExceptionValid(boolean exceptionValid) {
    this._exceptionValid = exceptionValid;
  }
  
  
}
