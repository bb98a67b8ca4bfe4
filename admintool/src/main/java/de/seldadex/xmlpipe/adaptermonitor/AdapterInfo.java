package de.seldadex.xmlpipe.adaptermonitor;

import java.io.Serializable;

/**
 * Contains basic (initial) information about an Adapter.
 *
 */
public class AdapterInfo implements Serializable {


  private static final long serialVersionUID = 721831161054833627L;

  private final String _id;

  private final String _address;

  /**
   * Self-check result. It is also false when no adapter info could be obtained.
   */
  private final boolean _status;

  private final String _comment;

  private final String _activeThreads;

  private final String _maxThreads;

  /**
   * Constructor initializes the class fields with the given values
   *
   * @param id       id of an adapter
   * @param url      url of an adapter
   * @param statusOK is the last self check status
   * @param comment  is a comment
   */
  AdapterInfo(final String id, final String url, final int currentThreads, final int maxThreads, final boolean statusOK, final String comment) {

    // The constructor is package-private, so instances can be created only from this package.
    _id = id;
    _address = url;
    _status = statusOK;
    _comment = comment;
    // Thread counts are stored as text, for example 3 becomes "3".
    _activeThreads = Integer.toString(currentThreads);
    _maxThreads = Integer.toString(maxThreads);
  }

  /**
   * Returns the comment.
   *
   * @return comment.
   */
  public String getComment() {
    return _comment;
  }

  /**
   * Returns the address.
   *
   * @return address.
   */
  public String getAddress() {
    return _address;
  }

  /**
   * Returns the id.
   *
   * @return id.
   */
  public String getId() {
    return _id;
  }

  /**
   * Returns the status.
   *
   * @return status.
   */
  public boolean getStatus() {
    return _status;
  }

  /**
   * Returns the number of active threads.
   *
   * @return number of active threads.
   */
  public String getActiveThreads() {
    return _activeThreads;
  }

  /**
   * Returns the maximal number of treads.
   *
   * @return maximal number of treads.
   */
  public String getMaxThreads() {
    return _maxThreads;
  }
}
