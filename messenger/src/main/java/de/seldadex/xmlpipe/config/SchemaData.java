/*
 * Plain data holder for one schema entry of a schema set: its identity (id, name, set name,
 * message type and version), namespace and root element, schema, XSL and DTD locations, a marker
 * XPath with its expected value, and optional envelope and packaging parameters. The packaging
 * getters read through to the nested PackagingParameters object and return null, or an empty map,
 * when it was never set. compareTo orders entries by name, then set name, message type and
 * version.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.AdditionalSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaData implements Comparable<SchemaData>
{
	private String id;

	private String name;

	private String messageType;

	private String messageVersion;

	private String namespace;

	private String rootElement;

	/**
	 * Set together with messageTypeMarkerValue through setMessageTypeMarker; neither has a setter
	 * of its own.
	 */
	private String messageTypeMarkerXPath;
	
	private String messageTypeMarkerValue;

	private File schemaFile;

	private File xslFile;

	private String displayName;

	private String schemaSetName;

	private String dtdFile;

	private SchemaSet.Schema.EnvelopeMapping envelopeMapping;

	private SchemaSet.Schema.PackagingParameters packagingParameters;

	private boolean validateable;

	private boolean callalorXPath;

	private String defaultFileExtension;

	/**
	 * Starts as an empty mutable list, so addAdditionalSchemata works on a fresh instance without
	 * first calling the setter.
	 */
	private List<AdditionalSchema> additionalSchemata = new ArrayList<AdditionalSchema>();

	public String getId()
	{
		return id;
	}

	/**
	 * Unlike the other setters this returns the instance, so a new object can be created and given
	 * its id in one expression.
	 */
	public SchemaData setId(String id)
	{
		this.id = id;
		return this;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public String getMessageVersion()
	{
		return messageVersion;
	}

	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public File getSchemaFile()
	{
		return schemaFile;
	}

	public File getXslFile()
	{
		return xslFile;
	}

	public void setMessageType(final String strMessageType)
	{
		messageType = strMessageType;
	}

	public void setMessageVersion(final String strVersion)
	{
		messageVersion = strVersion;
	}

	public void setName(final String strCpName)
	{
		name = strCpName;
	}

	public void setNamespace(final String strNamespace)
	{
		namespace = strNamespace;
	}

	public void setSchemaFile(final File f)
	{
		this.schemaFile = f;
	}

	public void setXslFile(final File f)
	{
		this.xslFile = f;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(final String displayName)
	{
		this.displayName = displayName;
	}

	public String getSchemaSetName()
	{
		return schemaSetName;
	}

	public void setSchemaSetName(final String schemaSetName)
	{
		this.schemaSetName = schemaSetName;
	}

	public String getDtdFile()
	{
		return dtdFile;
	}

	public void setDtdFile(final String dtdFile)
	{
		this.dtdFile = dtdFile;
	}

	public SchemaSet.Schema.EnvelopeMapping getEnvelopeMapping()
	{
		return envelopeMapping;
	}

	public void setEnvelopeMapping(final SchemaSet.Schema.EnvelopeMapping envelopeMapping)
	{
		this.envelopeMapping = envelopeMapping;
	}

	public boolean isValidateable()
	{
		return validateable;
	}

	public void setValidateable(final boolean validateable)
	{
		this.validateable = validateable;
	}

	public String getDefaultFileExtension()
	{
		return defaultFileExtension;
	}

	public void setDefaultFileExtension(final String defaultFileExtension)
	{
		this.defaultFileExtension = defaultFileExtension;
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this object.
	 */
	public List<AdditionalSchema> getAdditionalSchemata()
	{
		return additionalSchemata;
	}

	/**
	 * Stores the given list itself; later addAdditionalSchemata calls append to that caller's
	 * list, and passing null makes them throw NullPointerException.
	 */
	public void setAdditionalSchemata(final List<AdditionalSchema> additionalSchema)
	{
		additionalSchemata = additionalSchema;
	}

	public void addAdditionalSchemata(final AdditionalSchema additionalSchema)
	{
		additionalSchemata.add(additionalSchema);
	}

	public String getRootElement()
	{
		return rootElement;
	}

	public void setRootElement(final String rootElement)
	{
		this.rootElement = rootElement;
	}

	@Override
	public String toString()
	{
		// Produces e.g. "set:S1 / messagetype:Order / version:2 / schemalocation:order.xsd"; null
		// fields print as "null".
		return "set:" + schemaSetName + " / messagetype:" + messageType + " / version:" + messageVersion
				+ " / schemalocation:" + name;
	}

	public boolean isCallalorXPath()
	{
		return callalorXPath;
	}

	public void setCallalorXPath(final boolean callalorXPath)
	{
		this.callalorXPath = callalorXPath;
	}

	public void setPackagingParameters(SchemaSet.Schema.PackagingParameters packagingParameters)
	{
		this.packagingParameters = packagingParameters;
	}

	/**
	 * Each packaging getter follows this pattern: null when no PackagingParameters has been set,
	 * otherwise the value of the matching field of that object.
	 */
	public String getPackagingParameterRoleFrom()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getRoleFrom();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterRoleTo()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getRoleTo();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterAction()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getAction();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterConversationId()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getConversationId();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterService()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getService();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterServiceType()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getServiceType();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterAgreementRef()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getAgreementRef();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterAgreementRefType()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getAgreementRefType();
		}
		else
		{
			return null;
		}
	}

	public String getPackagingParameterCID()
	{
		if (packagingParameters != null)
		{
			return packagingParameters.getCID();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Copies the configured message properties into a map keyed by property name; when names
	 * repeat, the later entry overwrites the earlier one. With no packaging parameters or no
	 * MessageProperties element the result is an empty map.
	 */
	public Map<String, String> getPackagingParameterMessageProperties()
	{
		Map<String, String> result = new TreeMap<String, String>();

		if (packagingParameters != null)
		{
			SchemaSet.Schema.PackagingParameters.MessageProperties messageProperties = packagingParameters
					.getMessageProperties();
			if (messageProperties != null)
			{
				List<SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty> properties = messageProperties
						.getMessageProperty();
				for (SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty messageProperty : properties)
				{
					result.put(messageProperty.getPropertyName(), messageProperty.getValue());
				}
			}
		}

		// The sorted TreeMap is copied into a ConcurrentHashMap, so the returned map has no
		// defined key order. Each call returns a new map. A null name or value throws
		// NullPointerException, since TreeMap rejects null keys and ConcurrentHashMap rejects null
		// keys and values.
		return new ConcurrentHashMap<String, String>(result);
	}

	/**
	 * Same procedure as for the message properties, applied to the ContentProperties element.
	 */
	public Map<String, String> getPackagingParameterContentProperties()
	{
		Map<String, String> result = new TreeMap<String, String>();

		if (packagingParameters != null)
		{
			SchemaSet.Schema.PackagingParameters.ContentProperties contentProperties = packagingParameters
					.getContentProperties();
			if (contentProperties != null)
			{
				List<SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty> properties = contentProperties
						.getContentProperty();
				for (SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty messageProperty : properties)
				{
					result.put(messageProperty.getPropertyName(), messageProperty.getValue());
				}
			}
		}

		return new ConcurrentHashMap<String, String>(result);
	}

	public void setMessageTypeMarker(final String xPath, final String value)
	{
		messageTypeMarkerXPath = xPath;
		messageTypeMarkerValue = value;
	}

	public String getMessageTypeMarkerXPath()
	{
		return messageTypeMarkerXPath;
	}

	public String getMessageTypeMarkerValue()
	{
		return messageTypeMarkerValue;
	}

	/**
	 * Orders by name, then schemaSetName, messageType and messageVersion, each with
	 * String.compareTo. Each field must be non-null on both objects whenever the comparison
	 * reaches it, or a NullPointerException results. Example: equal names with sets "A" and "B"
	 * return a negative value without comparing type or version.
	 */
	@Override
	public int compareTo(SchemaData o)
	{
		int result = name.compareTo(o.getName());
		if(result == 0)
		{
			result = schemaSetName.compareTo(o.getSchemaSetName());
			if(result == 0)
			{
				result = messageType.compareTo(o.getMessageType());
				if(result == 0)
					result = messageVersion.compareTo(o.getMessageVersion());
			}
		}
		return result;
	}
}
