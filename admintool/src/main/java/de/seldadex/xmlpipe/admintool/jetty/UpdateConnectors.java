/*
 * Struts action behind the connector page's buttons and its save. Each request does at most one
 * thing, chosen in this order: append a blank connector, delete a connector, add a blank service
 * to a connector, or delete one service. Otherwise, if the request passed its checks, it converts
 * every form Connector into ServerSettings, replaces the config bean's connectors and saves.
 * Button indices come from request parameter names via determineIndex. Edits forward back to "all"
 * so the page redraws; only a successful save forwards to "success".
 */
package de.seldadex.xmlpipe.admintool.jetty;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.config.server.ClientAuthType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateConnectors extends XmlPipeAction {
  
  private static final String REQ_PARAM_ADD_CONNECTOR = "addConnector.x";
  private static final String REQ_PARAM_DEL_CONNECTOR_PREFIX = "deleteConnector.";
  private static final String REQ_PARAM_ADD_SERVICE_PREFIX = "addService.";
  private static final String REQ_PARAM_DEL_SERVICE_PREFIX = "deleteService.";

  protected static final String SERVICE_GUI = "GUI";
  protected static final String SERVICE_REST = "REST";
  protected static final String SERVICE_LISTERNERS = "LISTERNERS";
  protected static final String SERVICE_ADAPTER_SERVICE = "ADAPTER_SERVICE";

  private static final String PASSWORD = "changeit";
  private static final String KEYTORE_PATH = "$XP_CONFIG_FOLDER/keystore-ssl";

  /**
   * Defaults copied into each new Connector: thread counts, a low-resource limit, and two times in
   * milliseconds.
   */
  protected static final String ADDRESS = "*";
  protected static final int MIN_THREADS = 20;
  protected static final int MAX_THREADS = 200;
  protected static final int LOW_RESOURCES = 50;
  protected static final int  LOW_RESOURCE_PERSIST_TIME = 20000;
  protected static final int  MAX_IDLE_TIME = 30000;

  IServerConfigBean _serverConfigBean;

	public void setServerConfigBean( IServerConfigBean serverConfigBean ) {
		_serverConfigBean = serverConfigBean;
	}

  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
      HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    
  	super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
 
    ConnectorsForm form = (ConnectorsForm)actionForm;
  
    try {

      // Button names carry their indices as dot-separated parts. A parameter such as
      // deleteService.2.0.x gives connector index 2 from part 1 and service index 0 from part 2.
      // Each call returns -1 when no such parameter is present.
      int deleteConnectorIndex = determineIndex( REQ_PARAM_DEL_CONNECTOR_PREFIX, 1 );
      int addServiceIndex = determineIndex( REQ_PARAM_ADD_SERVICE_PREFIX, 1 );
      int deleteServiceConnectorIndex = determineIndex( REQ_PARAM_DEL_SERVICE_PREFIX, 1 );
      int deleteServiceServiceIndex = determineIndex( REQ_PARAM_DEL_SERVICE_PREFIX, 2 );


      // Read before anything is saved, so the key password comes from the settings as currently
      // stored.
      String sslKeyPassword = getSslKeyPassword();
      
      if ( httpServletRequest.getParameter(REQ_PARAM_ADD_CONNECTOR) != null) {
        form.getConnectors().add(new Connector());
      } else
        if ( deleteConnectorIndex > -1 ) {
          // The index is 0-based, as in the form; an out-of-range value throws and is caught below
          // as an error.
          form.getConnectors().remove( deleteConnectorIndex );
        } else
          if ( addServiceIndex > -1 ) {
            form.getConnector(addServiceIndex).addService(new Service());
          } else
            if ( deleteServiceConnectorIndex > -1 && deleteServiceServiceIndex > -1 ) {
              form.getConnector(deleteServiceConnectorIndex).getServices().remove( deleteServiceServiceIndex);
            } else if( isRequestOk() ) {
              
              List<Connector> connectors = form.getConnectors();
              List<ServerSettings> serverSettings = new ArrayList<ServerSettings>( connectors.size() );
              
              for (Connector connector : connectors) {
                ServerSettings settings = new ServerSettings();

                // Connector does not override equals, so indexOf finds this exact object and ids
                // run "1", "2", "3" in list order.
                settings.setId("" + (connectors.indexOf( connector ) + 1));
                settings.setAddress( connector.getAddress() );
                // The port text must parse as an int here; a NumberFormatException lands in the
                // catch, and the page is shown again with the error.
                settings.setPort(Integer.parseInt( connector.getPort() ) );
                settings.setMinThreads(connector.getMinThreads());
                settings.setMaxThreads(connector.getMaxThreads());
                settings.setLowResources(connector.getLowResources());
                settings.setLowResourcePersistTimeMs(connector.getLowResourcePersistTimeMs());
                settings.setMaxIdleTimeMs(connector.getMaxIdleTimeMs());

                for( Service service : connector.getServices() ) {
                  settings.addService(service.getName().trim() );
                }

                // Only HTTPS connectors get SSL, client-certificate and keystore settings. The
                // keystore and trust passwords are fixed values, while the key password reuses the
                // stored one.
                if( ShowConnectors.PROTOCOL_HTTPS.equals(connector.getProtocol()) ) {
                  settings.setSsl( true );
                  settings.setNeedClientCert( ClientAuthType.NEED.value().equals(connector.getClientAuthentication()) );
                  settings.setWantClientCert( ClientAuthType.WANT.value().equals(connector.getClientAuthentication()) );
                  settings.setSslKeystore( "$XP_CONFIG_FOLDER/keystore-ssl" );
                  settings.setTrustKeystore( "$XP_CONFIG_FOLDER/keystore-ssl" );
                  settings.setTrustPassword( "changeit" );
                  settings.setSslPassword( "changeit" );
                  settings.setSslKeyPassword( sslKeyPassword );
                  
                }

                serverSettings.add( settings );
              }

              _serverConfigBean.setConnectors(serverSettings);
              _serverConfigBean.save();
              
              setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
              return actionMapping.findForward( "success" );
            }
    } catch ( Exception e ) {
      addError( e );
    }
    return actionMapping.findForward( "all" );
  }
  
  /**
   * Returns the key password of the first SSL connector met in the stored map's iteration order.
   * If the map is null or holds no SSL connector, it returns the PASSWORD default.
   */
  private String getSslKeyPassword() {
    Map<String, ServerSettings> connectors = _serverConfigBean.getConnectors();
    if (connectors != null) {
      Iterator<Entry<String, ServerSettings>> it = connectors.entrySet().iterator();
      while( it.hasNext() ) {
        Entry<String, ServerSettings> entry = it.next();
        ServerSettings connector = entry.getValue();
        if( connector.isSsl() ) {
          return connector.getSslKeyPassword();
        }
      }
    }
    return PASSWORD;
  }
  /**
   * Scans the parameter names of the inherited _httpServletRequest for the first one starting with
   * reqParam, and parses its splitIndex-th dot-separated part. A non-numeric part leaves the
   * result at -1, because the loop breaks after the first match either way. A name with too few
   * parts makes the array access throw, and that exception is not caught here.
   */
  private int determineIndex( String reqParam, int splitIndex ) {
    int index = -1;
    
    Enumeration<?> params = _httpServletRequest.getParameterNames();
    while( params.hasMoreElements() ) {
      String param = (String)params.nextElement();

      if( ! param.startsWith( reqParam ) ) {
        continue;
      } else {
        try {
          index = Integer.parseInt( param.split("\\.")[splitIndex] );
        } catch( NumberFormatException e ) {
          // do nothing!
        }
        break;
      }
    }
    return index;
   }
}
