/*
 * Callback for LifeCycleAction notifications, with getName returning a name for the listener.
 */
package de.seldadex.xmlpipe.server;

public interface ILifeCycleListener {
  void perform(LifeCycleAction action);
  
  String getName();
}
