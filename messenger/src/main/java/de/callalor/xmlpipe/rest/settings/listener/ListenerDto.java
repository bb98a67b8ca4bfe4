/*
 * Holds the Messenger's list of listener connections; the no-argument constructor starts it empty.
 */
package de.callalor.xmlpipe.rest.settings.listener;

import java.util.ArrayList;
import java.util.List;

public class ListenerDto {

  private List<ListenerConnectionDto> connections = new ArrayList<>();

  public List<ListenerConnectionDto> getConnections() {
    return connections;
  }

  /**
   * Stores the given list itself without copying and accepts null, after which getConnections
   * returns null.
   */
  public ListenerDto setConnections(List<ListenerConnectionDto> connections) {
    this.connections = connections;
    return this;
  }

  public ListenerDto(List<ListenerConnectionDto> connections) {
    this.connections = connections;
  }

  public ListenerDto() {
    this.connections = new ArrayList<>();
  }
}
