/*
 * JAXB registry for the test adapter configuration; each method returns a new, empty
 * TestAdapterConfig or one of its nested Messenger and Folders elements.
 */
package de.seldadex.xmlpipe.config.testadapter;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public TestAdapterConfig createTestAdapterConfig() {
		return new TestAdapterConfig();
	}

	public TestAdapterConfig.Messenger createTestAdapterConfigMessenger() {
		return new TestAdapterConfig.Messenger();
	}

	public TestAdapterConfig.Folders createTestAdapterConfigFolders() {
		return new TestAdapterConfig.Folders();
	}

}
