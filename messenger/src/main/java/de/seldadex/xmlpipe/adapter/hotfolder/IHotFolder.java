package de.seldadex.xmlpipe.adapter.hotfolder;

import org.apache.camel.Exchange;

/**
 * Facade to the hotfolder adapter
 * 
 */
public interface IHotFolder {

    /**
     * Optional parameter holding the local id of the receiver, only in
     * combination with {@link #HOTFOLDER_CFG}
     */
    public static final String RECEIVER_LOCAL_ID = "ReceiverLocalId";

    /**
     * Configuration bean where all detail of this hotfolder adapter is
     * configured, only in combination with {@link #RECEIVER_LOCAL_ID}
     */
    public static final String HOTFOLDER_CFG = "HotfolderConfig";

    /**
     * Optional parameter which can contain attachment files, only in
     * combination with {@link #HOTFOLDER_CFG}
     */
    public static final String ATTACHMENTS = "Attachments";

    /**
     * Name of the method handling xml messages
     */
    public static final String HANDLE_XML = "handleXmlMessage";

    /**
     * Name of the method handling edifact messages
     */
    public static final String HANDLE_EDI = "handleEdiMessage";

    /**
     * Name of the method handling x12 messages
     */
    public static final String HANDLE_X12 = "handleX12Message";

    /**
     * Name of the method handling binary messages
     */
    public static final String HANDLE_BIN = "handleBinMessage";

    /**
     * Name of the camel context used to host the hotfolder listener and sender
     */
    public static final String HOTFOLDER = "hotfolder";

    /**
     * Name of the spring bean which implemented this interface and contained in
     * the core context
     */
    public static final String BEAN_NAME = "HotFolder";

    /**
     * handle an incoming xml request or response
     * 
     * @param exchange
     *            the exchange carrying the message
     * 
     */
    public void handleXmlMessage(Exchange exchange);

    /**
     * handle an incoming edifact request or response
     * 
     * @param exchange
     *            the exchange carrying the message
     * 
     */
    public void handleEdiMessage(Exchange exchange);

    /**
     * handle an incoming x12 request or response
     * 
     * @param exchange
     *            the exchange carrying the message
     * 
     */
    public void handleX12Message(Exchange exchange);

    /**
     * handle an incoming bin request or response
     * 
     * @param exchange
     *            the exchange carrying the message
     * 
     */
    public void handleBinMessage(Exchange exchange);

}
