/*
 * Exception carrying the schema sets that all matched one message, so a handler can list or choose
 * among them.
 */
package de.seldadex.xmlpipe.config;

import java.util.List;

/**
 * Thrown when more than one schema set matches a message.
 */
public class MultipleSchemaSetFoundException extends Exception {
  private static final long serialVersionUID = 1606970683335237073L;
  private final List<SchemaData> _schemas;

  public MultipleSchemaSetFoundException(final List<SchemaData> schemas){
    _schemas = schemas;
  }

  public List<SchemaData> getSchemas(){
    return _schemas;
  }

  @Override
  public String toString(){
    // Each entry adds a leading space, so the text after the colon starts with two spaces; an
    // empty list gives only the prefix.
    String result = "ambiguous message types: ";
    for(SchemaData schemaData : _schemas){
      result += " " + schemaData.toString();
    }
    return result;
  }
}
