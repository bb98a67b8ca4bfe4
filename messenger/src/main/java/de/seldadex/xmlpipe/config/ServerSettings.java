/*
 * Mutable settings for one server endpoint: id, listen address and port, SSL keystore and
 * truststore with passwords, client certificate flags, excluded protocols and ciphers, thread pool
 * bounds, low-resource and idle-time values, and a list of service names. No setter validates or
 * cross-checks its value, so numeric fields stay 0, flags false, and strings and arrays null until
 * set.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.List;

public class ServerSettings
{
	private String _id;

	private boolean _ssl;

	private String _sslKeystore;

	private String _sslPassword;

	private String _sslKeyPassword;

	private String _trustKeystore;

	private String _trustPassword;

	/**
	 * Kept separate from _needClientCert; both flags are stored as given, and no rule ties one to
	 * the other.
	 */
	private boolean _wantClientCert;

	private boolean _needClientCert;

	/**
	 * Both exclusion arrays are stored and returned as the same array object without copying, so a
	 * change made to it by either side is shared.
	 */
	private String[] _excludedProtocols;
	
	private String[] _excludedCiphers;
	
	private String _address;

	private int _port;
	
	/**
	 * Nothing checks that _minThreads is at most _maxThreads; the pair is kept exactly as set.
	 */
	private int _minThreads;
	
	private int _maxThreads;
	
	private int _lowResources;
	
	private int _lowResourcesPersistTimeMs;
	
	private int _maxIdleTimeMs;
	
	/**
	 * Final and created up front, so addService always has a list to append to; duplicates are
	 * kept and getServices returns this same list.
	 */
	private final List<String> _services = new ArrayList<String>();

	/**
	 * @return the lowResources
	 */
	public int getLowResources()
	{
		return _lowResources;
	}

	/**
	 * @param lowResources the lowResources to set
	 */
	public void setLowResources(final int lowResources)
	{
		_lowResources = lowResources;
	}

	/**
	 * @return the lowResourcesPersistTimeMs
	 */
	public int getLowResourcesPersistTimeMs()
	{
		return _lowResourcesPersistTimeMs;
	}

	/**
	 * @param lowResourcesPersistTimeMs the lowResourcesPersistTimeMs to set
	 */
	public void setLowResourcePersistTimeMs(final int lowResourcesPersistTimeMs)
	{
		_lowResourcesPersistTimeMs = lowResourcesPersistTimeMs;
	}

	

	/**
	 * @return the maxIdleTimeMs
	 */
	public int getMaxIdleTimeMs()
	{
		return _maxIdleTimeMs;
	}

	/**
	 * @param maxIdleTimeMs the maxIdleTimeMs to set
	 */
	public void setMaxIdleTimeMs(final int maxIdleTimeMs)
	{
		_maxIdleTimeMs = maxIdleTimeMs;
	}

	/**
	 * @return the maxThreads
	 */
	public int getMaxThreads()
	{
		return _maxThreads;
	}

	/**
	 * @param maxThreads the maxThreads to set
	 */
	public void setMaxThreads(final int maxThreads)
	{
		_maxThreads = maxThreads;
	}

	/**
	 * @return the minThreads
	 */
	public int getMinThreads()
	{
		return _minThreads;
	}

	/**
	 * @param minThreads the minThreads to set
	 */
	public void setMinThreads(final int minThreads)
	{
		_minThreads = minThreads;
	}

	/**
	 * @return the needClientCert
	 */
	public boolean isNeedClientCert()
	{
		return _needClientCert;
	}

	/**
	 * @param needClientCert the needClientCert to set
	 */
	public void setNeedClientCert(final boolean needClientCert)
	{
		_needClientCert = needClientCert;
	}

	public int getPort()
	{
		return _port;
	}

	/**
	 * Stored without a range check, so values outside 0 to 65535 are accepted.
	 */
	public void setPort(final int port)
	{
		_port = port;
	}

	public boolean isSsl()
	{
		return _ssl;
	}

	public void setSsl(final boolean ssl)
	{
		_ssl = ssl;
	}

	public String getSslKeystore()
	{
		return _sslKeystore;
	}

	public void setSslKeystore(final String sslKeystore)
	{
		_sslKeystore = sslKeystore;
	}

	public String getSslPassword()
	{
		return _sslPassword;
	}

	public void setSslPassword(final String sslPassword)
	{
		_sslPassword = sslPassword;
	}
	
	public String getSslKeyPassword()
	{
		return _sslKeyPassword;
	}
	
	public void setSslKeyPassword(String sslKeyPassword)
	{
		_sslKeyPassword = sslKeyPassword;
	}

	public String getTrustKeystore()
	{
		return _trustKeystore;
	}

	public void setTrustKeystore(final String trustKeystore)
	{
		_trustKeystore = trustKeystore;
	}

	public String getTrustPassword()
	{
		return _trustPassword;
	}

	public void setTrustPassword(final String trustPassword)
	{
		_trustPassword = trustPassword;
	}

	public boolean isWantClientCert()
	{
		return _wantClientCert;
	}

	public void setWantClientCert(final boolean wantClientCert)
	{
		_wantClientCert = wantClientCert;
	}

	public String[] getExcludedProtocols()
	{
		return _excludedProtocols;
	}

	/**
	 * As varargs, a call with no arguments stores an empty array, while passing a null array
	 * stores null.
	 */
	public void setExcludedProtocols(final String... excludedProtocols)
	{
		_excludedProtocols = excludedProtocols;
	}
	
	public String[] getExcludedCiphers()
	{
		return _excludedCiphers;
	}

	public void setExcludedCiphers(final String... excludedCiphers)
	{
		_excludedCiphers = excludedCiphers;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(final String id)
	{
		_id = id;
	}

	public String getAddress()
	{
		return _address;
	}

	public void setAddress(final String address)
	{
		_address = address;
	}

	public void addService(final String service)
	{
		_services.add(service);
	}

	/**
	 * Callers receive the live list, so adding to it has the same effect as calling addService.
	 */
	public List<String> getServices()
	{
		return _services;
	}
}
