/*
 * Snapshot of a task's state for a progress bar. It holds a fixed percentage, set at construction,
 * plus setter-filled counters, the text of the current item and the list of action results.
 */
package de.seldadex.xmlpipe.wicket.progressbar;

import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;

import java.util.List;

public class Progression {

  private final int progress;
  private int iteratios;
  private int topicalIndex;
  /**
   * Starts as an empty string, so the getter returns null only if null is set.
   */
  private String topicalObject = "";

  /**
   * Null until setMessageActionResults is called.
   */
  private List<MessageActionResult> _messageActionResults;

  public Progression(int progress) {
    this.progress = progress;
  }

  public boolean isDone() {
    // Any value of 100 or more counts as finished: 100 and 120 are done, 99 is not.
    return progress >= 100;
  }

  public int getProgress() {
    return progress;
  }

  public int getIteratios() {
    return iteratios;
  }

  public int getTopicalIndex() {
    return topicalIndex;
  }

  public String getTopicalObject() {
    return topicalObject;
  }

  public void setIteratios(final int iteratios) {
    this.iteratios = iteratios;
  }

  public void setTopicalIndex(final int topicalIndex) {
    this.topicalIndex = topicalIndex;
  }

  public void setTopicalObject(final String topicalObject) {
    this.topicalObject = topicalObject;
  }

  public List<MessageActionResult> getMessageActionResults() {
    return _messageActionResults;
  }

  public void setMessageActionResults(List<MessageActionResult> messageActionResults) {
    this._messageActionResults = messageActionResults;
  }

}
