/*
 * Shared constants for payload file naming, the original-filename header, and the default pipeline
 * and packaging ids.
 */
package de.seldadex.xmlpipe.messenger;

/**
 * Messenger Interface.
 * 
 */
public interface IMessenger
{
    String PAYLOAD_FILE_NAME_PREFIX = "payload";
    String ORIGINAL_FILENAME_HEADER = "X-Original-Filename";
    String DEFAULT_PIPELINE_ID = "NONE";
    String DEFAULT_PACKAGING_ID = "EbXml20";
}
