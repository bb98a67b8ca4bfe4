/*
 * Covers the test adapter's settings, whose file name is given by CONFIGURATION_FILE: the
 * messenger's address, port and URL path, the folders for sample files, inbox, outbox, work and
 * logs, plus log level, refresh time and XSL caching. Each setting is a getter and setter pair.
 * Every member, save included, may throw JAXBException, so callers must handle it even for plain
 * reads.
 */
package de.seldadex.xmlpipe.adapter.test.config;

import javax.xml.bind.JAXBException;

public interface ITestAdapterConfiguration {

	public static final String CONFIGURATION_FILE = "testadapter.xml";

	void save() throws JAXBException;

	String getMessengerAddress() throws JAXBException;

	void setMessengerAddress(String streetAddress) throws JAXBException;

	int getMessengerPort() throws JAXBException;

	void setMessengerPort(int port) throws JAXBException;

	String getMessengerPath() throws JAXBException;

	void setMessengerPath(String urlPath) throws JAXBException;

	String getSampleFiles() throws JAXBException;

	void setSampleFiles(String path) throws JAXBException;

	String getInbox() throws JAXBException;

	void setInbox(String path) throws JAXBException;

	String getOutbox() throws JAXBException;

	void setOutbox(String path) throws JAXBException;

	String getWork() throws JAXBException;

	void setWork(String path) throws JAXBException;

	String getLog() throws JAXBException;

	void setLog(String path) throws JAXBException;

	String getLogLevel() throws JAXBException;

	void setLogLevel(String level) throws JAXBException;

	int getRefreshTime() throws JAXBException;

	void setRefreshTime(int refreshTime) throws JAXBException;

	boolean getXSLCaching() throws JAXBException;

	void setXSLCaching(boolean xslCaching) throws JAXBException;
}
