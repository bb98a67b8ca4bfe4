package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * FileScanRequest implements this interface directly.
 */
interface Request {

	/**
	 * Sets the ClientIP for implemented classes based on the request type used.
	 * 
	 * @param ipaddr
	 *            the ip address.
	 */
	public void setClientIP(String ipaddr);

}
