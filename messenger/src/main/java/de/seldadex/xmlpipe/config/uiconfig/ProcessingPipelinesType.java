package de.seldadex.xmlpipe.config.uiconfig;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Same shape as PackagingType: a list of Pipeline entries. Each entry has Option children and id,
 * preferred and visible attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessingPipelinesType", propOrder = "pipeline")
public class ProcessingPipelinesType {

	@XmlElement(name = "Pipeline")
	protected List<ProcessingPipelinesType.Pipeline> pipeline;

	public List<ProcessingPipelinesType.Pipeline> getPipeline() {
		// Created on first call, so this never returns null. Pipelines are added through the
		// returned list, since there is no setter.
		if (pipeline == null) {
			pipeline = new ArrayList<ProcessingPipelinesType.Pipeline>();
		}
		return pipeline;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = "option")
	public static class Pipeline {

		@XmlElement(name = "Option")
		protected List<OptionType> option;
		@XmlAttribute(name = "id")
		protected String id;
		@XmlAttribute(name = "preferred")
		protected Boolean preferred;
		@XmlAttribute(name = "visible")
		protected Boolean visible;

		public List<OptionType> getOption() {
			// Never null. A Pipeline unmarshalled without Option elements gets an empty list on
			// first call.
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
			// An absent preferred attribute reads as false, and setPreferred(null) restores that
			// default.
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
			// An absent visible attribute reads as true, so pipelines are shown unless marked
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
