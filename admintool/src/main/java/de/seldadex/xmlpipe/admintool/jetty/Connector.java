/*
 * Holds one connector row of the admin form: address, thread and timeout limits, protocol, port,
 * client-certificate mode and its list of services. Defaults come from the constants in
 * UpdateConnectors. ShowConnectors fills an instance from stored settings, and UpdateConnectors
 * turns it back into settings. The index getter grows the service list on demand, so a bound index
 * never falls outside it.
 */
package de.seldadex.xmlpipe.admintool.jetty;

import de.seldadex.xmlpipe.config.server.ClientAuthType;

import java.util.ArrayList;
import java.util.List;

public class Connector {
  

  private String _address = UpdateConnectors.ADDRESS;
  private int _minThreads = UpdateConnectors.MIN_THREADS;
  private int _maxThreads = UpdateConnectors.MAX_THREADS;
  private int _lowResources = UpdateConnectors.LOW_RESOURCES;
  private int _lowResourcePersistTimeMs = UpdateConnectors.LOW_RESOURCE_PERSIST_TIME;
  private int _maxIdleTimeMs = UpdateConnectors.MAX_IDLE_TIME;
  private String _protocol = "HTTP";
  /**
   * Kept as text so that raw form input survives until validation; UpdateConnectors parses it with
   * Integer.parseInt only when saving.
   */
  private String _port = "";
  private String _clientAuthentication = ClientAuthType.NONE.value();
  private List<Service> _services = new ArrayList<Service>();
  
  public Connector() { }
  
  public String getClientAuthentication() {
    return _clientAuthentication;
  }
  
  public void setClientAuthentication(String clientAuthentication) {
    this._clientAuthentication = clientAuthentication;
  }

  public String getPort() {
    return _port;
  }
  public void setPort(String port) {
    this._port = port;
  }
  
  public String getProtocol() {
    return _protocol;
  }
  public void setProtocol(String protocol) {
    this._protocol = protocol;
  }
  
  public List<Service> getServices() {
    return _services;
  }
  
  public void setServices( List<Service> services ) {
    _services = services;
  }
  
  public String getAddress() {
  	return _address ;
  }
  
  public void setAddress(String address) {
  	_address = address;
  }
  
  public int getMinThreads() {
  	return _minThreads;
  }
  
 public void setMinThreads(int minThreads) {
   _minThreads = minThreads;
  }
 
 public int getMaxThreads() {
   return _maxThreads;
  }
 
 public void setMaxThreads(int maxThreads) {
  _maxThreads = maxThreads;
  }
 
 public int getLowResources() {
   return _lowResources;
  }
 
 public void setLowResources(int lowResources) {
  _lowResources = lowResources;
  }
 
 public int getLowResourcePersistTimeMs() {
   return _lowResourcePersistTimeMs;
  }
 
 public void setLowResourcePersistTimeMs(int lowResourcePersistTimeMs) {
  _lowResourcePersistTimeMs = lowResourcePersistTimeMs;
  }
 
public int getMaxIdleTimeMs() {
  return _maxIdleTimeMs;
 }

public void setMaxIdleTimeMs(int  maxIdleTimeMs) {
 _maxIdleTimeMs = maxIdleTimeMs;
 }

 /**
  * Recreates the list if setServices was given null, so adding never fails on a missing list.
  */
 public void addService(Service service){
   if (_services == null ){
     _services = new ArrayList<>();
   }
   _services.add(service);
 }


  /**
   * Pads the list with blank Service objects up to index, then returns that entry. With two
   * services, getService(4) appends three, giving five, and returns the last. A negative index is
   * not padded and goes straight to List.get.
   */
  public Service getService(int index){
    if (_services == null ){
      _services = new ArrayList<>();
    }
    if( _services.size() < (index+1)) {
      for (int i = _services.size(); i < (index+1); i++) {
        _services.add(new Service());
      }
    }
    return _services.get(index);
  }
}
