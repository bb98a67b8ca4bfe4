package de.seldadex.xmlpipe.config.uiconfig;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An option entry of a pipeline or package: its allowed values (comma-separated for list
 * options), default value, whether it is active and visible, and its sub options.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OptionType", propOrder = "option")
public class OptionType {

	@XmlElement(name = "Option")
	protected List<OptionType> option;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "value")
	protected String value;
	@XmlAttribute(name = "defaultValue")
	protected String defaultValue;
	@XmlAttribute(name = "active")
	protected Boolean active;
	@XmlAttribute(name = "visible")
	protected Boolean visible;

	public List<OptionType> getOption() {
		// Never null; sub options are added through the returned list.
		if (option == null) {
			option = new ArrayList<OptionType>();
		}
		return option;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setName(String value) {
		name = value;
	}

	/**
	 * Gets the value of the value property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the defaultValue property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link String }
	 */
	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	/**
	 * Gets the value of the active property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Boolean }
	 */
	public boolean isActive() {
		// An absent active attribute reads as true, like visible.
		if (active == null) {
			return true;
		} else {
			return active;
		}
	}

	/**
	 * Sets the value of the active property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link Boolean }
	 */
	public void setActive(Boolean value) {
		active = value;
	}

	/**
	 * Gets the value of the visible property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Boolean }
	 */
	public boolean isVisible() {
		// An absent visible attribute reads as true, so an option is shown unless marked
		// otherwise.
		if (visible == null) {
			return true;
		} else {
			return visible;
		}
	}

	/**
	 * Sets the value of the visible property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link Boolean }
	 */
	public void setVisible(Boolean value) {
		visible = value;
	}

}
