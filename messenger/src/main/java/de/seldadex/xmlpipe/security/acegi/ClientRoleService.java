/*
 * Keeps the client roles that limit which local partners and adapters a user may reach, and
 * answers access checks from them. After construction the roles are read once from the messenger
 * config entry clientRoles.json, after an older roles file has been migrated into that entry, and
 * they are held in memory sorted by description. Each save writes the whole set back and then runs
 * the registered change callbacks. Deleting a partner or user removes its id from every role and
 * saves. Checks read the shared set under the instance monitor, and a user in no role is
 * unrestricted.
 */
package de.seldadex.xmlpipe.security.acegi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ClientRoleService {

	/**
	 * Property naming the old roles file; when it is unset, the path is clientRoles.json in the
	 * server config folder.
	 */
	private static String PROPERTY_CLIENT_ROLES_FILE = "client.roles.path";
	private ApplicationContext applicationContext;
	private final Path rolesFile;
	private final ObjectMapper objectMapper;
	
	// roles are kept sorted and unique by their description
	private final Set<ClientRole> clientRoles = new TreeSet<>(Comparator.comparing(ClientRole::getDescription));
	/**
	 * Callbacks run after every save; because this is a set, one Runnable instance registered
	 * twice runs only once.
	 */
	private final Set<Runnable> onClientRolesChange = new HashSet<>();
	private final Agreements agreements;
	private final MessageDAO messageDAO;
	private final Profiles profiles;
	private final AdapterRegistry adapterRegistry;
	private final CallalorUserDetailsServiceImpl callalorUserDetailsService;
	private final MessengerConfigDAO messengerConfigDAO;
	private final PartnerProfileDAO partnerProfileDAO;

	public ClientRoleService(final IServerConfigBean serverConfig, IMessengerProperties messengerProperties, ObjectMapper objectMapper,
							 Agreements agreements, MessageDAO messageDAO, Profiles profiles, AdapterRegistry adapterRegistry,
							 CallalorUserDetailsServiceImpl callalorUserDetailsService, MessengerConfigDAO messengerConfigDAO,
							 PartnerProfileDAO partnerProfileDAO) throws IOException {
		this.agreements = agreements;
		this.messageDAO = messageDAO;
		this.profiles = profiles;
		this.adapterRegistry = adapterRegistry;
		this.callalorUserDetailsService = callalorUserDetailsService;
		this.messengerConfigDAO = messengerConfigDAO;
		this.partnerProfileDAO = partnerProfileDAO;
		rolesFile = Path.of(messengerProperties.getProperty(PROPERTY_CLIENT_ROLES_FILE, Path.of(serverConfig.getConfigFolder().toString(), "clientRoles.json").toString()));
		this.objectMapper = objectMapper;
	}

	@PostConstruct
	protected void postConstruct() throws IOException {
		// Roles are loaded before the delete listeners are registered, so a deletion callback
		// finds the set already filled.
		load();

		profiles.addPartnerDeleteEventListener(this::onPartnerRemoved);
		adapterRegistry.addAdapterDeleteEventListener(this::onAdapterRemoved);
		callalorUserDetailsService.addUserDeleteEventListener(this::onUserRemoved);
	}

	@PreDestroy
	protected void preDestroy() throws IOException {
		profiles.removePartnerDeleteEventListener(this::onPartnerRemoved);
		adapterRegistry.removeAdapterDeleteEventListener(this::onAdapterRemoved);
		callalorUserDetailsService.removeUserDeleteEventListener(this::onUserRemoved);
	}

	private void load() throws IOException {
		clientRoles.clear();

		// load from file for backwards compatibility if file exists but config is missing in DB
		if(Files.exists(rolesFile) && !messengerConfigDAO.doesMessengerConfigExist("clientRoles.json")) {
			// migration: move the file content into the DB and delete the file
			messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(rolesFile), "clientRoles.json", "SYSTEM");
			// The file is deleted after its content is copied. While the database entry exists, a
			// file that appears again is ignored.
			Files.delete(rolesFile);
		}
		else if(!messengerConfigDAO.doesMessengerConfigExist("clientRoles.json")) {
			// neither config file nor DB config exists: create an empty config
			messengerConfigDAO.storeMessengerConfig("[]".getBytes(), "clientRoles.json", "SYSTEM");
		}

		// Parses the stored JSON array into roles. Because the set compares by description, a
		// later role that repeats a description is dropped and the first one is kept.
		clientRoles.addAll(objectMapper.readValue(messengerConfigDAO.loadMessengerConfig("clientRoles.json").getData(), new TypeReference<List<ClientRole>>() {
		}));
	}

	private void save(String username) throws IOException {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {

			// The whole set is written as a JSON list in description order and stored under the
			// given username.
			objectMapper.writeValue(byteArrayOutputStream, new ArrayList<>(clientRoles));
			messengerConfigDAO.storeMessengerConfig(byteArrayOutputStream.toByteArray(), "clientRoles.json", username);
		}

		// Callbacks run only after the store returned without an IOException. When save is called
		// from a synchronized method, they run while that monitor is held.
		onClientRolesChange.forEach(Runnable::run);
	}

	public synchronized Set<ClientRole> getClientRoles() {
		// The view is read-only but live: later saves show through it, and the roles inside it can
		// still be changed through their own setters.
		return Collections.unmodifiableSet(clientRoles);
	}

    public synchronized void saveRoles(List<ClientRole> clientRoles, String username) throws IOException {
        // Replacing the whole set deletes every role missing from the passed list; among
        // duplicates by description, the first one is kept.
        this.clientRoles.clear();
        this.clientRoles.addAll(clientRoles);
        save(username);
    }

	public void addOnClientRoleChange(Runnable runnable) {
		onClientRolesChange.add(runnable);
	}

	public boolean verifyAgreementAccess(String agreementId, String username) {
		return verifyPartnerAccess(agreements.getLocalPartnerOfAgreement(agreementId), username);
	}

	public boolean verifyMessageAccess(Long databaseId, String username) {
		try {
			Message message = messageDAO.getMessage(databaseId);
			// A stored adapter id may carry a tab-separated suffix; the bare id is checked.
			String adapterId = StringUtils.substringBefore(message.getAdapterId(), "\t");
			// For an inbound message (inbound value 1) the receiver is the partner checked,
			// otherwise the sender. The adapter must be allowed in both cases.
			if(1 == message.getInbound()) {
				return verifyPartnerAccess(message.getReceiverId(), username) &&
						verifyAdapterAccess(adapterId, username);
			} else {
				return verifyPartnerAccess(message.getSenderId(), username) &&
						verifyAdapterAccess(adapterId, username);
			}
		}
		catch(Exception e) {
			// Any exception while loading or checking the message denies access instead of
			// propagating.
			return false;
		}

	}

	public boolean verifyMessageAccess(String databaseId, String username) {
		try {
			return verifyMessageAccess(Long.parseLong(databaseId), username);
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	public synchronized List<String> getWhitelistedAdapters(String username) {
		// Collects adapter ids from every role that lists the user, in description order and with
		// duplicates kept. Unlike the verify methods, this gives an empty list to a user who is in
		// no role.
		return clientRoles.stream().filter(clientRole -> clientRole.getUserIds().stream().anyMatch(user -> user.equals(username)))
				.flatMap(clientRole -> clientRole.getAdapterIds().stream()).toList();
	}

	public synchronized List<String> getWhitelistedPartners(String username) {
		return clientRoles.stream().filter(clientRole -> clientRole.getUserIds().stream().anyMatch(user -> user.equals(username)))
				.flatMap(clientRole -> clientRole.getPartnerIds().stream()).toList();
	}

	/**
	 * Access is allowed when the partner id is null, when the partner is remote, or when the user
	 * is in no role. Otherwise at least one of the user's roles must list the partner. Example: a
	 * user whose roles list p1 and p2 may reach p1 and p2 but not a local p3.
	 */
	public boolean verifyPartnerAccess(String partnerId, String username) {
		if(partnerId == null)
			return true;

		// The remote lookup runs outside the monitor, so the lock is held only for the in-memory
		// role scan.
		if (partnerProfileDAO.isPartnerRemote(partnerId))
			return true;

		synchronized (this) {
			List<ClientRole> roles = clientRoles.stream().filter(clientRole -> clientRole.getUserIds().stream().anyMatch(userId -> userId.equals(username)))
					.toList();

			if (roles.isEmpty())
				return true;

			return roles.stream().anyMatch(clientRole -> clientRole.getPartnerIds().stream().anyMatch(partner -> partner.equals(partnerId)));
		}
	}

    /**
     * The local partners a user may access, read once for checking many partners or agreements
     * with the rule of verifyPartnerAccess. A user in no role is unrestricted.
     */
    public static final class PartnerAccessScope {
        private final Set<String> allowedPartnerIds;

        private PartnerAccessScope(Set<String> allowedPartnerIds) {
            this.allowedPartnerIds = allowedPartnerIds;
        }

        public boolean isUnrestricted() {
            return allowedPartnerIds == null;
        }

        public Set<String> getAllowedPartnerIds() {
            // An unrestricted scope returns an empty set here, so callers must test isUnrestricted
            // first rather than read the empty set as no access.
            return isUnrestricted() ? Set.of() : allowedPartnerIds;
        }
    }

    public synchronized PartnerAccessScope createPartnerAccessScope(String username) {
        List<ClientRole> roles = clientRoles.stream().filter(clientRole -> clientRole.getUserIds().stream().anyMatch(userId -> userId.equals(username)))
                .toList();
        // The allowed ids are copied into an immutable set, so the scope does not follow later
        // role changes.
        return new PartnerAccessScope(roles.isEmpty() ? null : Set.copyOf(roles.stream().flatMap(clientRole -> clientRole.getPartnerIds().stream()).toList()));
    }

    public boolean verifyPartnerAccess(PartnerProfile partner, PartnerAccessScope scope) {
        return partner.isRemote() || scope.isUnrestricted() || scope.getAllowedPartnerIds().contains(partner.getPartnerId());
    }

    public boolean verifyAgreementAccess(AgreementListItem agreement, PartnerAccessScope scope) {
        String partnerId = agreement.getOwnPartnerId();
        // The remote lookup comes last, so the DAO is asked only about an owning partner that the
        // scope does not already allow.
        return partnerId == null || scope.isUnrestricted() || scope.getAllowedPartnerIds().contains(partnerId)
                || partnerProfileDAO.isPartnerRemote(partnerId);
    }

    public synchronized boolean verifyAdapterAccess(String adapterId, String username) {
        // Same rule as the partner check but with no remote or null shortcut: a null adapter id is
        // allowed only for a user who is in no role.
        List<ClientRole> roles = clientRoles.stream().filter(clientRole -> clientRole.getUserIds().stream().anyMatch(userId -> userId.equals(username)))
                .toList();

        if (roles.isEmpty()) {
            return true;
        }

        return roles.stream().anyMatch(clientRole -> clientRole.getAdapterIds().stream().anyMatch(partner -> partner.equals(adapterId)));
    }

	private synchronized void onPartnerRemoved(String partnerId) {
		// Removes the id from each role's live list in place, then saves under the SYSTEM user.
		clientRoles.forEach(clientRole -> clientRole.getPartnerIds().remove(partnerId));
		try {
			save("SYSTEM");
		} catch (IOException e) {
			// A failed save reaches the code invoking this listener as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	private synchronized void onAdapterRemoved(String adapterId) {

	}

	private synchronized void onUserRemoved(String userId) {
		// Works like partner removal, for user ids. A user dropped from all of its roles is in no
		// role afterwards and so becomes unrestricted.
		clientRoles.forEach(clientRole -> clientRole.getUserIds().remove(userId));
		try {
			save("SYSTEM");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
