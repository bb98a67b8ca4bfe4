/*
 * Carries the data shown in the admin header: trial and active state, days left, grace period, a
 * company name, the cluster id, the logged-in user and the messenger name. ShowLogo fills these on
 * each request, and the form does no validation of its own.
 */
package de.seldadex.xmlpipe.admintool.logo;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class LogoForm extends XmlPipeForm {

    private static final long serialVersionUID = 1510314960838043052L;
    private boolean           _isTrial;
    private boolean           _isActive;
    private long              _daysLeft;
    private String            _name;
    /**
     * ShowLogo sets this to -1 when clustering is disabled.
     */
    private int               _clusterId;
    private String            _user;
    /**
     * Starts as an empty string, so the page shows an empty name when ShowLogo finds no non-blank
     * messenger name to set.
     */
    private String            _messengerName     = "";

    private long gracePeriod;

    public LogoForm() {
    }
    
    public long getGracePeriod() {
		return gracePeriod;
	}

	public void setGracePeriod(long gracePeriod) {
		this.gracePeriod = gracePeriod;
	}

    public long getDaysLeft() {
        return _daysLeft;
    }

    public void setDaysLeft(long left) {
        this._daysLeft = left;
    }

    public boolean getTrial() {
        return _isTrial;
    }

    public void setTrial(boolean isTrial) {
        this._isTrial = isTrial;
    }

    public boolean getActive() {
        return _isActive;
    }

    public void setActive(boolean isActive) {
        this._isActive = isActive;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public int getClusterId() {
        return _clusterId;
    }

    public void setClusterId(int clusterId) {
        this._clusterId = clusterId;
    }

    public String getUserName() {
        return _user;
    }

    public void setUserName(String user) {
        this._user = user;
    }

    public String getMessengerName() {
        return _messengerName;
    }

    public void setMessengerName(String messengerName) {
        this._messengerName = messengerName;
    }

}
