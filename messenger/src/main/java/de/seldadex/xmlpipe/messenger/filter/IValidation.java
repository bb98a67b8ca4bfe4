package de.seldadex.xmlpipe.messenger.filter;

/**
 * Reduced IFilterPlugin for content/document type based validation services such as antivirus
 * or DTD validation. 
 */
public interface IValidation extends IFilterPlugin {

  /**
   * get list of accepted content types
   * this method is called once at service registration time and not every
   * time a Message has to be processed, so don't execute long running
   * blocking operations.
   * 
   * @return array of MIME-type strings, e.g. "text/xml", "application/xml" etc. 
   */
  String[] getAcceptedContentTypes();
}
