/*
 * Gives each bootstrap outcome a fixed integer code: shutdown 0, restart 100.
 */
package de.callalor.xmlpipe.bootstrap;

public enum ResultCode
{
  SHUTDOWN(0),
  RESTART(100);
  
  private int _resultCode;
  
  ResultCode(int resultCode) {
    this._resultCode= resultCode;
  }
  public int getResultCode() {
    return this._resultCode;
  }
  
}
