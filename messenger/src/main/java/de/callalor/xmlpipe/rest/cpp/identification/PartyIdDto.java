/*
 * REST data object for a party identifier. It holds a type, a value and two flags that choose
 * which envelope formats include the identifier. Bean validation requires all four fields and
 * limits the value to 100 characters, and the fluent setters return this so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpp.identification;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

@Schema(description = "Holds the information about a PartyId.")
public class PartyIdDto
{
	@Schema(description = "The type of the party")
	@NotBlank
	@TrimmedField
	private String type;
	@Size(max = 100)
	@Schema(description = "The party id")
	@NotBlank
	@TrimmedField
	private String value;
	@Schema(description = "If true the PartyId will be included in EbXml envelope.")
	@NotNull
	private Boolean includeInEbXml20;
	@Schema(description = "If true the PartyId will be included in AS4 envelope.")
	@NotNull
	private Boolean includeInAS4;

	public String getValue()
	{
		return value;
	}

	public PartyIdDto setValue(String value)
	{
		this.value = value;
		return this;
	}

	public String getType()
	{
		return type;
	}

	public PartyIdDto setType(String type)
	{
		this.type = type;
		return this;
	}

	public Boolean getIncludeInEbXml20()
	{
		return includeInEbXml20;
	}

	public PartyIdDto setIncludeInEbXml20(Boolean includeInEbXml20)
	{
		this.includeInEbXml20 = includeInEbXml20;
		return this;
	}

	public Boolean getIncludeInAS4()
	{
		return includeInAS4;
	}

	public PartyIdDto setIncludeInAS4(Boolean includeInAS4)
	{
		this.includeInAS4 = includeInAS4;
		return this;
	}

	/**
	 * Equality and hashing use only the type. Two ids with type "URI" and different values are
	 * therefore equal, and a hash-based set keeps only one of them.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PartyIdDto that = (PartyIdDto) o;
		return Objects.equals(type, that.type);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type);
	}
}
