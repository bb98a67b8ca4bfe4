/*
 * Form bean for the connector page, holding the list of Connector rows that ShowConnectors fills
 * and UpdateConnectors edits and saves. validate runs after the base checks and records error
 * messages rather than throwing. It requires at least one connector. For each connector it runs a
 * port check and a port/protocol check, and requires a non-empty, duplicate-free service list with
 * no REST beside GUI. Ports across all connectors must be distinct after trimming. getConnector
 * grows the list the same way Connector.getService does.
 */
package de.seldadex.xmlpipe.admintool.jetty;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ConnectorsForm extends XmlPipeForm {
  

  private List<Connector> _connectors = new ArrayList<>();
  
  private static final long serialVersionUID = 1547437117964093071L;
  
  public List<Connector> getConnectors() {
    return _connectors;
  }
  
  public void setConnectors( List<Connector> connectors ) {
    _connectors = connectors;
  }

  /**
   * Pads with new Connector objects up to index, so an indexed property bound before the row
   * exists still finds an object. Index 2 on an empty list yields three connectors.
   */
  public Connector getConnector(int index){
    if (_connectors == null ){
      _connectors = new ArrayList<>();
    }
    if( _connectors.size() < (index+1)) {
      for (int i = _connectors.size(); i < (index+1); i++) {
        _connectors.add(new Connector());
      }
    }
    return _connectors.get(index);
  }


  @Override
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);
    
    if (isRequestOk()) {
      List<Connector> connectors = getConnectors();

      if ( connectors.size()==0) {
        addError(getMessage(_messages_for_jsp_pmr, "jetty.at.least.one.connector.must.be.defined"));
      }
      List<String> ports = new ArrayList<String>(); 
      boolean hasGUI = false;
      boolean hasREST = false;

      for( Connector connector : connectors ) {
        checkPort("port", connector.getPort());
        // Trimmed so that "8080" and " 8080" count as the same port in the distinctness check
        // after the loop.
        ports.add(connector.getPort().trim());
        checkPortAndProtocol("port", connector.getPort(), connector.getProtocol());

        List<Service> services = connector.getServices();
        // Order-keeping copy without repeats, decided by Service.equals; if its size differs from
        // the original list's size, the list had duplicates.
        List<Service> serviceSet = new ArrayList<>(services.size());
        for (Service service : services) {
          if (!serviceSet.contains(service)) { serviceSet.add(service); }
        }

        if(services.stream().anyMatch(e -> e.getName().equals(UpdateConnectors.SERVICE_REST)) &&
                services.stream().anyMatch(e -> e.getName().equals(UpdateConnectors.SERVICE_GUI))){
          addError(getMessage(_messages_for_jsp_pmr, "jetty.service.rest.cannot.be.defined.with.gui"));
        }

        if ( services.size() == 0) {
          addError(getMessage(_messages_for_jsp_pmr, "jetty.at.least.one.service.must.be.defined"));
        }
        
        if( serviceSet.size() != services.size() ) {
          addError(getMessage(_messages_for_jsp_pmr, "jetty.duplicate.services.are.not.allowed"));
         }

        // The loop stops at the first GUI or REST entry, so at most one of them is counted per
        // connector. The flags carry across connectors, so a second connector offering GUI raises
        // the once-only error.
        for (Service service : serviceSet) {
          if (UpdateConnectors.SERVICE_GUI.equals(service.getName())) {
            if (hasGUI) {
              addError(getMessage(_messages_for_jsp_pmr, "jetty.service.gui.can.be.defined.only.once"));
            }
            hasGUI = true;
            break;
          } else if (UpdateConnectors.SERVICE_REST.equals(service.getName())) {
            if (hasREST) {
              addError(getMessage(_messages_for_jsp_pmr, "jetty.service.rest.can.be.defined.only.once"));
            }
            hasREST = true;
            break;
          }
        }
      }
      
      if(new HashSet<String>(ports).size() != ports.size()) {
        addError(getMessage(_messages_for_jsp_pmr, "jetty.each.port.can.be.defined.only.once"));
      }
    }
    
    return getErrors();
  }
  
  
  /**
   * Reports HTTPS on port 80 or 8080, and HTTP on port 443 or 8443. && binds tighter than ||, so
   * each port test is paired with the protocol test. The protocol comparison ignores case, so
   * "HTTPS" from the form matches "https".
   */
  private boolean checkPortAndProtocol( String label, String port, String protocol ) {
    if( 
        ( "80".equalsIgnoreCase( port ) && "https".equalsIgnoreCase( protocol )) || 
        ( "8080".equalsIgnoreCase( port ) ) &&
          "https".equalsIgnoreCase( protocol )
      ) {
        addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.port.https", port));
        return false;
    } else if( 
        ( "443".equalsIgnoreCase( port ) || "8443".equalsIgnoreCase( port ) ) && 
          "http".equalsIgnoreCase( protocol ) 
        ) {
      addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.port.http", port));
      return false;
    }
    return true;
    
  }
}
