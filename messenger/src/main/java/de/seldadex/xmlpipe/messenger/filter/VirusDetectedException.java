/*
 * Reports that a file was treated as infected, with error code 432, keeping the file name for
 * doFilter's log entry.
 */
package de.seldadex.xmlpipe.messenger.filter;

public class VirusDetectedException extends BaseFilterException
{
  private static final long serialVersionUID = -5482674341391924153L;

  private String _file;

  public VirusDetectedException(String file)
  {
    super(432, "Content rejected due to virus infection");
    this._file = file;
  }

  public String getInfectedFileName()
  {
    return _file;
  }
}
