/*
 * Display model of one schema set. It has a fixed name, supportable and up-to-date flags, a
 * tooltip, and counts of selected and all schemas in the set.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

/**
 * Representation of CPA schema set.
 */
public class AgreementSchemaSet {

  private final String _name;

  private boolean _supportable;
  /**
   * The two counts are set separately through their setters. Nothing in this class ties one to the
   * other.
   */
  private int _selectedSchemas;
  private int _allSchemas;
  private boolean _uptodate;

  private String _toolTip = "";


  /**
   * Chains like AgreementSchema: the name alone gives a supportable, up-to-date set with both
   * counts at zero.
   */
  protected AgreementSchemaSet(String name) {
    this(name, true);
  }

  protected AgreementSchemaSet(String name, boolean supportable) {
    this(name, supportable, true);
  }

  protected AgreementSchemaSet(String name, boolean supportable, boolean uptodate) {
    _name = name;
    _supportable = supportable;
    _uptodate = uptodate;
  }

  public String getName() {
    return _name;
  }

  public boolean getSupportable() {
    return _supportable;
  }

  /**
   * Protected like the other flag setters. The tooltip and counts have public setters.
   */
  protected void setSupportable(boolean supportable) {
    _supportable = supportable;
  }

  public boolean getUptodate() {
    return _uptodate;
  }

  protected void setUptodate(boolean uptodate) {
    _uptodate = uptodate;
  }

  public String getToolTip() {
    return _toolTip;
  }

  public void setToolTip(String toolTip) {
    _toolTip = toolTip;
  }

  /**
   * Uses the same quote escaping as AgreementSchema: ' becomes &#39; and " becomes &#34;, and
   * everything else is unchanged.
   */
  public String getHtmlToolTip() {
    String htmlToolTip = _toolTip;
    htmlToolTip = htmlToolTip.replaceAll("'", "&#39;");
    htmlToolTip = htmlToolTip.replaceAll("\"", "&#34;");
    return htmlToolTip;
  }

  public int getSelectedSchemas() {
    return _selectedSchemas;
  }

  public void setSelectedSchemas(int selectedSchemas) {
    _selectedSchemas = selectedSchemas;
  }

  public int getAllSchemas() {
    return _allSchemas;
  }

  public void setAllSchemas(int allSchemas) {
    _allSchemas = allSchemas;
  }

}
