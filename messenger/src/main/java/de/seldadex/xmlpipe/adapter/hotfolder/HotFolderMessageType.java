/*
 * Message kinds the hot folder handles, each carrying the display label that toString returns,
 * e.g. "EDI X12" for X12.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

public enum HotFolderMessageType {

    XML("XML"), EDI("EDI"), X12("EDI X12"), BIN("Binary");
    
    private final String name;

    private HotFolderMessageType(final String name) {
        this.name = name;
    }

    @Override
    public String toString(){
       return name;
    }
}
