/*
 * Converts listener settings between the stored XpListenerConfigurationDto (ListenerProperties
 * plus FtpExchangeUserProperties) and the REST ListenerConfigurationDto tree of proxy, web and FTP
 * sections. create() reads both property objects and builds the tree, listing only FTP users whose
 * partner profile resolves through Profiles. parse() goes the other way: it starts from
 * ModelMapper copies of the configuration currently held by ListenerConfigService and overwrites
 * them with whatever the request carries. Both directions filter with hasExistingPartner, so the
 * users create() hides are the same users parse() carries over untouched.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUser;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.callalor.xmlpipe.rest.DtoFactoryException;
import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpDataConnectionDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpListenerDto;
import de.callalor.xmlpipe.rest.listener.ftp.FtpLoginDto;
import de.callalor.xmlpipe.rest.listener.http.HttpListenerDto;
import de.callalor.xmlpipe.rest.listener.http.HttpsListenerDto;
import de.callalor.xmlpipe.rest.listener.http.WebListenerDto;
import de.callalor.xmlpipe.rest.listener.proxy.ListenerProxyDto;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.config.model.listener.XpListenerConfigurationDto;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

/**
 * Spring component; its three collaborators arrive through the constructor.
 */
@Component
public class ListenerConfigurationDtoFactory
		implements IDtoFactory<ListenerConfigurationDto, XpListenerConfigurationDto> {

	/**
	 * Source of the current stored configuration that parse() uses as its base.
	 */
	private final ListenerConfigService listenerConfigService;
	/**
	 * Copies the stored property objects so parse() edits new instances.
	 */
	private final ModelMapper modelMapper;
	/**
	 * Resolves FTP users' partner ids to profiles in hasExistingPartner.
	 */
	private final Profiles profiles;

	public ListenerConfigurationDtoFactory(final ListenerConfigService listenerConfigService,
			final ModelMapper modelMapper, final Profiles profiles) {
		this.listenerConfigService = listenerConfigService;
		this.modelMapper = modelMapper;
		this.profiles = profiles;
	}

	@Override
	public ListenerConfigurationDto create(final XpListenerConfigurationDto valueObject) {
		final ListenerProperties listenerProperties = valueObject.getListenerProperties();
		final FtpExchangeUserProperties ftpExchangeUserProperties = valueObject.getFtpExchangeUserProperties();
		// Both property objects must be present; if either is null the call ends in
		// DtoFactoryException instead of returning a partial DTO.
		if (listenerProperties != null && ftpExchangeUserProperties != null) {
			// Each FTP login takes the plain password when one is set, otherwise the encrypted
			// one, so a user stored only in encrypted form sends its encrypted value, which
			// parse() recognises if it comes back unchanged. The data ports are sent as separate
			// from and to values, while parse() writes them back joined as one string.
			return new ListenerConfigurationDto()
					.setListenerProxy(new ListenerProxyDto()
							.setConnection(new ListenerIpConnectionDto()
									.setIp(listenerProperties.getProxyAddress())
									.setPort(listenerProperties.getProxyPort()))
							.setEnabled(listenerProperties.isProxyEnabled()))
					.setWebListener(new WebListenerDto()
							.setHttpListener(new HttpListenerDto()
									.setConnection(new ListenerIpConnectionDto()
											.setIp(listenerProperties.getSecureListenerHttpAddress())
											.setPort(listenerProperties.getSecureListenerHttpPort()))
									.setEnabled(listenerProperties.isSecureListenerHttpEnabled()))
							.setHttpsListener(new HttpsListenerDto()
									.setConnection(new ListenerIpConnectionDto()
											.setIp(listenerProperties.getSecureListenerHttpsAddress())
											.setPort(listenerProperties.getSecureListenerHttpsPort()))
											.setDoClientCertificateCheck(listenerProperties.isSenderCertificateCheck())
											.setDoClientCertificateAuth(listenerProperties.isSenderCertificateAuth())
									.setSniEnabled(listenerProperties.isSecureListenerSniEnabled())
									.setEnabled(listenerProperties.isSecureListenerHttpsEnabled())
									.setUsePartnerCertificate(listenerProperties.getSynchronizePartnerCertificates())
							)
							.setMaxDataSize(listenerProperties.getForwardMaxDatasize())
					)
					.setFtpListener(new FtpListenerDto()
							.setServiceConnection(new ListenerIpConnectionDto()
									.setIp(listenerProperties.getFtpListenerAddress())
									.setPort(listenerProperties.getFtpListenerPort()))
							.setEnabled(listenerProperties.isFtpListenerEnabled())
							.setDataConnection(new FtpDataConnectionDto()
									.setIp(listenerProperties.getFtpDataConnectionAddress())
									.setFromPort(listenerProperties.getFtpDataConnectionFromPort())
									.setToPort(listenerProperties.getFtpDataConnectionToPort())
									.setLogins(ftpExchangeUserProperties.getFtpExchangeUsers().stream()
											.filter(this::hasExistingPartner)
											.map(ftpExchangeUser -> new FtpLoginDto()
													.setAuthentication(new AuthenticationDto()
															.setUsername(ftpExchangeUser.getUserName())
															.setPassword(Optional
																	.ofNullable(ftpExchangeUser.getPassword())
																	.orElse(ftpExchangeUser.getEncryptedPassword())))
													.setPartnerId(ftpExchangeUser.getPartnerLocalId()))
											.collect(Collectors.toList()))));
		} else {
			// Reached when either ListenerProperties or FtpExchangeUserProperties is null.
			throw new DtoFactoryException("Can't create ListenerConfiguration because the input is invalid.");
		}
	}

	/**
	 * True only when the profile lookup returns non-null; a ProfileException counts as no partner,
	 * so one bad user is filtered out rather than failing the whole create() or parse().
	 */
	private boolean hasExistingPartner(final FtpExchangeUser ftpExchangeUser) {
		try {
			return profiles.getProfileForLocalId(ftpExchangeUser.getPartnerLocalId(), true) != null;
		} catch (final ProfileException e) {
			return false;
		}
	}

	@Override
	public XpListenerConfigurationDto parse(final ListenerConfigurationDto valueObject) {
		final ListenerProperties listenerProperties;
		FtpExchangeUserProperties ftpExchangeUserProperties;
		try {
			// The configuration is fetched twice, once per property object, and each is mapped
			// into a new instance, so later setters work on these copies.
			listenerProperties = modelMapper.map(listenerConfigService.getListenerConfiguration().getListenerProperties(), ListenerProperties.class);
			ftpExchangeUserProperties = modelMapper.map(listenerConfigService.getListenerConfiguration().getFtpExchangeUserProperties(), FtpExchangeUserProperties.class);
		} catch (final ListenerConfigException e) {
			// Wraps a failed lookup so callers only see DtoFactoryException.
			throw new DtoFactoryException(e);
		}

		// A present proxy section must carry a connection; a missing section only disables the
		// proxy and keeps the stored address and port.
		if (valueObject.getListenerProxy() != null) {
			listenerProperties.setProxyEnabled(valueObject.getListenerProxy().isEnabled());
			listenerProperties.setProxyAddress(valueObject.getListenerProxy().getConnection().getIp());
			listenerProperties.setProxyPort(valueObject.getListenerProxy().getConnection().getPort());
		} else {
			listenerProperties.setProxyEnabled(false);
		}

		// With no web section every HTTP and HTTPS field, including the maximum data size, stays
		// as stored, unlike the proxy and FTP branches, which disable on absence.
		if (valueObject.getWebListener() != null) {
			if (valueObject.getWebListener().getHttpListener() != null) {
				listenerProperties.setSecureListenerHttpEnabled(valueObject.getWebListener().getHttpListener().isEnabled());
				listenerProperties.setSecureListenerHttpAddress(valueObject.getWebListener().getHttpListener().getConnection().getIp());
				listenerProperties.setSecureListenerHttpPort(valueObject.getWebListener().getHttpListener().getConnection().getPort());
			} else {
				// Only the enabled flag changes; the stored HTTP address and port remain.
				listenerProperties.setSecureListenerHttpEnabled(false);
			}
			if (valueObject.getWebListener().getHttpsListener() != null) {
				listenerProperties.setSecureListenerHttpsEnabled(valueObject.getWebListener().getHttpsListener().isEnabled());
				listenerProperties.setSecureListenerSniEnabled(valueObject.getWebListener().getHttpsListener().isSniEnabled());
				listenerProperties.setSecureListenerHttpsAddress(valueObject.getWebListener().getHttpsListener().getConnection().getIp());
				listenerProperties.setSecureListenerHttpsPort(valueObject.getWebListener().getHttpsListener().getConnection().getPort());
				listenerProperties.setSenderCertificateCheck(valueObject.getWebListener().getHttpsListener().isDoClientCertificateCheck());
				listenerProperties.setSenderCertificateAuth(valueObject.getWebListener().getHttpsListener().isDoClientCertificateAuth());
				listenerProperties.setSynchronizePartnerCertificates(valueObject.getWebListener().getHttpsListener().isUsePartnerCertificate());
			} else {
				// Only the enabled flag changes; stored HTTPS address, port, SNI and certificate
				// flags remain.
				listenerProperties.setSecureListenerHttpsEnabled(false);
			}
			// Copied whenever a web section exists, even if only one sub-listener was sent.
			listenerProperties.setForwardMaxDatasize(valueObject.getWebListener().getMaxDataSize());
		}

		// A present FTP section must carry a service connection, a data connection and a login
		// list, since each is dereferenced without a null check.
		if (valueObject.getFtpListener() != null) {
			listenerProperties.setFtpListenerEnabled(valueObject.getFtpListener().isEnabled());
			listenerProperties.setFtpListenerAddress(valueObject.getFtpListener().getServiceConnection().getIp());
			listenerProperties.setFtpListenerPort(valueObject.getFtpListener().getServiceConnection().getPort());
			listenerProperties.setFtpDataConnectionAddress(valueObject.getFtpListener().getDataConnection().getIp());
			// The port range is stored as one string, e.g. from 50000 and to 50100 become
			// "50000-50100".
			listenerProperties.setFtpDataConnectionPorts(
					valueObject.getFtpListener().getDataConnection().getFromPort() + "-" + valueObject.getFtpListener().getDataConnection().getToPort());

			// The submitted logins replace the stored FTP users, except those create() left out,
			// which are kept. A login that sends back its stored encrypted password keeps it.
			final List<FtpExchangeUser> storedFtpExchangeUsers = ftpExchangeUserProperties.getFtpExchangeUsers();
			// The new user list is the submitted logins in request order, followed by the stored
			// users whose partner does not resolve.
			ftpExchangeUserProperties = new FtpExchangeUserProperties(Stream.concat(valueObject.getFtpListener().getDataConnection().getLogins().stream()
					.map(ftpLoginDto -> {
						// Reuses a stored user only when it has no plain password, has an
						// encrypted one, has the same username, and the submitted password equals
						// that encrypted value. Example: stored "alice" with encrypted value E,
						// submitted alice/E keeps E; submitted alice with any other password
						// yields a new user with that plain password.
						final Optional<FtpExchangeUser> storedEncryptedUser = storedFtpExchangeUsers.stream()
								.filter(storedUser -> storedUser.getPassword() == null
										&& storedUser.getEncryptedPassword() != null
										&& Objects.equals(storedUser.getUserName(), ftpLoginDto.getAuthentication().getUsername())
										&& storedUser.getEncryptedPassword().equals(ftpLoginDto.getAuthentication().getPassword()))
								.findFirst();
						// A matched stored object is updated in place; otherwise a fresh user is
						// built.
						final FtpExchangeUser ftpExchangeUser = storedEncryptedUser.orElseGet(FtpExchangeUser::new);
						ftpExchangeUser.setUserName(ftpLoginDto.getAuthentication().getUsername());
						// Skipping the setter keeps the encrypted password from being saved again
						// as a plain one.
						if (!storedEncryptedUser.isPresent()) {
							ftpExchangeUser.setPassword(ftpLoginDto.getAuthentication().getPassword());
						}
						// The partner id is always taken from the request, even for a reused user.
						ftpExchangeUser.setPartnerLocalId(ftpLoginDto.getPartnerId());
						return ftpExchangeUser;
					}),
					storedFtpExchangeUsers.stream().filter(storedUser -> !hasExistingPartner(storedUser)))
					.collect(Collectors.toList()));
		} else {
			// The FTP listener is disabled, and ftpExchangeUserProperties stays the unchanged copy
			// of the stored users.
			listenerProperties.setFtpListenerEnabled(false);
		}

		// Only builds the result; saving it is left to the caller.
		return new XpListenerConfigurationDto()
				.setListenerProperties(listenerProperties)
				.setFtpExchangeUserProperties(ftpExchangeUserProperties);
	}
}
