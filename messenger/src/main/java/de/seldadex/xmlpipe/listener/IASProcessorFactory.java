/*
 * Contract for getting the AS1, AS2 and AS3 processor instances.
 */
package de.seldadex.xmlpipe.listener;

public interface IASProcessorFactory {
  AS1Processor getAS1Processor();

  AS2Processor getAS2Processor();

  AS3Processor getAS3Processor();
}
