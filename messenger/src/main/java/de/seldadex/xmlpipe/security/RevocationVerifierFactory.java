package de.seldadex.xmlpipe.security;

import org.springframework.context.ApplicationContext;

/**
 * Creates {@link RevocationVerifier} instances from the application context.
 *
 */
public class RevocationVerifierFactory
{
	private final ApplicationContext applicationContext;

	public RevocationVerifierFactory(final ApplicationContext applicationContext)
	{
		this.applicationContext = applicationContext;
	}

	/**
	 * Creates a instance of {@link RevocationVerifier}
	 * @return a instance of {@link RevocationVerifier}
	 */
    public RevocationVerifier createRevocationVerifier()
	{
		return applicationContext.getBean(RevocationVerifier.class);
	}
}
