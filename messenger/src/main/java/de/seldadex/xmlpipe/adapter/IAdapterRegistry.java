package de.seldadex.xmlpipe.adapter;

import java.util.List;

/**
 * Registry used to reference the living adapter instances of XMLPIPE
 * 
 */
public interface IAdapterRegistry {

	/**
	 * 
	 * @return true if the bean has been already initialized
	 */
	public boolean isInitialized();

	/**
	 * 
	 * Set the initialized flag
	 * 
	 */
	public void setInitialized(boolean value);

	/**
	 * 
	 * @param ada
	 *            add adapter to the adapter list in the registry
	 */
	public void addAdapter(AdapterInfo ada);

	/**
	 * 
	 * @param id
	 *            remove adapter from the adapter list in the registry
	 */
	public void removeAdapter(String id);

	/**
	 * 
	 * @return an array which lists all adapters
	 */
	public AdapterInfo[] getAllAdapters();

    /**
     * Get all inbound and synch adapters id. NOT for Ping-All and other internal adapters
     * 
     * @return List of adapter id
     */
    public List<String> getAdapters();

    /**
     * Get all adapters which subscribe to partner events
     */
	public AdapterInfo[] getPartnerEventListeners();
	/**
	 * Counterparts of getPartnerEventListeners for partner certificate events and agreement
	 * events.
	 */
	public AdapterInfo[] getPartnerCertificateEventListeners();
	public AdapterInfo[] getAgreementEventListeners();
	
	/**
	 * AdapterDtoService treats a null result as "no such adapter" both when reading and when
	 * deleting.
	 */
	public AdapterInfo getAdapter(String adapterId);
}
