/*
 * Builds the register-success protocol message from ApiMetaData. The builder holds the metadata,
 * and build() passes it to the private constructor. The constructor tags the message
 * RegisterSuccessMessage and copies the messenger name, messenger version and adapter API version
 * into domain-value properties, each keyed by the string form of its AdapterPropertiesEnum
 * constant.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.domainvalues.ApiMetaData;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;

public class ProtocolRegisterSuccessMessage extends ProtocolMessage {

    public static RegisterSuccessMessageBuilder createBuilder() {
        return new RegisterSuccessMessageBuilder();
    }

    public static class RegisterSuccessMessageBuilder {
        private ApiMetaData apiMetaData;

        public RegisterSuccessMessageBuilder setApiMetaData(final ApiMetaData apiMetaData) {
            this.apiMetaData = apiMetaData;
            return this;
        }

        public RegisterSuccessMessageBuilder setInfo(final String info) {
            return this;
        }

        /**
         * setApiMetaData must be called before build(), because the constructor dereferences the
         * metadata and a null value throws NullPointerException.
         */
        public ProtocolRegisterSuccessMessage build() {
            return new ProtocolRegisterSuccessMessage(apiMetaData);
        }
    }


    private ProtocolRegisterSuccessMessage(ApiMetaData apiMetaData) {
        super(ProtocolMessageTypeEnum.RegisterSuccessMessage);

        setDomainValueProperty(AdapterPropertiesEnum.MESSENGER_NAME.toString(), apiMetaData.getMessengerName());
        setDomainValueProperty(AdapterPropertiesEnum.MESSENGER_VERSION.toString(), apiMetaData.getMessengerVersion());
        setDomainValueProperty(AdapterPropertiesEnum.API_VERSION.toString(), apiMetaData.getAdapterApiVersion());
    }
}
