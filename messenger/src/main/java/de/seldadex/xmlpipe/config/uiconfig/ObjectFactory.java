/*
 * JAXB registry for the UI configuration schema; each method returns a new, empty UIConfig, one of
 * its section types, OptionType or a nested entry class, with every field left unset.
 */
package de.seldadex.xmlpipe.config.uiconfig;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public MenuType createMenuType() {
		return new MenuType();
	}

	public ProcessingPipelinesType createProcessingPipelinesType() {
		return new ProcessingPipelinesType();
	}

	public PackagingType createPackagingType() {
		return new PackagingType();
	}

	public UIConfig createUIConfig() {
		return new UIConfig();
	}

	public OptionType createOptionType() {
		return new OptionType();
	}

	public MenuType.MenuItem createMenuTypeMenuItem() {
		return new MenuType.MenuItem();
	}

	/**
	 * A new Pipeline's option list stays null until getOption() first creates it.
	 */
	public ProcessingPipelinesType.Pipeline createProcessingPipelinesTypePipeline() {
		return new ProcessingPipelinesType.Pipeline();
	}

	public PackagingType.Package createPackagingTypePackage() {
		return new PackagingType.Package();
	}

}
