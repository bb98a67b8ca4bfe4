package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.FatalASProcessingException;
import de.seldadex.xmlpipe.messenger.database.DbException;

import org.apache.logging.log4j.Logger;

/**
 * Processes one AS message or report received over the given protocol; setLogger chooses where
 * it logs.
 */
public interface IASProcessor {

  void setLogger(Logger log);

  ASReport processMessage(ASMessage asMessage, String protocol)
      throws FatalASProcessingException, DbException;

  void processReport(
      ASReport report,
      String protocol) throws FatalASProcessingException, DbException;
}
