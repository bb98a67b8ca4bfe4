/*
 * Struts form bean for connection pool settings. Values are kept as strings so that non-numeric
 * input reaches validate. validate checks minimum connections, maximum connections, connection
 * timeout and helper threads against lower limits, and the limit for the maximum depends on the
 * entered minimum.
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * The form for the extended DB settings.
 */
public class DBExtendedSettingsForm extends XmlPipeForm {
		
	/**
	 * Lower limit for the connection timeout field; it and the helper-thread limit are static but
	 * not final.
	 */
	private static int MIN_CONNECTION_TIMEOUT = 5;
	/**
	 * Lower limit for the helper-thread count.
	 */
	private static int MIN_HELPER_THREADS = 6;
	private static final long serialVersionUID = -8773912693004761217L;
	
	private String _minConnections;
	private String _maxConnections;
	private String _connectionTimeout;
	private String _helperThreads;
	
	private boolean _clusterEnabled = false;
	
	/**
	 * Creates a new <code>DBExtendedSettingsForm</code> instance. 
	 */
	public DBExtendedSettingsForm() {
    }
	

	public String getConnectionTimeout() {
		return _connectionTimeout;
	}

	public void setConnectionTimeout(String connectionTimeout) {
		_connectionTimeout = connectionTimeout;
	}

	public String getHelperThreads() {
		
		return _helperThreads;
	
	}

	public void setHelperThreads(String helperThreads) {
		_helperThreads = helperThreads;
	}

	public String getMaxConnections() {
		return _maxConnections;
	}

	public void setMaxConnections(String maxConnections) {
		_maxConnections = maxConnections;
	}

	public String getMinConnections() {
		return _minConnections;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	 * both fall back to 1; for example "abc" gives 1 and "4" gives 4.
	 */
	private int getMinConnections_int() {
		try { 
			return Integer.parseInt(getMinConnections());
		}
		catch (NumberFormatException nfe) {
			return 1;
		}
		
	}

	public void setMinConnections(String minConnections) {
		_minConnections = minConnections;
	}
	
	 @Override
	 public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		
    	// The superclass call runs first; this method returns the errors collected through
    	// getErrors().
    	super.validate(mapping, request);
    	
        checkNumber(getMessage(_applicationResources, "databaseExtended.min.connections"), getMinConnections(), 1, -1);
        // The parsed minimum is passed as the lower argument for the maximum, so a minimum of "4"
        // makes "3" fail while an unparsable minimum relaxes the bound to 1.
        checkNumber(getMessage(_applicationResources, "databaseExtended.max.connections"), getMaxConnections(), getMinConnections_int(), -1);
        checkNumber(getMessage(_applicationResources, "databaseExtended.connection.timeout"), getConnectionTimeout(), DBExtendedSettingsForm.MIN_CONNECTION_TIMEOUT, -1);
        checkNumber(getMessage(_applicationResources, "databaseExtended.helper.threads"), getHelperThreads(), DBExtendedSettingsForm.MIN_HELPER_THREADS, -1);
    	
    	return getErrors();
    }


	public boolean isClusterEnabled() {
		return _clusterEnabled;
	}


	public void setClusterEnabled(boolean clusterEnabled) {
		_clusterEnabled = clusterEnabled;
	}


	

}
