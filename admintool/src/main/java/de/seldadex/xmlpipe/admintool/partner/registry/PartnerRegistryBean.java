/*
 * Form bean that carries one partner profile's registry status between the registry actions and
 * the page they forward to. The actions fill in the local profile id, the local and registry
 * last-modified times and status flags. The page reads the times back as formatted strings. Both
 * times are epoch milliseconds, and -1 stands for "no profile", which the string getters turn into
 * a fixed text.
 */
package de.seldadex.xmlpipe.admintool.partner.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PartnerRegistryBean extends XmlPipeForm
{
	private static final long serialVersionUID = -1606815868643828039L;
	private String _localID;
    /**
     * Epoch milliseconds of the local profile, or -1 when there is none to compare.
     */
    private long _localLastModified;
    /**
     * Epoch milliseconds of the registry copy, or -1 when the registry has none or could not be
     * read.
     */
    private long _registryLastModified;
    /**
     * Defaults to false; the Show actions only ever set it to true, never back to false.
     */
    private boolean _updateNeeded;
    /**
     * A per-bean formatter, so each form instance formats with its own SimpleDateFormat.
     */
    private final SimpleDateFormat _dateFormatter;
    private boolean _registryEnabled;
    private boolean _registryConnectError;
    private boolean _updateSuccessful;
    /**
     * Set when the registry no longer has a profile for a partner that is not local.
     */
    private boolean _profileDeleted = false;

    public PartnerRegistryBean() {
        // The space and "&nbsp;" are quoted literals. The non-breaking space keeps the time and
        // the zone on one line in HTML output.
        _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
    }

    public String getLocalID()
    {
        return _localID;
    }

    public void setLocalID(String localID)
    {
        // Surrounding whitespace is removed so a padded request value still matches the stored
        // local id; null stays null.
        _localID = localID != null ? localID.trim() : null;
    }

    public long getLocalLastModified()
    {
        return _localLastModified;
    }

    public void setLocalLastModified(long localLastModified)
    {
        _localLastModified = localLastModified;
    }

    public String getLocalLastModifiedString()
    {
        // Only exactly -1 gets the text; every other value, including 0, is formatted as a date in
        // the JVM's default time zone.
        if(_localLastModified == -1)
        {
            return "No profile available";
        }
        else
        {
            return _dateFormatter.format(new Date(_localLastModified));
        }
    }

    public long getRegistryLastModified()
    {
        return _registryLastModified;
    }

    public void setRegistryLastModified(long registryLastModified)
    {
        _registryLastModified = registryLastModified;
    }

    public String getRegistryLastModifiedString()
    {
        // Same -1 rule as the local getter, so both columns show the same placeholder.
        if(_registryLastModified == -1)
        {
            return "No profile available";
        }
        else
        {
            return _dateFormatter.format(new Date(_registryLastModified));
        }
    }


    public boolean isUpdateNeeded()
    {
        return _updateNeeded;
    }

    public void setUpdateNeeded(boolean uploadNeeded)
    {
        _updateNeeded = uploadNeeded;
    }


    public boolean isRegistryEnabled()
    {
        return _registryEnabled;
    }

    public void setRegistryEnabled(boolean registryEnabled)
    {
        _registryEnabled = registryEnabled;
    }

    public boolean isUpdateSuccessful()
    {
        return _updateSuccessful;
    }

    public void setUpdateSuccessful(boolean uploadSuccessful)
    {
        _updateSuccessful = uploadSuccessful;
    }

    public void setRegistryConnectError(boolean flag)
    {
        _registryConnectError = flag;
    }

    public boolean isRegistryConnectError()
    {
        return _registryConnectError;
    }

	public boolean isProfileDeleted() {
		return _profileDeleted;
	}

	public void setProfileDeleted(boolean profileDeleted) {
		this._profileDeleted = profileDeleted;
	}
}
