package de.seldadex.xmlpipe.config.uiconfig;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Field access, so JAXB fills the menuItem list field directly. The list holds MenuItem entries in
 * document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuType", propOrder = "menuItem")
public class MenuType {

	@XmlElement(name = "MenuItem")
	protected List<MenuType.MenuItem> menuItem;

	public List<MenuType.MenuItem> getMenuItem() {
		// Created on first call, so callers never see null even when no MenuItem elements were
		// read. The returned list is the one stored, and with no setter it is the only way to add
		// items.
		if (menuItem == null) {
			menuItem = new ArrayList<MenuType.MenuItem>();
		}
		return menuItem;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class MenuItem {

		@XmlAttribute(name = "id")
		protected String id;
		@XmlAttribute(name = "visible")
		protected Boolean visible;
		@XmlAttribute(name = "role")
		protected String role;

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
		 * Gets the value of the visible property.
		 *
		 * @return
		 *         possible object is
		 *         {@link Boolean }
		 */
		public boolean isVisible() {
			// An absent visible attribute leaves the field null, which counts as visible.
			// setVisible(null) restores that default.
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

		/**
		 * Gets the value of the role property.
		 *
		 * @return
		 *         possible object is
		 *         {@link String }
		 */
		public String getRole() {
			return role;
		}

		/**
		 * Sets the value of the role property.
		 *
		 * @param value
		 *            allowed object is
		 *            {@link String }
		 */
		public void setRole(String value) {
			role = value;
		}

	}

}
