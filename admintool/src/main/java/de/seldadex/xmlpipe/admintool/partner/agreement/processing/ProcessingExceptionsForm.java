/*
 * Carries the state of the page listing the processing exceptions of one agreement. It holds the
 * partner IDs and page type, the exception IDs, a per-ID flag for whether that exception's options
 * validated, and whether the whole agreement validated. ShowProcessingExceptions stores
 * exceptionIds sorted and exceptionValid with one flag per ID at the same index.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.List;

public class ProcessingExceptionsForm extends XmlPipeForm {

  private static final long serialVersionUID = 8563873076032125596L;

  private String _pageType;
  
  private String _localID;
  
  private String _nonLocalID;
  
  private String _exceptionId;
  
  private String _newExceptionId;
  
  private String _pipelineId;
  
  /**
   * Sorted exception IDs; the entry at index i is described by exceptionValid[i].
   */
  private List<String> _exceptionIds = new ArrayList<String>();
  
  /**
   * Parallel to exceptionIds; both start empty, so their lengths agree until the action fills
   * them.
   */
  private boolean[] _exceptionValid = new boolean[0];

  /**
   * flag whether the agreement is valid
   */
  private boolean _valid;

  /**
   * Constructor of the class
   */
  public ProcessingExceptionsForm() {
    super();
  }

  /**
   * @return  the _valid
   */
  public boolean isValid() {
    return _valid;
  }

  /**
   * @param valid the valid to set
   */
  public void setValid(boolean valid) {
    this._valid = valid;
  }

  public String getExceptionId() {
    return _exceptionId;
  }

  public void setExceptionId(String exceptionId) {
    this._exceptionId = exceptionId;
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

  public void setPipelineId(String pipelineID) {
    _pipelineId = pipelineID;
  }

  public String getNewExceptionId() {
    return _newExceptionId;
  }

  public void setNewExceptionId(String newExceptionId) {
    _newExceptionId = newExceptionId;
  }

  public boolean[] getExceptionValid() {
    return _exceptionValid;
  }

  /**
   * The array passed in should be as long as exceptionIds, because the two are read together by
   * index.
   */
  public void setExceptionValid(boolean[] exceptionValid) {
    _exceptionValid = exceptionValid;
  }

  public List<String> getExceptionIds() {
    return _exceptionIds;
  }

  public void setExceptionIds(List<String> exceptionIds) {
    _exceptionIds = exceptionIds;
  }
  
  
}
