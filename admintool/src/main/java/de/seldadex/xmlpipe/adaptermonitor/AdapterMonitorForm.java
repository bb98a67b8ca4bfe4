package de.seldadex.xmlpipe.adaptermonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * Form holding the id of the selected adapter.
 *
 */
public class AdapterMonitorForm extends XmlPipeForm {


  private static final long serialVersionUID = -4036824752502387084L;

  /**
   * ApplicationId of requested AdapterInfo
   */
  private String _adapterId;

  /**
   * @return The applicationId of the requested AdapterInfo
   */
  public String getAdapterId() {
    return _adapterId;
  }

  /**
   * @param adapterId The applicationId of the requested AdapterInfo
   */
  public void setAdapterId(final String adapterId) {
    // A null or blank id makes AdapterDeleteAction return to the list without deleting anything.
    this._adapterId = adapterId;
  }
}
