/*
 * A sample back-end adapter that drives a GenericAdapter. The constructor creates and configures
 * that GenericAdapter, hands it this object as its end adapter and registers one messenger
 * connection. Inbound messages reach receiveMessage, which logs their identifiers and attachments
 * and dumps their documents to files. main runs the partner-existence, partner-list and send
 * exercises in that order and then shuts the GenericAdapter down. Every exercise uses the _log and
 * _ga fields that only the constructor sets, so it must finish successfully first.
 */
package de.seldadex.xmlpipe.adapter.sampleadapter;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SampleAdapter implements ISpecificAdapter {
	
	/**
	 * Named after getID() plus ".Main" so this adapter's log output can be configured on its own.
	 */
	private Logger _log;
	/**
	 * Set once in the constructor; every send, partner-list and shutdown call goes through it.
	 */
	private GenericAdapter _ga;
	
	public static void main(final String[] args) {
		final SampleAdapter adapter = new SampleAdapter();

		adapter.partnerExistenceTest();
		adapter.getPartnerlistTest();
		adapter.sendTest();
		adapter.shutdown();
	}
	
	public SampleAdapter() {
		try {
			// initialize Logger
			_log = LogManager.getLogger(getID() + ".Main");
			_log.debug("Initializing SampleAdapter");
			
			// create generic adapter
			_ga = new GenericAdapter(getID());
			
			// set properties of this adapter
			_ga.setServerPort(0);
			// The number is passed on unchanged; its unit is defined by GenericAdapter.
			_ga.setProcessingTimeout(1200);
			_ga.setAdapterIP("127.0.0.1");
			// Passing this object in is what lets the GenericAdapter call back into the receive
			// and status methods below.
			_ga.setEndAdapter(this);
			
	        // register one Messenger
	        _ga.addMessengerConnection("localhost",8080,"/pontonxp/AdapterService");
			
		} catch (AdapterException ae) {
			// If the GenericAdapter could not be set up, construction fails instead of
			// returning a half-built object.
			_log.fatal("Error while initializing SampleAdapter",ae);
			// Both catch blocks turn the checked failure into an unchecked one, so no caller can
			// get a SampleAdapter whose _ga is unset.
			throw new IllegalStateException("Error while initializing SampleAdapter", ae);
		} catch (IOException ioe) {
			_log.fatal("Error while initializing SampleAdapter",ioe);
			throw new IllegalStateException("Error while initializing SampleAdapter", ioe);
		}
	}
	
	@Override
	public int getNumberOfParallelThreads() {
		// Reports one thread, so the adapter asks for messages to be handed over one at a time.
		return 1;
	}

	@Override
	public MessageResult receiveMessage(final BackEndMessage message) {
		// Logs the transfer, conversation, sender and receiver identifiers before anything is
		// written to disk.
		_log.info("*** Receiving message: " +  message.getTransferIDText());
		_log.info(" ** Conversation id: " + message.getConversationIDText());
		_log.info(" ** Local sender id: " + message.getSenderOrganisationText());
		_log.info(" ** Local receiver id: " + message.getReceiverOrganisationText());
		
		 _log.info("*** # of attachments: " + message.getNumberOfAttachments());
		 String[] attachments = message.listAttachments();
		 // Resolves each listed attachment name to its File only to log the absolute path.
		 for(int i = 0;i < attachments.length;i++) {
			 File attachment = message.getAttachment(attachments[i]);
			 _log.info("  --> Attachment: " + attachment.getAbsolutePath());
		 }
		// obtain an InputStream containing the message to process
		try {
			// Opens the document stream and closes it at once, without reading it.
			message.getMessageDocumentInputStream().close();
			
			// The three relative paths resolve against the working directory, so each received
			// message overwrites the files from the previous one.
			message.writeMessageDocumentTo(new File("payload.xml"));
			message.writeBackEndMessageTo(new File("full.xml"));
			message.writeBackEndEnvelopeTo(new File("envelope.xml"));
		}
		catch(BackEndMessageException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		// The catch blocks above only print the error, so this success result is returned even
		// when writing the files failed.
		return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
	}

	@Override
	public MessageResult receiveTestMessage(final BackEndMessage message) {
		// Test messages go through exactly the same path as regular ones.
		return receiveMessage(message);
	}

	@Override
	public MessageResult receiveAcknowledgement(final BackEndMessage message) {
		// Accepts the acknowledgement without inspecting it, even though supportsAcknowledgements
		// reports false.
		return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
	}

	@Override
	public boolean doSelfCheck() {
		return true;
	}

	@Override
	public String getID() {
		return "sample-adapter";
	}

	@Override
	public String getStatus() {
		return "SampleAdapter is ready to receive Messages.";
	}
	
	public String shutdown() {
		_ga.shutdown();
		return null;
	}
	
	public File getWorkFolder() {
		// The current working directory, the same place receiveMessage writes its files.
		return new File(".");
	}

	@Override
	public boolean supportsAcknowledgements() {
		return false;
	}

	@Override
	public boolean supportsAttachments() {
		return true;
	}
	
	public void sendTest() {
		try {
			// Resolved against the working directory, so the exercise only works when started from
			// the matching folder.
			final String tested = "webroot/WEB-INF/testadapter/samples/BE_PN21_InfoRequest_mini.xml";
			final BackEndMessage bem = new BackEndMessage(new File(tested));
			bem.setSenderOrganisation("partner-a");
			bem.setReceiverOrganisation("partner-b");
			bem.setDTDSet("papinet2.1");
			bem.setMessageName("PurchaseOrder");
			bem.setDTDVersionNumber("V2R10");
			
			// Two attachments are added, so the loop below logs two names.
			bem.addAttachment(new File("test-resources/xp_logo.jpg"));
			bem.addAttachment(new File("test-resources/partners.xml"));
			
			_log.info("*** attached files: " +  bem.getNumberOfAttachments());
			String[] attachments = bem.listAttachments();
			
			for(int i=0;i<bem.getNumberOfAttachments();i++) {
				_log.info("  --> names: " +  attachments[i]);
			}
				
			_ga.sendMessage(bem);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (AdapterException e) {
			e.printStackTrace();
		} catch(BackEndMessageException bme) {
			bme.printStackTrace();
		}
	}
	
	public void partnerExistenceTest() {
		try {
			// Calls the full partner list two million times and discards each result, exercising
			// repeated requests.
			for(int i=0;i<2000000;i++) {
				@SuppressWarnings("unused")
				String[] s = _ga.getFullPartnerList();
			}
		}
		catch(AdapterException adpex) {
			adpex.printStackTrace();
		}
	}
	
	
	public void getPartnerlistTest() {
		try {
			// Logs three lists in turn: all partners, then local partners, then remote partners.
			String[] partners = _ga.getFullPartnerList();
			for(int i=0;i<partners.length;i++) {
				_log.info("*** (all) Partner " + i + " has local id: " + partners[i]);
			}
			partners = _ga.getLocalPartnerList();
			for(int i=0;i<partners.length;i++) {
				_log.info("*** (own) Partner " + i + " has local id: " + partners[i]);
			}
			partners = _ga.getRemotePartnerList();
			for(int i=0;i<partners.length;i++) {
				_log.info("*** (remote) Partner " + i + " has local id: " + partners[i]);
			}
		}
		catch(AdapterException adpex) {
			adpex.printStackTrace();
		}
	}

}
