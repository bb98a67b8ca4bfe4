package de.seldadex.xmlpipe.config.uiconfig;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The root element is UIConfig. Children are written in the order Packaging, ProcessingPipelines,
 * Menu, and propOrder must match the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "packaging", "processingPipelines", "menu" })
@XmlRootElement(name = "UIConfig")
public class UIConfig {

	// All three sections are required in the schema, but without validation a missing one leaves
	// its getter returning null. This differs from the lists inside them, which are created on
	// demand.
	@XmlElement(name = "Packaging", required = true)
	protected PackagingType packaging;
	@XmlElement(name = "ProcessingPipelines", required = true)
	protected ProcessingPipelinesType processingPipelines;
	@XmlElement(name = "Menu", required = true)
	protected MenuType menu;

	/**
	 * Gets the value of the packaging property.
	 *
	 * @return
	 *         possible object is
	 *         {@link PackagingType }
	 */
	public PackagingType getPackaging() {
		return packaging;
	}

	/**
	 * Sets the value of the packaging property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link PackagingType }
	 */
	public void setPackaging(PackagingType value) {
		// Passing null drops the Packaging element when marshalling.
		packaging = value;
	}

	/**
	 * Gets the value of the processingPipelines property.
	 *
	 * @return
	 *         possible object is
	 *         {@link ProcessingPipelinesType }
	 */
	public ProcessingPipelinesType getProcessingPipelines() {
		return processingPipelines;
	}

	/**
	 * Sets the value of the processingPipelines property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link ProcessingPipelinesType }
	 */
	public void setProcessingPipelines(ProcessingPipelinesType value) {
		processingPipelines = value;
	}

	/**
	 * Gets the value of the menu property.
	 *
	 * @return
	 *         possible object is
	 *         {@link MenuType }
	 */
	public MenuType getMenu() {
		return menu;
	}

	/**
	 * Sets the value of the menu property.
	 *
	 * @param value
	 *            allowed object is
	 *            {@link MenuType }
	 */
	public void setMenu(MenuType value) {
		menu = value;
	}

}
