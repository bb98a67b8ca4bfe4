/*
 * Struts action that fills the pool settings form from two sources. The helper-thread count comes
 * from the c3p0.properties resource found through the class loader, and minimum and maximum
 * connections and the timeout come from the messenger configuration. A missing properties file
 * adds an error but the configuration values are still loaded. Any other failure is added as an
 * error, and the request always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.database;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show the extended DB settings.
 */
public class ShowDBExtendedSettings extends XmlPipeAction {
	
	/**
	 * 	The c3p0.properties file name.
	 */
	public static final String C3P0_PROTERTIES_FILE_NAME = "c3p0.properties";
	/**
	 *  Property of the c3p0.properties file.
	 */
	public static final String PROTERTY_C3P0_HELPER_THREADS = "c3p0.numHelperThreads";
	
	/**
	 * Public fields, set through the setters; execute uses both without null checks.
	 */
	public IMessengerConfig _messengerConfig;
	public IClusterControl _clusterControl;
	
	public ShowDBExtendedSettings() {
		
	}
	
	public void setMessengerConfig(IMessengerConfig messengerConfig) {

		this._messengerConfig = messengerConfig;
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    	super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        DBExtendedSettingsForm form = (DBExtendedSettingsForm) actionForm;
        // read the c3p0 properties file:
		FileInputStream fis = null;
    	try {
    		final Properties ps = new Properties();
    		
    		// The resource is located on the class path, not through a fixed path.
    		final URL url = getClass().getClassLoader().getResource(ShowDBExtendedSettings.C3P0_PROTERTIES_FILE_NAME);
    		if ( url != null ) {
    			final URI uri = url.toURI();
                // new File(URI) accepts only "file" URIs, so a resource inside a jar throws
                // IllegalArgumentException here and ends in the catch block below.
                fis = new FileInputStream(new File(uri));
                ps.load(fis);
                
                // getProperty returns null when the key is absent, and that null goes to the form
                // as is.
                final String helperThreads = ps.getProperty(ShowDBExtendedSettings.PROTERTY_C3P0_HELPER_THREADS);
        		form.setHelperThreads(helperThreads);
                // The cluster flag is updated only when the properties file was found; otherwise
                // it keeps its previous value.
                form.setClusterEnabled(_clusterControl.isClusterEnabled());
    		}
    		else {
    			this.addError("c3p0.properties file not found. helper threads value could not be read.");
    		}
            
            // The integer settings are turned into strings because the form holds every field as
            // text for validation.
            form.setMinConnections(String.valueOf(_messengerConfig.getDatabaseMinConnections()));
            form.setMaxConnections(String.valueOf(_messengerConfig.getDatabaseMaxConnections()));
            form.setConnectionTimeout(String.valueOf(_messengerConfig.getDatabaseConnectionTimeout()));
    	}
    	catch (Exception e) {
        	addError(e);
        	return actionMapping.findForward("all");
    	}
		finally {
			// Exceptions thrown while closing are ignored, including the case where no stream was
			// ever opened.
			try {fis.close();}
			catch (Exception e) {}
		}

    	return actionMapping.findForward("all");
	}

	public void setClusterControl(IClusterControl clusterControl) {
        this._clusterControl = clusterControl;
    }

}
