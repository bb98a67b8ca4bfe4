/*
 * Finds transport providers through Java's ServiceLoader when the bean is initialised and keeps
 * them in a list. Each provider receives the collaborators it asks for through the "Aware"
 * interfaces it implements. getTransportProvider returns the first provider in the list that
 * accepts a URI, and shutdown and ReloadConfiguration events are passed on to every provider. init
 * must run before any lookup; until then the list is empty and every lookup returns null.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.IProfilesAware;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.database.tables.IKeystoreBeanAware;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAOAware;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAOAware;
import de.seldadex.xmlpipe.security.IAuthenticator;
import de.seldadex.xmlpipe.security.IAuthenticatorAware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ServiceLoader;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

public class TransportProviderFactory implements ITransportProviderFactory, ApplicationListener<ReloadConfiguration> {

	private static Log _log = LogFactory.getFactory().getInstance("Messenger.TransportProvider");

	private final ArrayList<BaseTransportProvider> _transportProviders;
	private final IMessengerConfig _messengerConfig;
	private final IAuthenticator _authenticator;
	private final IProfiles _profiles;
	private final IMessageDAO _messageDAO;
	private final IMDNDataDAO _mdnDataDAO;
	private final ISmtpSenderFactory _smtpSenderFactory;
	private final IKeystoreBean keyStoreBean;

	public TransportProviderFactory(IMessengerConfig messengerConfig, IAuthenticator authenticator, IProfiles profiles, IMessageDAO messageDAO, IMDNDataDAO mdnDataDAO, ISmtpSenderFactory smtpSenderFactory, IKeystoreBean keyStoreBean) {
		_messengerConfig = messengerConfig;
		_authenticator = authenticator;
		_profiles = profiles;
		_messageDAO = messageDAO;
		_mdnDataDAO = mdnDataDAO;
		_smtpSenderFactory = smtpSenderFactory;
		this.keyStoreBean = keyStoreBean;

		_transportProviders = new ArrayList<BaseTransportProvider>();
	}

	@Override
	@PostConstruct
	public void init() {
		// Using this class's own class loader restricts discovery to provider registrations
		// visible to it. The discovery order becomes the lookup priority.
		ServiceLoader<BaseTransportProvider> serviceLoader = ServiceLoader.load(BaseTransportProvider.class, this.getClass().getClassLoader());
		Iterator<BaseTransportProvider> iterator = serviceLoader.iterator();
		while (iterator.hasNext()) {
			BaseTransportProvider transport = iterator.next();
			// Each provider receives its dependencies before it joins the list, so lookups never
			// return one that has not been set up.
			initTransport(transport);
			_transportProviders.add(transport);
		}

	}

	@Override
	public void shutdown() {
		// Providers are shut down in discovery order; an exception thrown by one ends the loop
		// before the remaining providers are reached.
		for (BaseTransportProvider transportProvider : _transportProviders) {
			transportProvider.shutdown();

		}
	}

	/**
	 * A provider that implements several Aware interfaces receives every matching dependency. A
	 * provider that implements none gets nothing injected.
	 */
	private void initTransport(BaseTransportProvider transport) {
		if (_log.isTraceEnabled()) {
			_log.trace("Initializing transport provider: " + transport.getClass().getSimpleName());
		}
		if (transport instanceof IMessengerConfigAware) {
			((IMessengerConfigAware) transport).setMessengerConfig(_messengerConfig);
		}

		if (transport instanceof IAuthenticatorAware) {
			((IAuthenticatorAware) transport).setAuthenticator(_authenticator);
		}

		if (transport instanceof IProfilesAware) {
			((IProfilesAware) transport).setProfiles(_profiles);
		}

		if (transport instanceof IMessageDAOAware) {
			((IMessageDAOAware) transport).setMessageDAO(_messageDAO);
		}
		if (transport instanceof IMDNDataDAOAware) {
			((IMDNDataDAOAware) transport).setMDNDataDAO(_mdnDataDAO);
		}

		if (transport instanceof ISmtpSenderFactoryAware) {
			((ISmtpSenderFactoryAware) transport).setSmtpSenderFactory(_smtpSenderFactory);
		}

		if (transport instanceof IKeystoreBeanAware) {
			((IKeystoreBeanAware) transport).setKeyStoreBean(this.keyStoreBean);
		}
	}

	@Override
	public BaseTransportProvider getTransportProvider(String uri) {
		// The first match wins in discovery order. If no provider claims the URI, for example an
		// "ftp:" URI, the method returns null.
		for (BaseTransportProvider transportProvider : _transportProviders) {
			if (transportProvider.canHandleUri(uri)) {
				return transportProvider;
			}
		}
		return null;
	}

	@Override
	public void onApplicationEvent(ReloadConfiguration event) {
		// A configuration reload is forwarded to each provider in turn, in the same discovery
		// order.
		for (BaseTransportProvider baseTransportProvider : _transportProviders) {
			baseTransportProvider.onApplicationEvent(event);
		}
	}
}
