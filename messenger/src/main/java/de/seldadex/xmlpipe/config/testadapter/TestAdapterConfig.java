package de.seldadex.xmlpipe.config.testadapter;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messenger", "folders", "logLevel", "refreshTime", "xslCaching" })
@XmlRootElement(name = "TestAdapterConfig")
public class TestAdapterConfig {

	// required only marks the element mandatory in a generated schema. Without schema validation,
	// a document lacking Messenger unmarshals with this left null.
	@XmlElement(name = "Messenger", required = true)
	protected TestAdapterConfig.Messenger messenger;
	@XmlElement(name = "Folders", required = true)
	protected TestAdapterConfig.Folders folders;
	// Mapped to xs:string in a generated schema. Like the other required elements, it stays null
	// when absent and no validation runs.
	@XmlElement(name = "LogLevel", required = true)
	@XmlSchemaType(name = "string")
	protected LogLevel logLevel;
	// Primitive int, so an absent RefreshTime element reads as 0 and cannot be told apart from an
	// explicit 0.
	@XmlElement(name = "RefreshTime")
	protected int refreshTime;
	// Primitive boolean, so an absent XSLCaching element reads as false, the same as an explicit
	// false.
	@XmlElement(name = "XSLCaching")
	protected boolean xslCaching;

	/**
	 * Gets the value of the messenger property.
	 *
	 * @return
	 *         possible object is
	 *         {@link TestAdapterConfig.Messenger }
	 */
	public TestAdapterConfig.Messenger getMessenger() {
		return messenger;
	}

	/**
	 * Sets the value of the messenger property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link TestAdapterConfig.Messenger }
	 */
	public void setMessenger(TestAdapterConfig.Messenger value) {
		// Passing null drops the Messenger element when marshalling, since the field is not
		// nillable.
		messenger = value;
	}

	/**
	 * Gets the value of the folders property.
	 *
	 * @return
	 *         possible object is
	 *         {@link TestAdapterConfig.Folders }
	 */
	public TestAdapterConfig.Folders getFolders() {
		return folders;
	}

	/**
	 * Sets the value of the folders property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link TestAdapterConfig.Folders }
	 */
	public void setFolders(TestAdapterConfig.Folders value) {
		// Passing null drops the Folders element when marshalling.
		folders = value;
	}

	/**
	 * Gets the value of the logLevel property.
	 *
	 * @return
	 *         possible object is
	 *         {@link LogLevel }
	 */
	public LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Sets the value of the logLevel property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link LogLevel }
	 */
	public void setLogLevel(LogLevel value) {
		logLevel = value;
	}

	/**
	 * Gets the value of the refreshTime property.
	 *
	 */
	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Sets the value of the refreshTime property.
	 *
	 */
	public void setRefreshTime(int value) {
		refreshTime = value;
	}

	/**
	 * Gets the value of the xslCaching property.
	 *
	 */
	public boolean isXSLCaching() {
		// The accessor names isXSLCaching and setXSLCaching play no part in binding; the
		// @XmlElement on the field sets the XML name.
		return xslCaching;
	}

	/**
	 * Sets the value of the xslCaching property.
	 *
	 */
	public void setXSLCaching(boolean value) {
		xslCaching = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 * <p>
	 * The following schema fragment specifies the expected content contained within
	 * this class.
	 *
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="Address" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="PortNumber" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
	 *         &lt;element name="Path" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 *
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "address", "portNumber", "path" })
	public static class Messenger {

		// Address and Path are required in the schema, PortNumber is not. A missing PortNumber
		// reads as 0, so a missing port and port 0 look the same.
		@XmlElement(name = "Address", required = true)
		protected String address;
		@XmlElement(name = "PortNumber")
		protected int portNumber;
		@XmlElement(name = "Path", required = true)
		protected String path;

		/**
		 * Gets the value of the address property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getAddress() {
			return address;
		}

		/**
		 * Sets the value of the address property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setAddress(String value) {
			address = value;
		}

		/**
		 * Gets the value of the portNumber property.
		 *
		 */
		public int getPortNumber() {
			return portNumber;
		}

		/**
		 * Sets the value of the portNumber property.
		 *
		 */
		public void setPortNumber(int value) {
			portNumber = value;
		}

		/**
		 * Gets the value of the path property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getPath() {
			return path;
		}

		/**
		 * Sets the value of the path property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setPath(String value) {
			path = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 * <p>
	 * The following schema fragment specifies the expected content contained within
	 * this class.
	 *
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="SampleFiles" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="Inbox" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="Outbox" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="Work" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="CSV" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *         &lt;element name="Log" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 *
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "sampleFiles", "inbox", "outbox", "work", "csv", "log" })
	public static class Folders {

		// All six folder entries are required in the schema, but without validation any missing
		// one stays null. Each is kept as the raw string from the XML and is not checked as a path
		// here.
		@XmlElement(name = "SampleFiles", required = true)
		protected String sampleFiles;
		@XmlElement(name = "Inbox", required = true)
		protected String inbox;
		@XmlElement(name = "Outbox", required = true)
		protected String outbox;
		@XmlElement(name = "Work", required = true)
		protected String work;
		// The field is csv and the accessors are getCSV and setCSV. Neither form affects binding;
		// the XML element name is CSV.
		@XmlElement(name = "CSV", required = true)
		protected String csv;
		@XmlElement(name = "Log", required = true)
		protected String log;

		/**
		 * Gets the value of the sampleFiles property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getSampleFiles() {
			return sampleFiles;
		}

		/**
		 * Sets the value of the sampleFiles property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setSampleFiles(String value) {
			sampleFiles = value;
		}

		/**
		 * Gets the value of the inbox property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getInbox() {
			return inbox;
		}

		/**
		 * Sets the value of the inbox property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setInbox(String value) {
			inbox = value;
		}

		/**
		 * Gets the value of the outbox property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getOutbox() {
			return outbox;
		}

		/**
		 * Sets the value of the outbox property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setOutbox(String value) {
			outbox = value;
		}

		/**
		 * Gets the value of the work property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getWork() {
			return work;
		}

		/**
		 * Sets the value of the work property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setWork(String value) {
			work = value;
		}

		/**
		 * Gets the value of the csv property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getCSV() {
			return csv;
		}

		/**
		 * Sets the value of the csv property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setCSV(String value) {
			csv = value;
		}

		/**
		 * Gets the value of the log property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getLog() {
			return log;
		}

		/**
		 * Sets the value of the log property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setLog(String value) {
			log = value;
		}

	}

}
