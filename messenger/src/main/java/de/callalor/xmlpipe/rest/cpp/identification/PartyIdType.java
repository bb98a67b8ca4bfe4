/*
 * Enumerates the kinds of party id, each paired with the display string that getValue returns; for
 * example, EMAIL gives "E-Mail".
 */
package de.callalor.xmlpipe.rest.cpp.identification;

import java.io.Serializable;

public enum PartyIdType implements Serializable
{
	AS2NAME("AS2-Name"),
	AS3NAME("AS3-Name"),
	EMAIL("E-Mail"),
	URI("URI");

	private final String value;

	PartyIdType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
