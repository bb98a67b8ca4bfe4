package de.seldadex.common.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Generic FileFilter which can accept files with the given extensions and/or directories. The extensions which should
 * be accepted have to be submitted in the constructor. It is also possible to set, if directories
 * should be accepted or not. It is also possible to handle if files should be accepted, or not.
 */
public class GenericFileFilter extends FileFilter implements java.io.FileFilter{

  /**
   * Each extension is matched as a case-insensitive suffix of the absolute path. "xml" also
   * matches "fooxml", and ".xml" does not.
   */
  private String[]  _extensions;

  private boolean   _acceptDirectories;
  private boolean   _acceptFiles;
  
  private GenericFileFilter() {
      _acceptDirectories = false;
      _acceptFiles = true;
  }

  /**
   *  Creates a new GenericFileFilter.
   *
   */
  public GenericFileFilter(String[] extensions) {
    this(extensions, true, true);
  }
  
  /**
   *  Creates a new GenericFileFilter.
   *
   */
  public GenericFileFilter(String[] extensions, boolean acceptDirectories) {
    this(extensions, acceptDirectories, true);
  }
  
  /**
   *  Creates a new GenericFileFilter.
   *
   */
  public GenericFileFilter(String[] extensions, boolean acceptDirectories, boolean acceptFiles) {
    this();
    _extensions = extensions;
    _acceptDirectories = acceptDirectories;
    _acceptFiles = acceptFiles;
  }

  /**
   * One accept() serves both the Swing and the java.io FileFilter interfaces.
   */
  @Override
  public boolean accept(File file) {
    // Directories are decided by the flag alone, never by extension.
    if (_acceptDirectories && file.isDirectory()) {
      return true;
    } else if (!_acceptDirectories && file.isDirectory()) {
      return false;
    } else if (!file.isFile()){
      return false;
    }

    // With acceptFiles false, no file passes whatever its extension.
    if (_acceptFiles) {
      for (int i=0; i<_extensions.length; i++) {
        if (file.getAbsolutePath().toLowerCase().endsWith(_extensions[i].toLowerCase())) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public String getDescription() {
    String description = "Unknown";

    // {"xml","txt"} gives "*.xml & *.txt". Without extensions the description is "Unknown".
    if (_extensions != null) {
      description = "";

      for (int i=0; i<_extensions.length; i++) {
        description += "*." + _extensions[i];
        if ((i+1) < _extensions.length) {
          description += " & ";
        }
      }
    }

    return description;
  }

}
