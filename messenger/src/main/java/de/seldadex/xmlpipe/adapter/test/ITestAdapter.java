/*
 * Defines a test adapter that is started, checked with isRunning, and then used to send messages,
 * pings and status requests between a sender and a recipient, each returning a MessageResult. It
 * also looks up MessageBean entries by key, lists sample files and resolves their URLs, and lists
 * agreement partners. Through its two parent interfaces it also takes message status and error
 * notifications.
 */
package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.IErrorNotificationHandler;
import de.seldadex.xmlpipe.adapter.IMessageStatusHandler;
import de.seldadex.xmlpipe.adapter.MessageResult;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

public interface ITestAdapter extends IMessageStatusHandler, IErrorNotificationHandler {

	static final String ID = "TestAdapter";

	void start() throws IOException, AdapterException, JAXBException;

	boolean isRunning();

	MessageResult sendMessage(URL url, String from, String to, String tpa, boolean linkResults) throws AdapterException;

	MessageResult sendPing(String from, String to) throws AdapterException;

	MessageResult sendStatusRequest(String messageID, String from, String to) throws AdapterException;

	String getFilename(String messageID) throws AdapterException;

	ArrayList<MessageBean> getMessageBeans();

	MessageBean getMessageBean(String messageKey) throws AdapterException;

	ArrayList<String> getSampleFiles() throws AdapterException;

	URL getSampleFileURL(String name) throws IOException;

	AgreementPartners[] getAgreements() throws AdapterException;

}
