/*
 * Holds the logging settings edited on one admin page: two log-level strings, an event age as a
 * whole number and a flag that limits detail logging to errors. ShowLoggingConfig fills it from
 * the configuration and UpdateLoggingConfig copies it back, so both actions depend on these four
 * properties.
 */
package de.seldadex.xmlpipe.admintool.logging;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class LoggingForm extends XmlPipeForm {

    private static final long   serialVersionUID = -6049444723811475959L;

    private String              _messengerLogLevel;
    private String              _jdbcLogLevel;
    private int                 _okEventAge;
    private boolean             _onlyErrors;

    public String getMessengerLogLevel() {
        return _messengerLogLevel;
    }

    public void setMessengerLogLevel(String messengerLogLevel) {
        this._messengerLogLevel = messengerLogLevel;
    }

    public String getJdbcLogLevel() {
        return _jdbcLogLevel;
    }

    public void setJdbcLogLevel(String jdbcLogLevel) {
        this._jdbcLogLevel = jdbcLogLevel;
    }

    public int getOkEventAge() {
        return _okEventAge;
    }

    public void setOkEventAge(int okEventAge) {
        this._okEventAge = okEventAge;
    }

    /**
     * Adds no checks of its own and returns the errors collected so far through getErrors, not the
     * base call's return value.
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request){
        super.validate(mapping, request);
        return getErrors();
    }

    public boolean isOnlyErrors() {
        return _onlyErrors;
    }

    public void setOnlyErrors(boolean onlyErrors) {
        this._onlyErrors = onlyErrors;
    }

}
