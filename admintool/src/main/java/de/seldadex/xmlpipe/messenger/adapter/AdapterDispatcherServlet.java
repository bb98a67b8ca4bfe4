/*
 * Servlet that passes GET and POST requests unchanged to the injected adapter servlet, so the
 * request handling lives in that object and this class only provides the container entry point.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HttpServletBean;

public class AdapterDispatcherServlet extends HttpServletBean
{
    private static final long serialVersionUID = 8806390254885738913L;

    /**
     * Set once in the constructor; every request handled by this servlet goes to the same
     * instance.
     */
    private final IAdapterServlet adapterServlet;

    public AdapterDispatcherServlet(final IAdapterServlet adapterServlet)
    {
        super();
        this.adapterServlet = adapterServlet;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
        throws ServletException, IOException
    {
        adapterServlet.doGet(req, resp);
    }

    @Override
    protected void doPost(final HttpServletRequest req, final HttpServletResponse resp)
        throws ServletException, IOException
    {
        adapterServlet.doPost(req, resp);
    }
}
