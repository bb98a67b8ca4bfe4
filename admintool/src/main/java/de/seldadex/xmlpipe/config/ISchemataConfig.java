package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.schemaset.SchemaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Interface for schema set configuration and data.
 *
 */
public interface ISchemataConfig {

  /**
   * Gets the names of all schema sets in this configuration.
   *
   * @return The names of all schema sets.
   */
  abstract public List<String> getSchemaSetNames();

  /**
   * Gets the list with all internal schema set names (which are not visible in
   * the UI).
   *
   * @return A list containing the names of all the internal schema sets.
   */
  abstract public List<String> getInternalSchemaSetNames();

  /**
   * Lädt die aktuelle Schemakonfiguration neu.
   * 
   */
  abstract public void reinit() throws JAXBException;

  /**
   * Checks if the grammar pool has to be reinitialised.
   *
   * @return <code>true</code>, if the grammar pool has to be reinitialised or
   *         <code>false</code> otherwise.
   */
  abstract public boolean getReinitGrammarPool();

  /**
   * Sets the flag read by getReinitGrammarPool. reinit reloads the schema configuration itself.
   */
  abstract public void setReinitGrammarPool(boolean reinitGrammarPool);

  /**
   * Liefert die Schemadaten für Typ und Version des Schemas.
   *
   * @param schemaType
   * @param schemaVersion
   * @return Schemadaten
   */
  public SchemaData fetchSchemaDataFromContentProperty(String schemaType, String schemaVersion)
      throws MultipleSchemaSetFoundException;

  /**
   * Liefert die Schemadaten für die angegebenen Metadaten innerhalb eines
   * bestimmten SchemaSets.
   * 
   * @param schemaSetName
   * @param contentType
   * @param namespaceUri
   * @param rootElement
   * @return Schemadaten
   */
  public SchemaData fetchSchemaDataFromMetaData(String schemaSetName, String contentType, String namespaceUri,
      String rootElement) throws MultipleSchemaSetFoundException;

  /**
   * Liefert die Schemadaten für die Kombination aus Typ und Version.
   * 
   * @param type
   * @param version
   * @return Schemadaten
   */
  public SchemaData getSchemaByTypeVersion(String type, String version);

  /**
   * Checks if the type/version combination is ambiguous within the schema
   * sets.
   *
   * @param type
   *          The schema type.
   * @param version
   *          The schema version.
   */
  public boolean isTypeVersionAmbiguous(String type, String version);

  /**
   * Looks up schema data by content type, schema version and namespaces. The other lookups above
   * take different key combinations.
   */
  public SchemaData getSchemaBySetTypeVersion(String contentType, String schemaVersion, String namespaces);

  /**
   * Finds a schema set by its name.
   */
  public SchemaSet findSchemaSet(String schemaSetName);

  /**
   * Liefert ein Liste mit Namen für {@link SchemaSet}s.
   *
   * @param setNames
   */
  public ArrayList<String> getSchemaSetNames(String[] setNames);

  /**
   * Returns the schemas of the named set as an array of SchemaSet.Schema.
   */
  public SchemaSet.Schema[] getSchemaTypesFor(String schemaSetName);

  /**
   * Gets the XSLT folder.
   * 
   * @return The XSLT folder.
   */
  abstract public File getXslFolder();

}
