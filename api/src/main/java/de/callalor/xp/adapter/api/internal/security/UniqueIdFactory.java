/*
 * Returns a UniqueId that loads the stored key pair. If loading fails with a security, I/O or null
 * pointer exception, it generates a new pair and writes it instead.
 */
package de.callalor.xp.adapter.api.internal.security;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class UniqueIdFactory
{
	public UniqueId create(File storageFolder) throws GeneralSecurityException, IOException
	{
		UniqueId uniqueId = new UniqueId(storageFolder);
		try
		{
			uniqueId.load();
		}
		catch (GeneralSecurityException | IOException | NullPointerException e)
		{
			uniqueId.generate();
		}
		return uniqueId;
	}
}
