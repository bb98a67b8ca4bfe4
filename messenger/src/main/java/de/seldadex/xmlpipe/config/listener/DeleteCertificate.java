package de.seldadex.xmlpipe.config.listener;

/**
 * Delete a previously installed client-certificate
 */
public class DeleteCertificate extends ListenerCommand
{	
	/**
	 * Class constructor
	 * 
	 * @param command contains the definition of the ListenerCommand as a String.
	 * @param alias The holding element of the remote certificate.
	 */
	public DeleteCertificate(final String command, final String alias)
	{
		// Sends no content. The command name comes from the caller. With a null alias, no alias
		// header is sent.
		super(null);
		
		this._command = command;
		if (alias != null)
		{
			this._headers.put("X-Callalor-SecureListener-CertAlias", alias);
		}
	}
	
	
	/**
	 * There is nothing to read back. A failure has already surfaced as an exception in
	 * AdminConnection.
	 */
	@Override
        public void handleResponse(final ListenerResponse response) throws ListenerConfigException
	{
		// nothing to do
	}
}
