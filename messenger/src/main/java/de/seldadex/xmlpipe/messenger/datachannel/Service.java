package de.seldadex.xmlpipe.messenger.datachannel;

import de.seldadex.xmlpipe.adapter.AdapterInfo;

import java.util.ArrayList;

/**
 * A business document connected to all listeners
 */
public class Service {
  String _serviceId;
  ArrayList<AdapterInfo> _listeners;

  /**
   * construct Service
   * @param id
   */
  public Service(String id) {
    _listeners = new ArrayList<>();
    _serviceId = id;
  }

  /**
   * add adapter
   * @param adapter
   */
  public void addListener(AdapterInfo adapter) {

    // only one listener per adapter (alias different action!)
    synchronized (_listeners) {
      // Listeners are unique by adapter id. A new AdapterInfo with an existing id replaces the old
      // entry and moves to the end of the list.
      boolean found = false;
      AdapterInfo old = null;
      for (int i = 0; i < _listeners.size(); i++) {
        AdapterInfo listener = _listeners.get(i);
        if (listener.getId().equals(adapter.getId())) {
          // remove old entry
          old = listener;
        }
      }
      if (old != null) {
        _listeners.remove(old);
      }
      _listeners.add(adapter);
    }
  }

  /**
   * get adapters
   * @return
   */
  public AdapterInfo[] getListeners() {
    synchronized (_listeners) {
      // Returns a copy, so callers can iterate without holding the lock.
      return _listeners.toArray(new AdapterInfo[0]);
    }
  }

  /**
   * remove adapter
   * @param info
   */
  public void removeListener(AdapterInfo info) {
    synchronized (_listeners) {
      // Matches by equals(), while addListener matches by getId().
      _listeners.remove(info);
    }
  }
}
