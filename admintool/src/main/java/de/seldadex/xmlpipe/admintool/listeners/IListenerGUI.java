/*
 * Constants shared by the listener actions and forms: the session attribute names under which
 * actions leave flags and allowed IP lists for the pages, integer mode codes, and a data-size
 * unit.
 */
package de.seldadex.xmlpipe.admintool.listeners;

public interface IListenerGUI {

  public static final String SESSION_ATTR_LISTENERS_ALLOWED_IPS = "listenersAllowedIps";
  public static final String SESSION_ATTR_MESSENGER_ALLOWED_IPS = "messengerAllowedIps";

  public static final String SESSION_ATTR_FTP_LSTN_ALLOWED = "ftpLstnAllowed";
  public static final String SESSION_ATTR_SECURE_LSTN_ALLOWED = "secureLstnAllowed";
  public static final String SESSION_ATTR_LSTN_ACCESSIBLE = "listenerAccessible";
  public static final Integer MODE_NONE_LST = -1;
  public static final Integer MODE_CALLBACK_LST = 1;
  public static final Integer MODE_SECURE_LST = 2;
  public static final Integer MODE_SECURE_CALLBACK_LST = 3;
  
  /**
   * 1024 * 1024 = 1,048,576; ShowSecureConfig passes it with the forward max data size to
   * Util.getDataSizeToString.
   */
  public static final int DATA_UNIT = 1024 * 1024;

}
