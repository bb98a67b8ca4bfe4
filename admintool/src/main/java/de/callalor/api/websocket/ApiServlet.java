package de.callalor.api.websocket;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapped to "/" so plain HTTP GET requests get a fixed banner. WebSocket upgrades go to the
 * registered endpoints.
 */
public class ApiServlet extends HttpServlet {
    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ApiServlet");
    private static final long serialVersionUID = 4208723570064944598L;

    /**
     * This method is called if an HTTP GET request is recognized by the Web server.
     * It logs the requesting address and the requested URI and answers with a fixed text.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        LOG.info("GET REQUEST to WebSocket API from {} to {}", req.getRemoteAddr(), req.getRequestURI());
        // A fixed text only, so nothing from the request is echoed back.
        resp.getWriter().write("CALLALOR X/P WebSocket API");
    }
}
