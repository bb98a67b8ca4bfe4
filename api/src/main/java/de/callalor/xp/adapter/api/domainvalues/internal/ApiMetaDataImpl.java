/*
 * Holds a messenger name, a messenger version and an adapter API version as an ApiMetaData value
 * whose fields are final. The only way to create one is the nested builder. Callers get a builder
 * from newBuilder, set any of the three values in any order through the chained setters, and then
 * call build. Build passes those values to the private constructor, and any value left unset stays
 * null.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.AdapterApiVersion;
import de.callalor.xp.adapter.api.domainvalues.ApiMetaData;
import de.callalor.xp.adapter.api.domainvalues.MessengerName;
import de.callalor.xp.adapter.api.domainvalues.MessengerVersion;

public class ApiMetaDataImpl implements ApiMetaData {


    public static class ApiMetaDataBuilder {

        private MessengerVersion messengerVersion;
        private AdapterApiVersion adapterApiVersion;
        private MessengerName messengerName;

        public ApiMetaDataBuilder setMessengerVersion(MessengerVersion messengerVersion) {
            this.messengerVersion = messengerVersion;
            return this;
        }

        public ApiMetaDataBuilder setAdapterApiVersion(AdapterApiVersion adapterApiVersion) {
            this.adapterApiVersion = adapterApiVersion;
            return this;
        }

        public ApiMetaDataBuilder setMessengerName(MessengerName messengerName) {
            this.messengerName = messengerName;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values. One builder can
         * therefore produce several objects, and later setter calls do not affect objects already
         * built.
         */
        public ApiMetaDataImpl build() {
            return new ApiMetaDataImpl(messengerVersion, messengerName, adapterApiVersion);
        }
    }

    public static ApiMetaDataBuilder newBuilder() {
        return new ApiMetaDataBuilder();
    }

    private final MessengerVersion messengerVersion;
    private final AdapterApiVersion adapterApiVersion;
    private final MessengerName messengerName;


    /**
     * The parameter order here is version, name, API version, which differs from the field order.
     * Build passes its arguments in exactly this order.
     */
    private ApiMetaDataImpl(MessengerVersion messengerVersion, MessengerName messengerName, AdapterApiVersion adapterApiVersion) {
        this.messengerName = messengerName;
        this.messengerVersion = messengerVersion;
        this.adapterApiVersion = adapterApiVersion;
    }

    public MessengerVersion getMessengerVersion() {
        return messengerVersion;
    }

    public AdapterApiVersion getAdapterApiVersion() {
        return adapterApiVersion;
    }

    public MessengerName getMessengerName() {
        return messengerName;
    }
}
