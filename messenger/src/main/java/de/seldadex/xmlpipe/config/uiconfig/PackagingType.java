package de.seldadex.xmlpipe.config.uiconfig;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The field is named _package because package is a Java keyword. propOrder must use that field
 * name, while the XML element stays Package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackagingType", propOrder = "_package")
public class PackagingType {

	@XmlElement(name = "Package")
	protected List<Package> _package;

	public List<PackagingType.Package> getPackage() {
		// Created on first call, so this never returns null. Packages are added through the
		// returned list, as there is no setter.
		if (_package == null) {
			_package = new ArrayList<PackagingType.Package>();
		}
		return _package;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = "option")
	public static class Package {

		@XmlElement(name = "Option")
		protected List<OptionType> option;
		@XmlAttribute(name = "id")
		protected String id;
		@XmlAttribute(name = "preferred")
		protected Boolean preferred;
		@XmlAttribute(name = "visible")
		protected Boolean visible;

		public List<OptionType> getOption() {
			// Never null. A Package read without Option elements gets an empty list here on first
			// call.
			if (option == null) {
				option = new ArrayList<OptionType>();
			}
			return option;
		}

		/**
		 * Gets the value of the id property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getId() {
			return id;
		}

		/**
		 * Sets the value of the id property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setId(String value) {
			id = value;
		}

		/**
		 * Gets the value of the preferred property.
		 *
		 * @return
		 *         possible object is
		 *         {@link Boolean }
		 */
		public boolean isPreferred() {
			// An absent preferred attribute reads as false, and setPreferred(null) brings that
			// default back.
			if (preferred == null) {
				return false;
			} else {
				return preferred;
			}
		}

		/**
		 * Sets the value of the preferred property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link Boolean }
		 */
		public void setPreferred(Boolean value) {
			preferred = value;
		}

		/**
		 * Gets the value of the visible property.
		 *
		 * @return
		 *         possible object is
		 *         {@link Boolean }
		 */
		public boolean isVisible() {
			// An absent visible attribute reads as true, so a package is shown unless marked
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

}
