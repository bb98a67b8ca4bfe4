package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.File;

/**
 * <p>Defines the methods that are used by the XML pipe.</p>
 *
 */
public interface ISpecificAdapter {

    /**
     * <p>Obtains the ID of the specific adapter, under which it is registered in the fixture.</p>
     *
     * @return String The adapters ID.
     */
    public String getID();

    /**
     * <p>Obtains the status of the specific adapter.</p>
     *
     * @return String The adapters status.
     */
    public String getStatus();    
    
    /**
     * This method is used by the XML pipe to check whether the adapter supports acknowledgements.
     * <p/>
     * The result of this method determines whether the specific adapter is ready to receive acknowledgements.
     *
     * @return True, only if the adapter supports acknowledgements.
     */
    public boolean supportsAcknowledgements();
    
    /**
     * <p>This method is used by the XML pipe to check whether the adapter supports attachments.</p>
     *
     * @return True, only if the adapter supports attachments.
     */
    public boolean supportsAttachments();
    
    /**
     * Used by the XML pipe to control the number of threads that are used by the tool.
     * <p/>
     * If the methods that are called in this implementation requires long time periods for processing,
     * more than one thread can be used by the XML pipe for processing these calls. With every call the tool
     * selects a free thread and executes the called class in this implementation. The valued that is returned
     * by this method determines the number of threads used by the XML pipe.
     *
     * @return int The number of Threads to handle switching calls.
     */
    public int getNumberOfParallelThreads();
    
    /**
     * This method is called by the XML pipe to deliver an incoming XML document.
     * The document is interpreted and information about the document is return.
     *
     * @return MessageResult result code describes the outcome of the message insertion:
     * <table>
     *  <tr><td>0x101 OK.</td></tr>
     *  <tr><td>0x102 this service is not supported.</td></tr>
     *  <tr><td>0x104 malformed message.</td></tr>
     *  <tr><td>0x105 corrupt content (structure)</td></tr>
     *  <tr><td>0x107 pre-agreement violation (e.g. schema version)</td></tr>
     *  <tr><td>0x108 pre-agreement violation (e.g. schema set)</td></tr>
     *  <tr><td>0x109 unkown dialog capability</td></tr>
     *  <tr><td>0x202 business document not supported</td></tr>
     *  <tr><td>0x203 no agreement between partners</td></tr>
     *  <tr><td>0x205 message id not found</td></tr>
     *  <tr><td>0x206 conversation id error</td></tr>
     *  <tr><td>0x208 inbound error</td></tr>
     *  <tr><td>0x209 outbound error: Transmission protocol not available</td></tr>
     *  <tr><td>0x20A outbound error: no endpoint found / known</td></tr>
     *  <tr><td>0x301 transmission failure</td></tr>
     *  <tr><td>0x303 time out</td></tr>
     *  <tr><td>0x305 request not authorized</td></tr>
     *  <tr><td>0x311 connection aborted or failed</td></tr>
     *  <tr><td>0x312 message delivery timed out</td></tr>
     *  <tr><td>0x315 receiver has refused the message delivery</td></tr>
     *  <tr><td>0x316 receiver unable to process message</td></tr>
     * </table>
     */
    public MessageResult receiveMessage(BackEndMessage backEndMessage);

    
    /**
     * Takes a message that the pipe delivers as a test message. Rules for implementing this
     * interface: the receive methods answer with the listed result codes rather than by throwing.
     * In those tables, the 0x1xx codes cover message form and pre-agreements, 0x2xx cover
     * documents, agreements, ids and routing, and 0x3xx cover transmission and delivery. When
     * getNumberOfParallelThreads returns more than one, the pipe may run calls on several threads
     * at once, so those calls must be able to run concurrently. receiveAcknowledgement is relevant
     * only when supportsAcknowledgements returns true. If getWorkFolder returns a non-null folder,
     * the tool neither creates that directory nor deletes its content. doSelfCheck returning false
     * is the signal used to decide on re-initializing or shutting down the adapter. shutdown
     * reports its outcome as a status string, not an exception.
     */
    public MessageResult receiveTestMessage(final BackEndMessage backEndMessage) ;


    /**
     * This method is called by the tool to inform the specific adapter about an incoming acknowledgement.
     *
     * @return MessageResult the result to the incoming acknowledgement.
     * <table>
     *  <tr><td>0x101 OK. Continuation of conversation.</td></tr>
     *  <tr><td>0x104 malformed message.</td></tr>
     *  <tr><td>0x105 corrupt content (structure)</td></tr>
     *  <tr><td>0x107 pre-agreement violation (e.g. schema version)</td></tr>
     *  <tr><td>0x108 pre-agreement violation (e.g. schema set)</td></tr>
     *  <tr><td>0x109 unkown dialog capability</td></tr>
     *  <tr><td>0x202 business document not supported</td></tr>
     *  <tr><td>0x203 no agreement between partners</td></tr>
     *  <tr><td>0x205 message id not found</td></tr>
     *  <tr><td>0x206 conversation id error</td></tr>
     *  <tr><td>0x208 inbound error</td></tr>
     *  <tr><td>0x209 outbound error: Transmission protocol not available</td></tr>
     *  <tr><td>0x20A outbound error: no endpoint found / known</td></tr>
     *  <tr><td>0x301 transmission failure</td></tr>
     *  <tr><td>0x303 time out</td></tr>
     *  <tr><td>0x305 request not authorized</td></tr>
     *  <tr><td>0x311 connection aborted or failed</td></tr>
     *  <tr><td>0x312 message delivery timed out</td></tr>
     *  <tr><td>0x315 receiver has refused the message delivery</td></tr>
     *  <tr><td>0x316 receiver unable to process message</td></tr>
     * </table>
     * @param backEndMessage the incoming acknowledgement
     */
    public MessageResult receiveAcknowledgement(final BackEndMessage backEndMessage);


    /**
     * Obbtains a file object pointing a directory into which the XML pipe saves the temporary 
     * files of incoming messages.  By default the tool cleans up all files after the delivery 
     * of the messages to the specific adapter is completed.  
     * 
     * The temporary files are relevant only to make MT tests because in 
     * case that none of the tool feature is used from the adapter implementation, no files are 
     * created.  If the specific adapter retains any incoming Document object, a temporary 
     * file supporting that Document object will be kept.
     * 
     * The specific adapter is also free to the content of the directory.  If it is desired or 
     * if the MT tool does not have access permission to the directory due to tool being 
     * run under a restricted account, it is possible to assign the WorkFolder property programmatically.  
     * If the WorkFolder property is assigned to a file pointing except null, this file object 
     * is returned and the MT tool will not perform any modification action inside the 
     * directory (e.g. it will not create the directory or delete its content).
     * 
     * @return File A file object pointing to a directory or null if the tool needs file access.
     */
    public File getWorkFolder();
    
    
      /**
      * The MT tool calls this method to give the specific adapter to check internally its 
      * state.  This is a kind of deep check method that is used to determine if the specific 
     * adapter should be re-initialized or shut down.
     * 
     * @return boolean true if the adapter is healthy and active.
     * 
      */
    public boolean doSelfCheck();
    

    /**
     * The MT tool calls this method to shut down the adapter 
     * 
     * @return String a Status result of the shutdown
     * 
      */
    public String shutdown();

}
