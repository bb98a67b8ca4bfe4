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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Example implementation of the SpecificAdapter that can be wrapped around
 * a GenericAdapter to use it for sending/receiving AdapterMessages.
 */

public class SampleAdapter implements ISpecificAdapter
{

    private Log _log;                    
    private GenericAdapter _ga;

    /**
     * Java main method - starts an instance of the sample adapter that points to
     * a webapp and runs the sample tests.
     *
     */
    public static void main( final String[] args )
    {
        // The tests and shutdown all go through _ga, so they run after the constructor has
        // configured it. The partner list is requested 2,000,000 times before the other tests.
        // Shutdown comes last because it stops the GenericAdapter that the tests use.
        de.seldadex.xmlpipe.adapter.sampleadapter.SampleAdapter adapter =
                new de.seldadex.xmlpipe.adapter.sampleadapter.SampleAdapter();
        adapter.partnerExistenceTest();
        adapter.getPartnerlistTest();
        adapter.sendTest();
        adapter.shutdown();

    }

    /**
     * Inits an instance of the SpecificAdapter and registers it as end adapter
     * of its GenericAdapter.
     */
    public SampleAdapter()
    {
        try
        {
            // The logger is created before any call that can throw AdapterException or
            // IOException, so _log is set whenever the catch blocks below run. With getID() the
            // logger name is "sample-adapter.Main".
            this._log = LogFactory.getFactory().getInstance( getID() + ".Main" );

            this._log.debug( "Initializing SampleAdapter" );

            // The GenericAdapter carries the same ID as this adapter and is created before it is
            // configured.
            this._ga = new GenericAdapter( this.getID() );

            this._ga.setServerPort(0);
            // 20 * 60 * 1000 = 1,200,000, which is 20 minutes counted in milliseconds.
            this._ga.setProcessingTimeout(20 * 60 * 1000);
            this._ga.setAdapterIP("127.0.0.1");
            // Registers this instance as the end adapter of _ga, whose receive and status methods
            // are the ones below.
            this._ga.setEndAdapter(this);

            //link to webapp that GenericAdapter will communicate with
            this._ga.addMessengerConnection("localhost", 8080, "/pontonxp/AdapterService");

        }
        catch (AdapterException ae) {
            _log.fatal("Error while initializing SampleAdapter", ae);
            throw new IllegalStateException("Error while initializing SampleAdapter", ae);
        }
        catch (IOException ioe) {
            _log.fatal("Error while initializing SampleAdapter", ioe);
            throw new IllegalStateException("Error while initializing SampleAdapter", ioe);
        }
    }

    /** {@inheritDoc} 
     */
    public int getNumberOfParallelThreads()
    {
        // Keep this at 1. receiveMessage writes fixed file names in the working directory, so
        // parallel receptions would write the same files.
        return 1;
    }

    /**
     * @param message BackEndMessage to receive
     * @return MessageResult with informations about message reception
     */
    /** {@inheritDoc} 
     */
    public MessageResult receiveMessage( BackEndMessage message )
    {
        this._log.info( "*** Receiving message: " + message.getTransferIDText());
        this._log.info( " ** Conversation id: " + message.getConversationIDText());
        this._log.info( " ** Local sender id: " + message.getSenderOrganisationText());
        this._log.info( " ** Local receiver id: " + message.getReceiverOrganisationText());
        this._log.info( "*** # of attachments: " + message.getNumberOfAttachments());
        //check for attachments
        String[] attachments = message.listAttachments();
        File attachment;
        // A message without attachments yields an empty array, and the loop does not run.
        for (int i=0; i<attachments.length; i++)
        {
            attachment = message.getAttachment(attachments[i]);
            this._log.info("  --> Attachment: " + attachment.getAbsolutePath());
        }

        //example how to access message payload document
        try
        {
            // The files written below are relative to the working directory, and each received
            // message replaces them.
            message.getMessageDocumentInputStream().close();

            //example how to write the payload document to a local file
            message.writeMessageDocumentTo(new java.io.File("payload.xml"));

            //example how to write the backend message to a local file
            message.writeBackEndMessageTo(new java.io.File("full.xml"));

            //example how to write the backend message envelope to a local file
            message.writeBackEndEnvelopeTo(new java.io.File("envelope.xml"));
        }
        catch (BackEndMessageException e)
        {

            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        // Reports success even when writing the files failed, because that exception is only
        // printed.
        return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
    }

    /**
     * Receives a test message.
     */
    /** {@inheritDoc} 
     */
    public MessageResult receiveTestMessage( BackEndMessage message )
    {
        //since these are handled the same way, simple redirect
        return receiveMessage( message );
    }

    /**
     * Interface to receive acknowledgement messages.
     *
     * @param message The acknowledgement message that is delivered
     */
    /** {@inheritDoc} 
     */
    public MessageResult receiveAcknowledgement(BackEndMessage message)
    {
        // Acknowledgements are accepted without being read, and supportsAcknowledgements reports
        // false.
        return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
    }

    /**
     * A SpecificAdapter implementation should check itself that everything is working
     * OK and note the results of this check in the getStatus() method
     *
     * @return false if it is not ok to continue, true otherwise
     */
    /** {@inheritDoc} 
     */
    public boolean doSelfCheck()
    {
        return true;
    }

    /**
     * @return String id of this SpecificAdapter.
     */
    /** {@inheritDoc} 
     */
    public String getID()
    {
        return "sample-adapter";
    }

    /**
     * @return String status of this SpecificAdapter (macro status output).
     */
    /** {@inheritDoc} 
     */
    public String getStatus()
    {
        return "SampleAdapter is ready to receive Messages.";
    }

    /**
     * Shuts down the underlying GenericAdapter.
     *
     */
    /** {@inheritDoc} 
     */
    public String shutdown()
    {
        this._ga.shutdown();
        return null;
    }

    /**
     * @return default Folder in which the Adapter can write working files
     */
    /** {@inheritDoc} 
     */
    public File getWorkFolder()
    {
        // Resolves to the process's current working directory.
        return new File( "." );
    }

    /**
     * @return boolean if this adapter supports acknowledgements.
     */
    /** {@inheritDoc} 
     */
    public boolean supportsAcknowledgements()
    {
        return false;
    }

    /**
     * @return boolean if this adapter supports attachments.
     */
    /** {@inheritDoc} 
     */
    public boolean supportsAttachments()
    {
        // Matches receiveMessage, which reads attachments, and sendTest, which adds them.
        return true;
    }




    /////////////////////////////////////////////////////// implemented tests

    public void sendTest(){
        try
        {
            //create sample BackEndMessage (of course you can receive a BackEndMessage also using the receiveMessage method and do the same operations
            BackEndMessage bem = new BackEndMessage(new File("webroot/WEB-INF/testadapter/samples/BE_PN21_InfoRequest_mini.xml"));
            // The sender, receiver and DTD fields are set on the message loaded from the sample
            // file before it is sent.
            bem.setSenderOrganisation("partner-one");
            bem.setReceiverOrganisation("partner-two");
            bem.setDTDSet("papinet2.1");
            bem.setMessageName("PurchaseOrder");
            bem.setDTDVersionNumber("V2R10");

            //test adding attachments
            bem.addAttachment(new File("test-resources/xp_logo.jpg"));
            // Attachment paths are relative to the working directory, and a missing file ends the
            // test through FileNotFoundException.
            bem.addAttachment(new File("test-resources/partners.xml"));
            this._log.info("*** attached files: " + bem.getNumberOfAttachments());
            String[] attachments = bem.listAttachments();
            // The bound comes from getNumberOfAttachments, not attachments.length. This assumes
            // listAttachments returns at least that many names.
            for (int i=0; i<bem.getNumberOfAttachments(); i++)
            {
                this._log.info("  --> names: " + attachments[i]);
            }

            //send message
            this._ga.sendMessage(bem);

            


        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (AdapterException e) {
            e.printStackTrace();        
        }
        catch (BackEndMessageException bme) {
            bme.printStackTrace();
        }
    }

    public void partnerExistenceTest(){
        try
            {

                //get full partnerlist of messenger repeatedly
                for (int i=0; i<2000000; i++){
                    // The result is discarded, so the loop only repeats the request. The first
                    // AdapterException ends all remaining iterations.
                    this._ga.getFullPartnerList();
                }


            }
            catch (AdapterException e)
            {
                e.printStackTrace();
            }
    }

    public void getPartnerlistTest(){

        try
            {

                //get full partnerlist of messenger
                String[] partners = this._ga.getFullPartnerList();
                // A failure in any of the three list calls skips the lists after it.
                for (int i=0; i<partners.length; i++){
                    this._log.info("*** (all) Partner " + i + " has local id: " + partners[i]);
                }

                //get own partnerlist of messenger
                partners = this._ga.getLocalPartnerList();
                for (int i=0; i<partners.length; i++){
                    this._log.info("*** (own) Partner " + i + " has local id: " + partners[i]);
                }

                //get remote partnerlist of messenger
                partners = this._ga.getRemotePartnerList();
                for (int i=0; i<partners.length; i++){
                    this._log.info("*** (remote) Partner " + i + " has local id: " + partners[i]);
                }

            }
            catch (AdapterException e)
            {
                e.printStackTrace();
            }
    }
}
