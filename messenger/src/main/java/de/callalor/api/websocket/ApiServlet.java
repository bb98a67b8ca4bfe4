/*
 * Answers plain HTTP GET requests on the server's "/" mapping with a fixed text line and logs the
 * caller's address and requested path.
 */
package de.callalor.api.websocket;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiServlet extends HttpServlet {

    private static final Logger LOG = LogManager.getLogger("Messenger.ApiServlet");
    private static final long serialVersionUID = 4208723570064944598L;

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        LOG.info("GET REQUEST to WebSocket API from {} to {}", req.getRemoteAddr(), req.getPathInfo());
        resp.getWriter().write("CALLALOR X/P WebSocket API");

    }
}
