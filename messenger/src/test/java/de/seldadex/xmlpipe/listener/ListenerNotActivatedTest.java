/*
 * Checks that each of the SOAP, AS2, AS3 and plain HTTP listeners refuses a posted message with
 * status 500 and a "not accepting messages" body while the messenger is not activated. It reads
 * the server bean's Jetty servers by reflection, finds the servlet context that maps each service,
 * and posts a minimal XML body over real HTTP.
 */
package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import de.seldadex.xmlpipe.server.TestMessenger;

class ListenerNotActivatedTest
{
    @Test
    void everyHttpListenerRefusesMessagesWhileNotActivated() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // the Jetty servers the messenger started (the listener context is its own setting)
        java.lang.reflect.Field servers = de.seldadex.xmlpipe.server.Server.class.getDeclaredField("_servers");
        servers.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.List<Server> jetty = (java.util.List<Server>) servers.get(messenger.getContext().getBean("server", de.seldadex.xmlpipe.server.Server.class));
        HttpClient http = HttpClient.newHttpClient();
        for (Class<? extends IMessageReceiver> type : java.util.List.of(SoapListener.class, AS2Listener.class, AS3Listener.class, PlainListener.class))
        {
            String service = messenger.getContext().getBean(type).getServiceName();
            // Searches the servlet context handlers of every server; orElseThrow fails the test if
            // no handler maps "/"+service.
            ServletContextHandler listeners = jetty.stream().flatMap(server -> server.getDescendants(ServletContextHandler.class).stream())
                    .filter(handler -> handler.getServletHandler().getServletMapping("/" + service) != null).findFirst().orElseThrow();
            // The URL uses the handler's own context path, so the test does not depend on the
            // configured listener context.
            URI uri = URI.create("http://127.0.0.1:" + TestMessenger.LISTENER_PORT + listeners.getContextPath() + "/" + service);
            HttpResponse<String> response = http.send(HttpRequest.newBuilder(uri).header("Content-Type", "text/xml")
                    .POST(HttpRequest.BodyPublishers.ofString("<a/>")).build(), HttpResponse.BodyHandlers.ofString());
            // The service name is the assertion message, so a failure shows which listener
            // answered differently.
            assertEquals(500, response.statusCode(), service);
            assertTrue(response.body().contains("not accepting messages"), service + ": " + response.body());
        }
    }
}
