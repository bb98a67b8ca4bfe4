/*
 * Logging levels from OFF to TRACE, matched to XpLogLevel by constant name when settings are
 * converted.
 */
package de.callalor.xmlpipe.rest.settings.logging;

public enum LogLevel {
  OFF,
  FATAL,
  ERROR,
  WARN,
  INFO,
  DEBUG,
  TRACE
}
