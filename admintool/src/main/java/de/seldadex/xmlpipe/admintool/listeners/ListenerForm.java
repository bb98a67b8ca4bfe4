/*
 * Common base for the listener forms; it adds the showLinks flag, which the show actions set to
 * true when loading fails with a ListenerConfigException.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public abstract class ListenerForm extends XmlPipeForm implements IListenerGUI {

  private static final long serialVersionUID = -6693511086023422989L;

  private boolean _showLinks;

  public boolean isShowLinks() {
    return _showLinks;
  }

  public void setShowLinks(boolean showLinks) {
    this._showLinks = showLinks;
  }

}
