/*
 * Maps one backend partner identifier to the partner it belongs to. The backend id is the key and
 * PARTNER_ID is an ordinary column, so several rows can name the same partner.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "BACKEND_PARTNER_ID")
public class BackendPartnerId  implements Serializable {

    private static final long serialVersionUID = 3530528940485994816L;

    @Column(name = "PARTNER_ID", length = 30)
    private String partnerId;

    @Id
    @Column(name = "BACKEND_PARTNER_ID", length = 128)
    private String backendPartnerId;

    public String getBackendPartnerId() {
        return backendPartnerId;
    }

    /**
     * Fluent setter for the key; the column limits it to 128 characters, while the partner id is
     * limited to 30.
     */
    public BackendPartnerId setBackendPartnerId(String backendPartnerId) {
        this.backendPartnerId = backendPartnerId;
        return this;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public BackendPartnerId setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }
}
