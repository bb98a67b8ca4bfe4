/*
 * Describes a client role as a description plus lists of partner, adapter and user ids, with
 * setters that return the role for chaining. Equality, hashing and ordering all use the
 * description alone, so two roles with the same description but different lists count as equal.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Client Role Model class
 */
public class ClientRole implements Comparable<ClientRole> {

    private String description; // this doubles as the id; therefore equals only checks for the description
    /**
     * Setters keep the passed list itself and getters return the live list. Code that removes ids
     * from a getter's result therefore changes the role directly.
     */
    private List<String> partnerIds = new ArrayList<>();
    private List<String> adapterIds = new ArrayList<>();
    private List<String> userIds = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public ClientRole setDescription(String description) {
        this.description = description;
        return this;
    }

    public List<String> getPartnerIds() {
        return partnerIds;
    }

    public ClientRole setPartnerIds(List<String> partnerIds) {
        this.partnerIds = partnerIds;
        return this;
    }

    public List<String> getAdapterIds() {
        return adapterIds;
    }

    public ClientRole setAdapterIds(List<String> adapterIds) {
        this.adapterIds = adapterIds;
        return this;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public ClientRole setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClientRole that = (ClientRole) o;

        return Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(description);
    }

    @Override
    public int compareTo(ClientRole o) {
        // A null description on either side makes this throw NullPointerException.
        return description.compareTo(o.description);
    }
}
