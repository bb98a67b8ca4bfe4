/*
 * Posts one message per call to a fixed HTTP receiver and maps the outcome to a MessageResult.
 * postMessage builds the request headers, opens a connection with the library's own authorization
 * and cookie handling removed, writes either the bare message document or the full back-end
 * envelope to the request stream, and then classifies the response status. IO problems become
 * ADAPTER_REJECTED_MESSAGE results, while any other exception leaves the status at 0, which falls
 * through to CUSTOM_ERROR.
 */
package de.seldadex.xmlpipe.adapter.http;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.NVPair;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpSender {

    private final String    _host;
    private final int       _port;
    private final String    _path;
    private final String    _username;
    private final String    _password;
    private final Log       _log;
    private final boolean   _stripBackEndEnvelope;

    public HttpSender(String host, int port, String path, String username, String password, boolean stripBackEndEnvelope, String adapterId) {
        _log = LogFactory.getFactory().getInstance(adapterId+".HttpSender");
        _host = host;
        _port = port;
        _path = path;
        _username = username;
        _password = password;
        _stripBackEndEnvelope = stripBackEndEnvelope;
        _log.info("Incoming messages will be send via http to:");
        _log.info(" http://"+host+":"+port+path);
        if (_stripBackEndEnvelope) _log.info("The BackEndEnvelope will be stripped away.");
        else _log.info("The BackEndEnvelope will be sent to the ERP.");
    }

    public MessageResult postMessage(BackEndMessage message) {
        _log.info("Trying to post message " + message.getTransferIDText());
        // 0 is kept when an unexpected exception skips the request; it matches none of the status
        // ranges below and ends in CUSTOM_ERROR.
        int     postRes         = 0;
        String  responseMessage = null;
        MessageResult result = null;

        try {
            URL url = new URL("http", _host, _port, _path);
            _log.debug("Sending to http://" + _host + ":" + _port + _path);
            HTTPResponse rsp = null;
            NVPair[] fields = new NVPair[2];
            fields[0] = new NVPair("Content-Type", "text/xml");
            // Basic authorization is added only when both credentials are non-empty; e.g. 'user'
            // and 'pw' give 'Basic ' followed by the Base64 of 'user:pw'.
            if (_username != null && _password != null && _username.length() > 0 && _password.length() > 0) {
                String user = _username + ":" + _password;
                String encUser = Base64Encoder.encode(user);
                fields[1] = new NVPair("Authorization", "Basic " + encUser);
                _log.debug("Using authorization for posting message.");
            }
            HTTPConnection con = new HTTPConnection(url);
            // Removing these library modules stops the connection from handling authentication
            // challenges or cookies itself, so the header built above is the only credential sent;
            // a failing Class.forName lands in the generic Exception branch.
            con.removeModule(Class.forName("HTTPClient.AuthorizationModule"));
            con.removeModule(Class.forName("HTTPClient.CookieModule"));
            HttpOutputStream out = new HttpOutputStream();
            // Post receives the still-empty stream; the body is written into it afterwards, and
            // closing it completes the request before the status is read.
            rsp = con.Post(_path, out, fields);
            String hermaFlag = System.getProperty("callalor.httpadapter.21");
            // The document alone is sent when stripping is configured, or for messages where
            // isPapinetV1Rx0Message is true while the system property is unset; with the property
            // set, such messages keep their envelope unless stripping is on.
            if (_stripBackEndEnvelope || (message.isPapinetV1Rx0Message() && hermaFlag == null)) {
                // write the papinet message as payload
                message.writeMessageDocumentTo(out);
            } else {
                // write the backendenvelope
                message.writeBackEndMessageTo(out);
            }
            out.close();

            postRes = rsp.getStatusCode();
            responseMessage = rsp.getReasonLine();
            _log.debug("Response code:" + postRes);
            _log.debug("Response message:" + responseMessage);
        } catch (MalformedURLException mue) {
            result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription("The configured receiver URL is malformed. Could not post message.");
            _log.fatal("The configured receiver URL is malformed. Could not post message.");
            return result;
        } catch (IOException ioe) {
            result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription("An IO Error occured while posting message. " + ioe.getMessage());
            _log.fatal("An IO Error occured while posting message. " + ioe.getMessage());
            return result;
        } catch (Exception e) {
            _log.error("unexpected error", e);
        }
        // Ranges are checked in order: 400 to 410 and 500 upwards reject the message, 200 to 210
        // count as success, and anything else, such as 302, 411 or the initial 0, ends in
        // CUSTOM_ERROR.
        if (postRes >= 400 && postRes <= 410) {
            result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription("HttpServer rejected posting. Please check HttpAdapter configuration. ("
                            + postRes + " " + responseMessage + ")");
            _log.fatal("HttpServer rejected posting. Please check HttpAdapter configuration."
                            + "(" + postRes + " "+ responseMessage + ")");
            return result;
        }
        if (postRes >= 500) {
            result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription("An Error occured in the receiving server. ("
                                  + postRes + " " + responseMessage + ")");
            _log.fatal("An Error occured in the receiving server. ("
                       + postRes + " "+ responseMessage + ")");
            return result;
        }
        // For example, 204 No Content lands here and yields CUSTOM_OK.
        if (postRes >= 200 && postRes <= 210) {
            result = new MessageResult(MessageResult.CUSTOM_OK);
            result.appendToDescription("Message successfully send to Business Connector ("
                                  + postRes + " " + responseMessage + ")");
            _log.info("Message successfully posted."
                      + "(" + postRes + " " + responseMessage + ")");
            return result;
        }
        result = new MessageResult(MessageResult.CUSTOM_ERROR);
        result.appendToDescription("An Error occured in the receiving server.");
        _log.fatal("An Error occured in the receiving server.");
        return result;
    }

}
