/*
 * Carries the state of the page that lists and edits the message types assigned to one processing
 * exception. It holds the two partner IDs, the page type, the exception and pipeline IDs, the
 * schema sets offered, the schema locations offered and selected, and the message types already
 * assigned. ShowProcessingExceptionMessages fills these lists from the agreement and its
 * communication. It puts NONE or ALL_SCHEMALOCATIONS at the head of a list as a placeholder entry.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.List;

public class ProcessingExceptionMessagesForm extends XmlPipeForm {

  private static final long serialVersionUID = 3271211068960167274L;

  /**
   * Placeholder shown when no schema set is chosen. ShowProcessingExceptionMessages compares
   * currentSchemaSet with it by equals, so the exact text matters.
   */
  public static final String NONE = "---------";
  
  /**
   * Placed first in the schema location list once a schema set is chosen, and preselected there.
   * It is a key string, not a real schema location.
   */
  public static final String ALL_SCHEMALOCATIONS = "all.message.types";
  
  private String _localID = null;
  
  private String _nonLocalID = null;
  
  /** Possible values: send, receive, global <br> */
  private String _pageType = null;
    
  /**
   * ID of the processing exception whose assigned schema locations are looked up and shown.
   */
  private String _exceptionId = null;
  
  private String _pipelineId = null;
  
  /**
   * Schema set names offered for choice, sorted, with NONE inserted first while no set is chosen.
   */
  private List<String> _allowedSchemaSets = new ArrayList<String>();
  
  private String _currentSchemaSet = null;
  
  /**
   * Starts as NONE so the page has a selection before the action switches it to
   * ALL_SCHEMALOCATIONS.
   */
  private String _selectedSchemaLocation = NONE;
  
  /**
   * Locations offered for adding: those of the current set with no processing exception or only
   * the "default" one, headed by a placeholder entry.
   */
  private List<String> _schemaLocations = new ArrayList<String>();
  
  private List<String> _exceptionSchemaLocations = new ArrayList<String>();
  
  /**
   * Message types currently assigned to the exception, sorted by set and then by location.
   * Locations without a known set appear under "UNKNOWN".
   */
  private List<ProcessingExceptionMessageType> _exceptionMessageTypes = new ArrayList<ProcessingExceptionMessageType>();

  /**
   * Starts as an empty array rather than null, so reading it before any selection is bound gives
   * length zero.
   */
  private String[] _selectedToDeleteSchemaLocations = new String[0];
  
  public ProcessingExceptionMessagesForm() {
    super();
  }

  public List<String> getAllowedSchemaSets() {
    return _allowedSchemaSets;
  }

  public void setAllowedSchemaSets(List<String> allowedSchemaSets) {
    _allowedSchemaSets = allowedSchemaSets;
  }

  public String getCurrentSchemaSet() {
    return _currentSchemaSet;
  }

  public void setCurrentSchemaSet(String currentSchemaSet) {
    _currentSchemaSet = currentSchemaSet;
  }

  public String getExceptionId() {
    return _exceptionId;
  }

  public void setExceptionId(String exceptionId) {
    this._exceptionId = exceptionId;
  }

  public List<String> getExceptionSchemaLocations() {
    return _exceptionSchemaLocations;
  }

  public void setExceptionSchemaLocations(List<String> exceptionSchemaLocations) {
    _exceptionSchemaLocations = exceptionSchemaLocations;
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

  public String getPageType() {
    return _pageType;
  }

  public void setPageType(String pageType) {
    _pageType = pageType;
  }

  public String getPipelineId() {
    return _pipelineId;
  }

  public void setPipelineId(String pipelineId) {
    _pipelineId = pipelineId;
  }

  public List<String> getSchemaLocations() {
    return _schemaLocations;
  }

  public void setSchemaLocations(List<String> schemaLocations) {
    _schemaLocations = schemaLocations;
  }

  public String getSelectedSchemaLocation() {
    return _selectedSchemaLocation;
  }

  public void setSelectedSchemaLocation(String selectedSchemaLocation) {
    _selectedSchemaLocation = selectedSchemaLocation;
  }

  public String[] getSelectedToDeleteSchemaLocations() {
    return _selectedToDeleteSchemaLocations;
  }

  public void setSelectedToDeleteSchemaLocations(
    String[] selectedToDeleteSchemaLocations) {
    _selectedToDeleteSchemaLocations = selectedToDeleteSchemaLocations;
  }

  public List<ProcessingExceptionMessageType> getExceptionMessageTypes() {
    return _exceptionMessageTypes;
  }

  public void setExceptionMessageTypes(
    List<ProcessingExceptionMessageType> exceptionMessageTypes) {
    _exceptionMessageTypes = exceptionMessageTypes;
  }
  
}
