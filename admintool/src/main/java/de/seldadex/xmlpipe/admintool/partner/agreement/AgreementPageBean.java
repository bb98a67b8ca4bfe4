/*
 * Session state of the agreement page: the direction, the local and remote partner, and the
 * selected tab and sub-tab. AgreementAction.getAgreementPageBean keeps one instance in the session
 * and creates it on first use.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

/**
 * CPA agreement page state bean.
 */
public class AgreementPageBean {

  private String _direction;
  private String _localPartner;
  private String _remotePartner;

  private String _tab;
  private String _subTab;


  public String getDirection() {
    return _direction;
  }

  public void setDirection(String direction) {
    this._direction = direction;
  }

  public String getLocalPartner() {
    return _localPartner;
  }

  public void setLocalPartner(String localPartner) {
    this._localPartner = localPartner;
  }

  public String getRemotePartner() {
    return _remotePartner;
  }

  public void setRemotePartner(String remotePartner) {
    this._remotePartner = remotePartner;
  }

  public String getSubTab() {
    return _subTab;
  }

  public void setSubTab(String subTab) {
    this._subTab = subTab;
  }

  public String getTab() {
    return _tab;
  }

  public void setTab(String tab) {
    this._tab = tab;
  }

  /**
   * Resets every field to null. isValid then returns false until both partners are set again.
   */
  public void clean() {
    setLocalPartner(null);
    setRemotePartner(null);
    setDirection(null);
    setTab(null);
    setSubTab(null);
  }

  public boolean isValid() {

    // Only the two partners matter here; the direction and tabs may still be null.
    return ((getLocalPartner() != null) && (getRemotePartner() != null));
  }

}
