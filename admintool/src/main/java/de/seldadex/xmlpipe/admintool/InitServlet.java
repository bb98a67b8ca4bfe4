/*
 * Fills the servlet context once at startup with the option lists that pages use for drop-downs.
 * Log levels, country codes, communication protocols, connector protocols, client-authentication
 * modes and connector services are built as lists of LabelValueBean, and the SystemEvent values
 * are added as an array. Each is stored under one of the APP_ATTR_ keys, so pages read them from
 * application scope by those names. The communication protocols come from a resource bundle and
 * are sorted by label; the other lists keep the order in which they are built.
 */
package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.SystemEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Initialization class which sets all necessary constant values application-wide.<br>
 * It sets values for static drop-down lists.<br>
 * 
 *
 */
public class InitServlet extends HttpServlet
{
	private static final long serialVersionUID = -549228033220317850L;
	public static final String APP_ATTR_LOG_LEVELS = "log.levels";
	public static final String APP_ATTR_PARTYID_TYPES = "partyid.types";
	public static final String APP_ATTR_COMMUNICATION_PROTOCOLS = "communication.protocols";
	public static final String APP_ATTR_JETTY_PROTOCOLS = "jetty.connector.protocols";
	public static final String APP_ATTR_JETTY_CLIENT_AUTH = "jetty.connector.client.authentication";
	public static final String APP_ATTR_JETTY_SERVICES = "jetty.connector.services";
	public static final String APP_ATTR_COUNTRYCODES = "countrycodes";
	public static final String APP_ATTR_SYSTEM_EVENTS = "system.events";
	public static final String APP_ATTR_HOTFOLDER_CONFIG = "hotfolder_config";

	/**
	 * Initialize the servlet and put the drop-down values into the servlet context.<br>
	 * @param servletConfig
	 * @throws ServletException
	 */
	@Override
	public void init(ServletConfig servletConfig) throws ServletException
	{
		// Must come first: getServletContext reads the config that super.init stores, and every
		// init method below depends on it.
		super.init(servletConfig);

		// The calls do not depend on each other, but a failure in one, such as a missing resource
		// bundle, ends init with an exception before the later attributes are set.
		this.initLogLevels();
		this.initCountryCodes();
		this.initCommunicationProtocols();
		this.initJettyConectorProtocols();
		this.initJettyConectorClientAuth();
		this.initJettyConectorServices();
		this.initSystemEvents();
	}

	private void initSystemEvents()
	{
		// Stores the enum array itself rather than LabelValueBean entries, so pages get
		// SystemEvent constants in declaration order.
		getServletContext().setAttribute(APP_ATTR_SYSTEM_EVENTS, SystemEvent.values());
	}

	/**
	 * The predefined log levels for drop-down in configure log-messages page.<br>
	 */
	private void initLogLevels()
	{
		ArrayList<LabelValueBean> logLevels = new ArrayList<LabelValueBean>(6);
		// Label and value are the same string, and the list keeps the order from OFF to TRACE.
		logLevels.add(new LabelValueBean("OFF", "OFF"));
		logLevels.add(new LabelValueBean("FATAL", "FATAL"));
		logLevels.add(new LabelValueBean("ERROR", "ERROR"));
		logLevels.add(new LabelValueBean("WARN", "WARN"));
		logLevels.add(new LabelValueBean("INFO", "INFO"));
		logLevels.add(new LabelValueBean("DEBUG", "DEBUG"));
		logLevels.add(new LabelValueBean("TRACE", "TRACE"));
		getServletContext().setAttribute(APP_ATTR_LOG_LEVELS, logLevels);
	}
	
	/**
	 * The predefined communication protocols for drop-down in configure connectors pages.<br>
	 */
	private void initJettyConectorProtocols()
	{
		ArrayList<LabelValueBean> connectorsProtocols = new ArrayList<LabelValueBean>(2);
  	connectorsProtocols.add(new LabelValueBean("HTTP","HTTP"));
  	connectorsProtocols.add(new LabelValueBean("HTTPS","HTTPS"));
		getServletContext().setAttribute(APP_ATTR_JETTY_PROTOCOLS, connectorsProtocols);
	}
	
	/**
	 * List of needed client authentication requirement for drop-down in configure connectors pages.<br>
	 */
	private void initJettyConectorClientAuth()
	{
		ArrayList<LabelValueBean> connectorsProtocols = new ArrayList<LabelValueBean>(3);
  	// The label is upper case but the value is lower case, e.g. the entry labelled NEED carries
  	// the value need.
  	connectorsProtocols.add(new LabelValueBean("NONE","none"));
  	connectorsProtocols.add(new LabelValueBean("WANT","want"));
  	connectorsProtocols.add(new LabelValueBean("NEED","need"));
		getServletContext().setAttribute(APP_ATTR_JETTY_CLIENT_AUTH, connectorsProtocols);
	}
	/**
	 * List of possible services for drop-down in configure connectors pages.<br>
	 */
	private void initJettyConectorServices()
	{
		ArrayList<LabelValueBean> connectorsProtocols = new ArrayList<LabelValueBean>(3);
		connectorsProtocols.add(new LabelValueBean("LISTENERS","LISTENERS"));
		connectorsProtocols.add(new LabelValueBean("ADAPTER_SERVICE","ADAPTER_SERVICE"));
		connectorsProtocols.add(new LabelValueBean("GUI","GUI"));
		connectorsProtocols.add(new LabelValueBean("REST","REST"));
		getServletContext().setAttribute(APP_ATTR_JETTY_SERVICES, connectorsProtocols);
	}
	

	/**
	 * Initialize the country code list drop down.<br>
	 *
	 */
	private void initCountryCodes()
	{
		List<LabelValueBean> countryCodes = new ArrayList<LabelValueBean>();
		// Column 0 of each ISO_COUNTRIES row becomes the label and column 1 the value; the list
		// keeps the array's order and is not sorted.
		for (int i = 0; i < Constants.ISO_COUNTRIES.length; i++)
		{
			countryCodes.add(new LabelValueBean(Constants.ISO_COUNTRIES[i][0], Constants.ISO_COUNTRIES[i][1]));
		}
		getServletContext().setAttribute(APP_ATTR_COUNTRYCODES, countryCodes);
	}
	/**
	 * Initialize the communication protocol drop down.<br>
	 *
	 */
	private void initCommunicationProtocols()
	{
		ArrayList<LabelValueBean> commProtocols = new ArrayList<LabelValueBean>();
		final String COMMUNICATION_PROTOCOLS = "communicationProtocols";
		// Loaded from the classpath for the default locale; a missing bundle or key throws
		// MissingResourceException out of init.
		ResourceBundle _resources = ResourceBundle.getBundle(COMMUNICATION_PROTOCOLS);
		String protocols = _resources.getString("communication.protocols");
		// Splits semicolon-separated protocol names. For "x;y", label and value come from
		// communication.protocol.x.label and communication.protocol.x.value, and then from the
		// same keys for y. Empty tokens from doubled semicolons are skipped.
		StringTokenizer st = new StringTokenizer(protocols,";");
		while(st.hasMoreTokens()) {
			String protocol = st.nextToken();
			String label = _resources.getString("communication.protocol."+protocol+".label");
			String value = _resources.getString("communication.protocol."+protocol+".value");
			commProtocols.add(new LabelValueBean(label, value));
		}
		// sort by label name alphabetically
		Collections.sort(commProtocols,
				new Comparator<LabelValueBean>() {
					@Override
					public int compare(LabelValueBean first, LabelValueBean second) {
						// Case-insensitive, so "beta" sorts before "Gamma". Collections.sort is
						// stable, so labels that differ only in case keep bundle order.
						return first.getLabel().compareToIgnoreCase(second.getLabel());
					}
				}
		);
		getServletContext().setAttribute(APP_ATTR_COMMUNICATION_PROTOCOLS, commProtocols);
	}

}
