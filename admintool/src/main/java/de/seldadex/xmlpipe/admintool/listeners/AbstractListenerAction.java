/*
 * Base for the Struts actions of the listener pages: it holds a ListenerConfig supplied through
 * setListenerConfig and keeps listener permission flags as Boolean attributes in the HTTP session
 * of the request held by the base class. Subclasses call getStatus, which passes straight to
 * listenerConfig, so setListenerConfig must have run before any action executes.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.GetStatus;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

public abstract class AbstractListenerAction extends XmlPipeAction implements IListenerGUI {

  protected ListenerConfig listenerConfig;

  public boolean isSecureLstnAllowed() {
    // A missing attribute counts as false and is written back to the session, so later reads find
    // an explicit false.
    Boolean secureLstnAllowed = (Boolean)_httpServletRequest.getSession().getAttribute(SESSION_ATTR_SECURE_LSTN_ALLOWED);
    if(secureLstnAllowed == null) {
      setSecureLstnAllowed(false);
      return false;
    }
    else
      return secureLstnAllowed.booleanValue();
  }

  public void setFtpLstnAllowed(boolean ftpListenerAllowed) {
      _httpServletRequest.getSession().setAttribute(SESSION_ATTR_FTP_LSTN_ALLOWED, Boolean.valueOf(ftpListenerAllowed));
  }

  public void setSecureLstnAllowed(boolean secureListenerAllowed) {
      _httpServletRequest.getSession().setAttribute(SESSION_ATTR_SECURE_LSTN_ALLOWED, Boolean.valueOf(secureListenerAllowed));
  }

  public void setLstnAccessible(boolean listenSrvAccessible) {
      _httpServletRequest.getSession().setAttribute(SESSION_ATTR_LSTN_ACCESSIBLE, Boolean.valueOf(listenSrvAccessible));
  }

  public void setListenerConfig(ListenerConfig listenerConfig) {
    this.listenerConfig = listenerConfig;
  }
  
  /**
   * Fails with a NullPointerException if no ListenerConfig was set.
   */
  public GetStatus getStatus() throws ListenerConfigException { 
    return listenerConfig.getStatus();
    }
}
