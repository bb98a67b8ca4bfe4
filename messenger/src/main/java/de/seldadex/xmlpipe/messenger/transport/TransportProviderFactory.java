/*
 * Finds every BaseTransportProvider implementation with ServiceLoader when init runs after
 * construction, passes each one the collaborators it needs, and keeps them in a list in the order
 * they were discovered. The list is then used three ways: getTransportProvider picks a provider
 * for a URI, shutdown stops them all, and configuration reload events are passed on to each one.
 * Collaborators are handed over by instanceof checks against marker interfaces and concrete
 * classes, so a provider only gets what its type asks for.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IActivationProviderAware;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;

/**
 * Factory to find a transport provider
 */
public class TransportProviderFactory implements ApplicationListener<ReloadConfiguration> {

private static Logger _log = LogManager.getLogger("Messenger.TransportProvider");

	/**
	 * Filled only by init, in ServiceLoader iteration order; when several providers accept the
	 * same URI, that order decides which one getTransportProvider returns.
	 */
	private final ArrayList<BaseTransportProvider> _transportProviders;
	private final MessengerConfig _messengerConfig;
	private final CallalorAuthenticator _authenticator;
	private final Profiles _profiles;
	private final MessageDAO _messageDAO;
	private final MDNDataDAO _mdnDataDAO;
	private final SmtpSenderFactory _smtpSenderFactory;
private final KeystoreBean keyStoreBean;
private final MessengerActivation activationProvider;
private final XpHttpClientManager xpHttpClientManager;
private final MetricsService metricsService;

public TransportProviderFactory(
	MessengerConfig messengerConfig,
	CallalorAuthenticator authenticator,
	Profiles profiles,
	MessageDAO messageDAO,
	MDNDataDAO mdnDataDAO,
	SmtpSenderFactory smtpSenderFactory,
	KeystoreBean keyStoreBean,
	MessengerActivation activationProvider,
	XpHttpClientManager xpHttpClientManager,
	MetricsService metricsService)
	{
		_messengerConfig = messengerConfig;
		_authenticator = authenticator;
		_profiles = profiles;
		_messageDAO = messageDAO;
		_mdnDataDAO = mdnDataDAO;
		_smtpSenderFactory = smtpSenderFactory;
	this.keyStoreBean = keyStoreBean;
		this.xpHttpClientManager = xpHttpClientManager;
	this.metricsService = metricsService;
		// Starts empty, so until init has run, getTransportProvider returns null and shutdown and
		// reload events do nothing.
		_transportProviders = new ArrayList<BaseTransportProvider>();
	this.activationProvider = activationProvider;
}

	/**
	 * Runs after the constructor has set every field, so initTransport can hand out collaborators
	 * that are already present.
	 */
	@PostConstruct
	public void init()
	{
		// use the service loader to discover the implementations of the BaseTransportProvider
		ServiceLoader<BaseTransportProvider> serviceLoader = ServiceLoader.load(BaseTransportProvider.class, this.getClass().getClassLoader());

		Iterator<BaseTransportProvider> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			BaseTransportProvider transport = iterator.next();
			 // Dependencies are injected before the provider joins the list; if injection throws,
			 // this provider is not added and the loop stops.
			 initTransport(transport);
			_transportProviders.add(transport);
		}
	}

	public void shutdown()
	{
		for (final BaseTransportProvider transportProvider : _transportProviders)
		{
			transportProvider.shutdown();
		}
	}

	/**
	 * Each check is independent: a provider that matches several checks gets each dependency, and
	 * one that matches none is still added without any. FtpProvider gets both the authenticator
	 * and the keystore bean through two separate checks.
	 */
	private void initTransport(final BaseTransportProvider transport)
	{
		if ( _log.isTraceEnabled() )
		{
			_log.trace( "Initializing transport provider: " + transport.getClass().getSimpleName() );
		}

		if(transport instanceof IMessengerConfigAware)
		{
				((IMessengerConfigAware) transport).setMessengerConfig(_messengerConfig);
		}

	if(transport instanceof IActivationProviderAware)
	{
		((IActivationProviderAware) transport).setActivationProvider(activationProvider);
	}

		if(transport instanceof FtpProvider)
			((FtpProvider)transport).setAuthenticator(_authenticator);

		if(transport instanceof SmtpProvider)
			((SmtpProvider)transport).setSmtpSenderFactory(_smtpSenderFactory);

	if(transport instanceof FtpProvider)
		((FtpProvider)transport).setKeyStoreBean(keyStoreBean);

	  if(transport instanceof IXpHttpClientManagerAware)
		  ((IXpHttpClientManagerAware)transport).setXpHttpClientManager(xpHttpClientManager);

	  if(transport instanceof IMetricsServiceAware)
		  ((IMetricsServiceAware)transport).setMetricsService(metricsService);

	}

	public BaseTransportProvider getTransportProvider(final String uri)
	{
		for (BaseTransportProvider transportProvider : _transportProviders)
		{
			if (transportProvider.canHandleUri(uri))
			{
				return transportProvider;
			}
		}

		return null;
	}

/**
 * Passes the reload event to every discovered provider in list order, so each one can refresh its
 * own state.
 */
@Override
public void onApplicationEvent(ReloadConfiguration event) {
	for (BaseTransportProvider baseTransportProvider : _transportProviders) {
		baseTransportProvider.onApplicationEvent(event);
	}
}
}
