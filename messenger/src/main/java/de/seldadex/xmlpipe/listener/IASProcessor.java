package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.FatalASProcessingException;
import de.seldadex.xmlpipe.messenger.database.DbException;

import org.apache.logging.log4j.Logger;

/**
 * Processes one AS message or report in the given communication mode; setLogger chooses where it
 * logs.
 */
public interface IASProcessor {

  void setLogger(Logger log);

  ASReport processMessage(ASMessage asMessage, String communicationMode)
      throws FatalASProcessingException, DbException;

  void processReport(
      ASReport report,
      String communicationMode) throws FatalASProcessingException, DbException;
}
