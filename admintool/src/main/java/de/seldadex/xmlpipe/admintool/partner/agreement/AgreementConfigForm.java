/*
 * Form bean for the agreement configuration page. It holds the local and non-local partner ids and
 * the page configuration type.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * CPA agreement configuration page form bean.
 */
public class AgreementConfigForm extends XmlPipeForm {

  private static final long serialVersionUID = 4659457731038678166L;

  private String _localID = null;
  private String _nonLocalID = null;
  private String _pageConfigType = null;


  public String getLocalID() {
    return _localID;
  }

  public void setLocalID(String localID) {
    // Ids are trimmed and null stays null. The page configuration type is stored exactly as
    // posted.
    _localID = localID != null ? localID.trim() : null;
  }

  public String getNonLocalID() {
    return _nonLocalID;
  }

  public void setNonLocalID(String nonLocalID) {
    _nonLocalID = nonLocalID != null ? nonLocalID.trim() : null;
  }

  public String getPageConfigType() {
    return _pageConfigType;
  }

  public void setPageConfigType(String pageConfigType) {
    _pageConfigType = pageConfigType;
  }

}
