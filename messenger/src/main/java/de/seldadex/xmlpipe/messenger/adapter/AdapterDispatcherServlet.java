/*
 * HTTP servlet that passes each GET and POST request, unchanged, to the AdapterServlet given to
 * its constructor; other HTTP methods keep HttpServlet's default handling.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public class AdapterDispatcherServlet extends HttpServlet {

	private static final long serialVersionUID = 8806390254885738913L;

    /**
     * Never checked for null, so a null argument shows up only as a NullPointerException on the
     * first request.
     */
    private final AdapterServlet adapterServlet;

    public AdapterDispatcherServlet(AdapterServlet adapterServlet) {
        this.adapterServlet = adapterServlet;
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
            adapterServlet.doGet(request, response);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
            adapterServlet.doPost(request, response);
    }
}
