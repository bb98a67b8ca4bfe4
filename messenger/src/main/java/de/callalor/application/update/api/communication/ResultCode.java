/*
 * Outcome of a patch run, stored by name in the communication file.
 */
package de.callalor.application.update.api.communication;

public enum ResultCode {

  SUCCESS, FAILURE

}
