/*
 * Extends XpMessage with one boolean that marks a signal as an error notification, read and
 * written through a getter and setter pair.
 */
package de.seldadex.xmlpipe.message.signals;

import de.seldadex.xmlpipe.message.XpMessage;

public class XpSignal extends XpMessage {

  public static final String XP_MSG_ERROR_NOTIFICATION = "ErrorNotification";
  private static final long serialVersionUID = -8656289209134013672L;

        /**
         * Defaults to false, so a new signal is not an error notification until the setter is
         * called.
         */
        private boolean isErrorNotification;

  /**
   * <p>Constructor for XpSignal.</p>
   */
        public XpSignal() {
                super();
        }

  /**
   * <p>isErrorNotification.</p>
   *
   * @return Returns the isErrorNotification.
   */
        public boolean isErrorNotification() {
                return isErrorNotification;
        }

  /**
   * <p>setErrorNotification.</p>
   *
   * @param isErrorNotification The isErrorNotification to set.
   */
        public void setErrorNotification(final boolean isErrorNotification) {
                this.isErrorNotification = isErrorNotification;
        }
}
