/*
 * Struts action that loads the stored connector settings from the injected config bean, copies
 * each one into a Connector bean on the form, then forwards to "all". Any exception while reading
 * is recorded through addError instead of propagating. The forward still happens, and the form
 * keeps whatever list it had before.
 */
package de.seldadex.xmlpipe.admintool.jetty;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.config.server.ClientAuthType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowConnectors extends XmlPipeAction {
 
  /**
   * UpdateConnectors tests case-sensitive equality with PROTOCOL_HTTPS, so a connector shown as
   * HTTPS here is saved back as SSL.
   */
  protected static final String PROTOCOL_HTTP = "HTTP";
  protected static final String PROTOCOL_HTTPS = "HTTPS";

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
      List<Connector> connectorBeans = new ArrayList<Connector>();
      
      // The keys are used only to look up values, so the form's order follows the map's own
      // iteration order.
      Map<String, ServerSettings> connectors = _serverConfigBean.getConnectors();
      Iterator<String> it = connectors.keySet().iterator();
      while (it.hasNext()) {
        Connector connectorBean = new Connector();
        String key = it.next();
        ServerSettings serverSetting = connectors.get(key);
        
        // Concatenation turns the numeric port into the text that Connector stores.
        connectorBean.setPort(""+serverSetting.getPort());
        connectorBean.setProtocol( serverSetting.isSsl() ? PROTOCOL_HTTPS : PROTOCOL_HTTP);
        // NEED wins over WANT when both flags are set; if neither is set, the mode is NONE.
        connectorBean.setClientAuthentication( serverSetting.isNeedClientCert() ? ClientAuthType.NEED.value()
            : serverSetting.isWantClientCert() ? ClientAuthType.WANT.value() : ClientAuthType.NONE.value());
        
        // addService appends to the empty list each new Connector starts with.
        for (String serviceName : serverSetting.getServices()) {
          connectorBean.addService(new Service(serviceName));
        }

       connectorBean.setAddress(serverSetting.getAddress());
       connectorBean.setMinThreads(serverSetting.getMinThreads());
       connectorBean.setMaxThreads(serverSetting.getMaxThreads());
       connectorBean.setLowResources(serverSetting.getLowResources());
       connectorBean.setLowResourcePersistTimeMs(serverSetting.getLowResourcesPersistTimeMs());
       connectorBean.setMaxIdleTimeMs(serverSetting.getMaxIdleTimeMs());
        
        connectorBeans.add(connectorBean);
      }

      form.setConnectors(connectorBeans);
      
    } catch ( Exception e ) {
      addError( e );
    }
    return actionMapping.findForward( "all" );
  }
}
