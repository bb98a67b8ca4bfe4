/*
 * Builds the protocol message of type RegisterSuccessMessage. The builder collects an ApiMetaData,
 * and the private constructor copies its messenger name, messenger version and adapter API version
 * into domain value properties keyed by AdapterPropertiesEnum names.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.domainvalues.ApiMetaData;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;

public class ProtocolRegisterSuccessMessage extends ProtocolMessage
{
	public static class RegisterSuccessMessageBuilder
	{
		private ApiMetaData apiMetaData;

		public RegisterSuccessMessageBuilder setApiMetaData(final ApiMetaData apiMetaData)
		{
			this.apiMetaData = apiMetaData;
			return this;
		}

		public RegisterSuccessMessageBuilder setInfo(final String info)
		{
			return this;
		}

		public ProtocolRegisterSuccessMessage build()
		{
			return new ProtocolRegisterSuccessMessage(this.apiMetaData);
		}
	}

	public static RegisterSuccessMessageBuilder createBuilder()
	{
		return new RegisterSuccessMessageBuilder();
	}

	/**
	 * setApiMetaData must be called before build, because each of the three property lookups
	 * dereferences apiMetaData and a null value fails here.
	 */
	private ProtocolRegisterSuccessMessage(ApiMetaData apiMetaData)
	{
		super(ProtocolMessageTypeEnum.RegisterSuccessMessage);
		this.setDomainValueProperty(AdapterPropertiesEnum.MESSENGER_NAME.toString(), apiMetaData.getMessengerName());
		this.setDomainValueProperty(AdapterPropertiesEnum.MESSENGER_VERSION.toString(), apiMetaData.getMessengerVersion());
		this.setDomainValueProperty(AdapterPropertiesEnum.API_VERSION.toString(), apiMetaData.getAdapterApiVersion());
	}
}
