/*
 * Prepares the message monitor's search page. execute publishes the selectable local partners,
 * remote partners, message types, schema versions and schema sets as _context attributes. It then
 * presets the NavigationForm so that every direction and status checkbox is ticked, the from date
 * is yesterday and the page size comes from the configuration, and forwards to "all". The schemata
 * config, profiles and messenger config must be injected through the setters before execute runs,
 * because the populate methods read them directly.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.common.StringComperator;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NavigationAction extends XPStrutsAction {
    
    private static final String ATTR_SCHEMA_VERSIONS = "SchemaVersions";
    private static final String ATTR_SCHEMA_SETS = "SchemaSets";
	private static final String ATTR_MESSAGE_TYPES = "MessageTypes";
    private static final String ATTR_LOCAL_PARTNER_IDS = "LocalPartners";
    private static final String ATTR_REMOTE_PARTNER_IDS = "RemotePartners";
    
    private ISchemataConfig _schemataConfig;
    private IProfiles       _profiles;
    private IMessengerConfig _messengerConfig;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // _context and _config, used below, are inherited from XPStrutsAction; the superclass runs
        // before anything here.
        super.execute(actionMapping, actionForm, request, response);
        populateLocalPartnersList();
        populateRemotePartnersList();
        populateMessageTypeAndSchmeaVersionLists();
        populateSchemaSetList();
        
        NavigationForm form = (NavigationForm)actionForm;
        // set all checkboxes that may not be initialized
        form.setShowOutOk(true);
        form.setShowOutError(true);
        form.setShowOutUnknown(true);
        form.setShowInOk(true);
        form.setShowInError(true);
        form.setShowInUnknown(true);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -1);
        // Yesterday's date in yyyy-MM-dd; no to date is preset.
        form.setFromDate(Util.printDate(now.getTime(),"yyyy-MM-dd"));
        try{
        	// The page size reaches the form as a string; a JAXBException while reading the
        	// configured lines per page falls back to 5.
        	form.setMessagesPerPage(""+_config.getLinesPerPage());
        }catch(JAXBException je){
        	form.setMessagesPerPage("5");
        }
        
    	return actionMapping.findForward("all");
    }
    
    
    private void populateLocalPartnersList(){
    	// sorted by display name , case insensitive
    	TreeMap<String, String> sortedPartners = new TreeMap<String, String>(new StringComperator(true));
    	ICppPartner[] allLocalPartners = _profiles.getAllLocalProfiles();
    	for(int i=0; i< allLocalPartners.length; i++){
    		// Keys are display names, so partners whose names compare equal under this comparator
    		// collapse into one entry, and the later partner's local id wins.
    		sortedPartners.put(allLocalPartners[i].getDisplayName(), allLocalPartners[i].getLocalId());
    	}
    	PartnersBean partners = new PartnersBean(sortedPartners);
    	_context.setAttribute(ATTR_LOCAL_PARTNER_IDS, partners);
    }

    private void populateRemotePartnersList(){
    	// sorted by display name , case insensitive
    	TreeMap<String, String> sortedPartners = new TreeMap<String, String>(new StringComperator(true));
    	ICppPartner[] allRemotePartners = null;
    	// In loopback mode the full getAllProfiles array is offered instead of only the remote
    	// profiles.
    	if(_messengerConfig.isLoopback()){
    		allRemotePartners = _profiles.getAllProfiles();
    	}else{
    		allRemotePartners = _profiles.getAllRemoteProfiles();
    	}
    	for(int i=0; i< allRemotePartners.length; i++){
    		sortedPartners.put(allRemotePartners[i].getDisplayName(), allRemotePartners[i].getLocalId());
    	}
    	PartnersBean partners = new PartnersBean(sortedPartners);
    	_context.setAttribute(ATTR_REMOTE_PARTNER_IDS, partners);
    }
         
    private void populateMessageTypeAndSchmeaVersionLists() {
    	// Both lists are gathered across all schema sets; the contains checks keep each message
    	// type and version once, in first-seen order until the sort.
    	ArrayList<String> messageTypes = new ArrayList<String>();
    	ArrayList<String> schemaVersions = new ArrayList<String>();
		try {
			List<String> setNames = _schemataConfig.getSchemaSetNames();
			for (int i=0; i<setNames.size(); i++) {
				String setName = setNames.get(i);
				SchemaSet schemaSet = _schemataConfig.findSchemaSet(setName);
	    		List<SchemaSet.Schema> schemata = schemaSet.getSchema();
	    		for (int j=0; j<schemata.size(); j++) {
	    			SchemaSet.Schema schema = schemata.get(j);
	    			String msgType = schema.getMessageType();
	    			if (!messageTypes.contains(msgType)) {
	    				messageTypes.add(msgType);
	    			}
	    			String schemaVersion = schema.getMessageVersion();
	    			if (!schemaVersions.contains(schemaVersion)) {
	    				schemaVersions.add(schemaVersion);
	    			}
	    		}
			}
			Collections.sort(messageTypes, new StringComperator(true));
            Collections.sort(schemaVersions, new StringComperator(true));
		} finally {
			 _context.setAttribute(ATTR_MESSAGE_TYPES, messageTypes);
	         _context.setAttribute(ATTR_SCHEMA_VERSIONS, schemaVersions);
		}
    }
    
        
    private void populateSchemaSetList() {
        ArrayList<String> schemataSets = new ArrayList<String>();
        try {
			List<String> setNames = _schemataConfig.getSchemaSetNames();
			for (int i=0; i<setNames.size(); i++) {
				String setName = setNames.get(i);
				schemataSets.add(setName);
			}
			Collections.sort(schemataSets, new StringComperator(true));
		} finally {
			 // As with the type lists, the attribute is set in finally, so a failure still leaves
			 // a possibly partial list for the page.
			 _context.setAttribute(ATTR_SCHEMA_SETS, schemataSets);
		}
    }


	public void setSchemataConfig(ISchemataConfig schemataConfig) {
		_schemataConfig = schemataConfig;
	}


	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}


	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
		
	}
}
