/*
 * Callback whose one no-argument method signals a file change.
 */
package de.seldadex.common.file;

public interface IFileChangeListener
{
  public void fileChangedEvent();
}
