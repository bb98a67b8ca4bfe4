/*
 * Display model of one schema in an agreement. It holds a fixed name plus namespace, type,
 * version, schema set, DTD and root element. Flags mark whether the schema is supportable, up to
 * date, selected and updated. getHtmlToolTip turns the tooltip into text for a quoted HTML
 * attribute.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

/**
 * Representation of CPA agreement schema.
 *
 */
public class AgreementSchema {

  /**
   * Final, so a schema's name is fixed once it is constructed.
   */
  private final String _name;

  private String _namespace;
  private String _type;
  private String _version;
  private String _schemaSet;
  private String _dtd;
  private String _rootElement;
  /**
   * Defaults to false, unlike supportable and uptodate, which the shorter constructors default to
   * true.
   */
  private boolean _updated;
  private boolean _supportable;
  private boolean _uptodate;
  private boolean _selected;

  private String _toolTip = "";

  /**
   * Chains to the three-argument constructor. new AgreementSchema("x") is supportable and up to
   * date, and is not selected.
   */
  protected AgreementSchema(String name) {
    this(name, true);
  }

  protected AgreementSchema(String name, boolean supportable) {
    this(name, supportable, true);
  }

  protected AgreementSchema(String name, boolean supportable, boolean uptodate) {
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
   * The setters for supportable, uptodate and selected are protected, so only this package and
   * subclasses change these flags. The descriptive fields have public setters.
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

  public boolean getSelected() {
    return _selected;
  }

  protected void setSelected(boolean selected) {
    _selected = selected;
  }

  public String getToolTip() {
    return _toolTip;
  }

  public void setToolTip(String toolTip) {
    _toolTip = toolTip;
  }

  public String getType() {
    return _type;
  }

  public void setType(String type) {
    _type = type;
  }

  public String getVersion() {
    return _version;
  }

  public void setVersion(String version) {
    _version = version;
  }

  public String getNamespace() {
    return _namespace;
  }

  public void setNamespace(String namespace) {
    _namespace = namespace;
  }

  /**
   * Quotes are escaped as numeric character references so the tooltip can sit inside a quoted HTML
   * attribute. For example, it's "x" becomes it&#39;s &#34;x&#34;. Other characters such as < and
   * & pass through unchanged.
   */
  public String getHtmlToolTip() {
    String htmlToolTip = _toolTip;
    // replaceAll takes a regex, but ' and " are not regex metacharacters, so they match literally.
    // Neither replacement adds the other quote, so the order of the two calls does not matter.
    htmlToolTip = htmlToolTip.replaceAll("'", "&#39;");
    htmlToolTip = htmlToolTip.replaceAll("\"", "&#34;");
    return htmlToolTip;
  }

  public String getSchemaSet() {
    return _schemaSet;
  }

  public void setSchemaSet(String schemaSet) {
    _schemaSet = schemaSet;
  }

  public String getDtd() {
    return _dtd;
  }

  public void setDtd(String dtd) {
    _dtd = dtd;
  }

  public String getRootElement() {
    return _rootElement;
  }

  public void setRootElement(String rootElement) {
    _rootElement = rootElement;
  }

  public boolean isUpdated() {
    return _updated;
  }

  public void setUpdated(boolean updated) {
    _updated = updated;
  }


}
