/*
 * Struts form bean carrying the database connection settings as strings, plus a cluster flag. Each
 * string setter trims its input and keeps null as null, so values entered with surrounding
 * whitespace are stored without it.
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * The form for the DB connection settings.
 */
public class DBConnectionSettingsForm extends XmlPipeForm {
	private static final long serialVersionUID = -289362675696643567L;
	
    private String _dbDialect;
    private String _dbDriver;
    private String _dbURL;
    private String _dbUser;
    private String _dbPassword;
    /**
     * Stays false until an action copies the cluster state into the form.
     */
    private boolean _clusterEnabled = false;
    
	/**
	 * Creates a new <code>DBConnectionSettingsForm</code> instance.
	 * 
	 */
	public DBConnectionSettingsForm() {
    }

	public String getDbDialect() {
		return _dbDialect;
	}
	public void setDbDialect(String dbDialect) {
		// Trimming here means "  x " is stored as "x"; the null check avoids a
		// NullPointerException when no value was sent.
		_dbDialect = dbDialect != null ? dbDialect.trim() : null;
	}
	
	public String getDbDriver() {
		return _dbDriver;
	}
	public void setDbDriver(String dbDriver) {
		_dbDriver = dbDriver != null ? dbDriver.trim() : null;
	}

	public String getDbURL() {
		return _dbURL;
	}
	public void setDbURL(String dbHost) {
		_dbURL = dbHost != null ? dbHost.trim() : null;
	}

	public String getDbUser() {
		return _dbUser;
	}
	public void setDbUser(String dbUser) {
		_dbUser = dbUser != null ? dbUser.trim() : null;
	}

	public String getDbPassword() {
		return _dbPassword;
	}
	public void setDbPassword(String dbPassword) {
		// The password is trimmed like the other fields, so leading or trailing spaces are not
		// kept; the display action puts a fixed mask here instead of the stored password.
		_dbPassword = dbPassword != null ? dbPassword.trim() : null;
	}
	
	public void setClusterEnabled(boolean clusterEnabled) {
		_clusterEnabled = clusterEnabled;
	}
	
	public boolean isClusterEnabled() {
		return _clusterEnabled;
	}	

}
