/*
 * Form bean for the XML schemas page. It carries one schema set name and the posted schema
 * locations.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * XML schemas page form bean.
 */
public class AgreementSchemasForm extends XmlPipeForm {

  private static final long serialVersionUID = 4893356077232451881L;

  private String _schemaSetName;
  /**
   * Starts as an empty array, so readers get a zero-length array until the setter replaces it.
   */
  private String[] _schemaLocations = new String[0];

  public String getSchemaSetName() {
    return _schemaSetName;
  }

  public void setSchemaSetName(String schemaSetName) {
    _schemaSetName = schemaSetName;
  }

  public String[] getSchemaLocations() {
    return _schemaLocations;
  }

  public void setSchemaLocations(String[] schemaLocations) {
    _schemaLocations = schemaLocations;
  }
 }
