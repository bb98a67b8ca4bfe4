/*
 * Declares servlet-style GET and POST handling with init and destroy hooks, plus shared constants
 * for reception state and adapter API versions.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface IAdapterServlet {

	String RECEPTION_DISABLED = "ReceptionDisabled";

	String ADAPTER_API_VERSION_UNKNOWN = "0.0.0";

	/**
	 * Versions are dotted three-part strings, and the new API begins one patch above this minimum.
	 */
	String SUPPORTED_MIN_ADAPTER_API_VERSION = "3.2.27";

	/**
	 * Adapter API version from which on the new adapter API applies.
	 */
	String NEW_ADAPTER_API_FROM_VERSION = "3.2.28";

	void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;

	void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException;

	void init();

	void destroy();
}
