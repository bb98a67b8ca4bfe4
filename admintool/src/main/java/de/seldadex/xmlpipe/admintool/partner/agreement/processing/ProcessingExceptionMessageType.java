/*
 * Holds one message type of a processing exception as a pair of schema set and schema location,
 * ordered case-insensitively by schema set first and then by schema location.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

public class ProcessingExceptionMessageType implements Comparable<ProcessingExceptionMessageType> {

  private String _schemaLocation = null;

  private String _schemaSet = null;

  private ProcessingExceptionMessageType() {}

  public ProcessingExceptionMessageType(String schemaSet,
    String schemaLocation) {
    this();

    _schemaSet = schemaSet;
    _schemaLocation = schemaLocation;
  }

  public String getSchemaLocation() {
    return _schemaLocation;
  }

  public String getSchemaSet() {
    return _schemaSet;
  }


  /**
   * Example: ("A","x") sorts before ("a","Y") because the sets tie when case is ignored and "x"
   * comes before "y". A null schema set or location on either side throws NullPointerException.
   */
  public int compareTo(ProcessingExceptionMessageType messageType) {
    int result = getSchemaSet().compareToIgnoreCase(messageType.getSchemaSet());

    if (result != 0) {
      return result;
    }

    return getSchemaLocation().compareToIgnoreCase(messageType.getSchemaLocation());
  }
  public String toString() {
    return "SchemaSet: " + getSchemaSet() + " , " +
      "SchemaLocation: " + getSchemaLocation();
  }
}
