/*
 * Receives HTTP requests from a back end through Jetty and relays them to one ISpecificAdapter.
 * handle serves only the adapter path. GET answers with a readiness text, and POST is dispatched
 * on the X-COMMAND header to packet, document, self-check, status, shutdown and partner, agreement
 * or certificate event handling. Every reply except the 501 cases goes through sendResponse, which
 * adds the adapter-ID and result-code headers whenever a result code other than -1 is given.
 * Optional adapter abilities are found by instanceof checks or casts on the same adapter object.
 * The only mutable state shared between requests is the document counter that names each temporary
 * work folder.
 */
package de.seldadex.xmlpipe.adapter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.DimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewHttpProcessHandler extends AbstractHandler
{
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String TEXT_PLAIN_CHARSET_UTF_8 = "text/plain; charset=\"UTF-8\"";
    private static final String OK = "OK";
    private static final String UTF_8 = "UTF-8";
    /**
     * Gives each received document its own work folder name (doc-0, doc-1, ...); it is read and
     * incremented only inside synchronized (this) in receiveDocument.
     */
    private long _documentCount = 0L;
    /**
     * Every request is relayed to this adapter, which is also probed with instanceof for optional
     * listener interfaces.
     */
    private final ISpecificAdapter _adapter;
    /**
     * Set only when the adapter also implements IMessageStatusHandler; while null, documents
     * flagged as status responses fall through to the later branches in receiveDocument.
     */
    private IMessageStatusHandler _statusHandler;
    /**
     * Set only when the adapter also implements IErrorNotificationHandler; while null, error
     * notifications fall through to the test or ordinary message path.
     */
    private IErrorNotificationHandler _errorNotificationHandler;
    private final Log _log;

    /**
     * The log category is the given one plus ".HttpProcess", so "adapter1" gives
     * "adapter1.HttpProcess". Casting the adapter once here lets receiveDocument test for null
     * instead of repeating instanceof.
     */
    public NewHttpProcessHandler (ISpecificAdapter adapter, String logCategory)
    {
        this._log = LogFactory.getFactory().getInstance(logCategory + ".HttpProcess");
        this._adapter = adapter;
        this._statusHandler = null;
        if (this._adapter instanceof IMessageStatusHandler)
        {
            this._statusHandler = (IMessageStatusHandler) this._adapter;
        }
        this._errorNotificationHandler = null;
        if (this._adapter instanceof IErrorNotificationHandler)
        {
            this._errorNotificationHandler = (IErrorNotificationHandler) this._adapter;
        }
    }

 /**
  * Called by Jetty for each request. Only the exact adapter path is served, and any other target
  * gets 501 with a hint naming that path. Exceptions from POST processing are caught and turned
  * into a 500 reply, while the GET and other-method branches have no such guard.
  */
 @Override
 public void handle (final String target, final HttpServletRequest request,
                     final HttpServletResponse response, final int dispatch) throws
                                                                             IOException,
                                                                             ServletException
 {
     if (target.equals(HttpMessengerCommunication.HTTP_PATH_ADAPTER))
     {
         if ("POST".equals(request.getMethod()))
         {
             try
             {
                 this.handlePost(request, response);
             }
             catch (final Exception e)
             {
                 this._log.error("error while processing POST", e);
                 // Result code 999 makes the failure reply still carry the adapter-ID and
                 // result-code headers, and the exception text goes into the body.
                 this.sendResponse(response, "Error while processing POST",
                                   HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                   999,
                                   "Error while processing POST: " + e.toString());
             }
         }
         else if ("GET".equals(request.getMethod()))
         {
             this.handleGet(request, response);
         }
         else
         {
             // Methods other than GET and POST get a plain HTML 501 without the adapter headers,
             // because sendResponse is not used here.
             response.setContentType("text/html");
             response.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
             response.getWriter().println("<h1>Not implemented</h1>");
         }
     }
     else
     {
         response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED,
                            "requested target '" +
                            target +
                            "' can't be handled. Try '" +
                            HttpMessengerCommunication.HTTP_PATH_ADAPTER + "' instead.");
     }
     ((Request) request).setHandled(true);
 }

    /**
     * Called by the Jetty webserver whenever there was a simple HTTP-Get on the server port.
     * Returns HTTP 200 and the Adapter ID
     *
     * @param httpServletRequest
     * @param httpServletResponse
     */
    private void handleGet (final HttpServletRequest httpServletRequest,
                            final HttpServletResponse httpServletResponse)
    {

        // Result code 999 makes this readiness reply carry the X-AdapterId header as well as
        // naming the ID in the body.
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK,
                          999,
                          this._adapter.getID() + " is ready to accept messages.");

    }

    /**
     * Send a HTTP response to the Backend. No body, just Statustext and statuscode
     *
     * @param httpServletResponse
     * @param statusText
     * @param httpCode
     */
    private void sendResponse (final HttpServletResponse httpServletResponse,
                               final String statusText,
                               final int httpCode)
            throws IOException
    {
        // Passing -1 suppresses the adapter headers and a null body writes nothing, so only the
        // content type and status are set.
        this.sendResponse(httpServletResponse, statusText, httpCode, -1, null);
    }

    /**
     * Sends a HTTP Response with a special HTTP statuscode and a textual description.
     * Add the AdapterID and and the XP messageResultCode to the header
     *
     * @param httpServletResponse
     * @param statusText
     * @param httpCode
     * @param xpCode
     * @param bodyText
     */
    private void sendResponse (final HttpServletResponse httpServletResponse,
                               final String statusText,
                               final int httpCode,
                               final int xpCode,
                               final String bodyText)
    {
        // The content type is set on every reply, even when no body follows.
        httpServletResponse.setContentType(TEXT_PLAIN_CHARSET_UTF_8);
        // -1 is the marker for "no result code"; any other value, 999 included, adds both
        // X-AdapterId and XPMessageResultCode.
        if (xpCode != -1)
        {
            httpServletResponse.addHeader("X-AdapterId", this._adapter.getID());
            httpServletResponse.addHeader("XPMessageResultCode",
                                          String.valueOf(xpCode));
        }
        // Write failures are only logged, so callers never see an exception from this method.
        try
        {
            // A null body leaves the writer untouched, while an empty string still opens the
            // writer and writes nothing.
            if (bodyText != null)
            {
                httpServletResponse.setCharacterEncoding(UTF_8);
                final PrintWriter printWriter = httpServletResponse.getWriter();
                printWriter.write(bodyText);
            }
            httpServletResponse.setStatus(httpCode, statusText);
        }
        catch (final UnsupportedEncodingException e)
        {
            this._log.error(e);
        }
        catch (final IOException e)
        {
            this._log.error(e);
        }
    }

    /**
     * Handles all HTTP-Post requests that come from the Backend.
     * Distinguishes through header information which command the
     * Backend wants to execute:
     *
     * @param httpServletRequest
     * @param httpServletResponse
     * @throws java.io.IOException
     */
    private void handlePost (final HttpServletRequest httpServletRequest,
                             final HttpServletResponse httpServletResponse) throws
                                                                            IOException
    {
        // The command is matched case-insensitively, so "receivedocument" selects receiveDocument
        // just as "ReceiveDocument" does.
        final String command = httpServletRequest.getHeader("X-COMMAND");
        // A missing or empty header falls through to the 400 "No command supplied" reply at the
        // end.
        if (command != null && command.length() > 0)
        {
            if (this._log.isDebugEnabled())
            {
                this._log.debug(" Processing command: " + command);
            }
            if (command.equalsIgnoreCase("ReceivePacket"))
            {
                this.receivePacket(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("ReceiveDocument"))
            {
                this.receiveDocument(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("DoSelfCheck"))
            {
                // The self-check result maps to 200 OK or 500. Neither reply carries adapter
                // headers, because the three-argument sendResponse passes -1.
                if (this._adapter.doSelfCheck())
                {
                    this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
                }
                else
                {
                    this.sendResponse(httpServletResponse, "Selfcheck failed", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            }
            else if (command.equalsIgnoreCase("Status"))
            {
                // The adapter's status text becomes the reply body.
                this.sendResponse(httpServletResponse, "Status Ok",
                                  HttpServletResponse.SC_OK,
                                  999, this._adapter.getStatus());
            }
            else if (command.equalsIgnoreCase("Shutdown"))
            {
                // The adapter's shutdown runs first and its returned text becomes the body, so the
                // reply is built only after shutdown has returned.
                this.sendResponse(httpServletResponse, "Shutdown received",
                                  HttpServletResponse.SC_OK,
                                  999,
                                  this._adapter.shutdown());
            }
            else if (command.equalsIgnoreCase("PartnerAdded"))
            {
                this.partnerAdded(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("PartnerModified"))
            {
                this.partnerModified(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("PartnerDeleted"))
            {
                this.partnerDeleted(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("AgreementAdded"))
            {
                this.agreementAdded(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("AgreementModified"))
            {
                this.agreementModified(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("AgreementDeleted"))
            {
                this.agreementDeleted(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("PartnerCertificateAdded"))
            {
                this.partnerCertificateAdded(httpServletRequest, httpServletResponse);
            }
            else if (command.equalsIgnoreCase("PartnerCertificateDeleted"))
            {
                this.partnerCertificateDeleted(httpServletRequest, httpServletResponse);
            }
            else
            {
                // Unknown commands get 400 with result code 999 and an empty body.
                this._log.warn(" Command not recognized.");
                this.sendResponse(httpServletResponse, "Command not recognized",
                                  HttpServletResponse.SC_BAD_REQUEST,
                                  999,
                                  "");
            }
        }
        else
        {
            this._log.warn(" No command supplied.");
            this.sendResponse(httpServletResponse, "No command supplied",
                              HttpServletResponse.SC_BAD_REQUEST,
                              999, "");
        }
    }

    /**
     * Reads the raw body into memory and passes it, together with the service, sender and receiver
     * header values, to the adapter as an IDataChannelListener. The returned ChannelResult
     * supplies the result code and body text, and the HTTP status is 200. An adapter without that
     * interface makes the cast throw ClassCastException, which handle turns into a 500.
     */
    private void receivePacket (final HttpServletRequest httpServletRequest,
                                final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        // Without a Content-Length header the limit is Integer.MAX_VALUE, so the body is read
        // until the stream ends. A non-numeric header makes parseInt throw NumberFormatException.
        final int length =
                httpServletRequest.getHeader(CONTENT_LENGTH) == null
                ? Integer.MAX_VALUE
                : Integer.parseInt(httpServletRequest.getHeader(CONTENT_LENGTH));
        final String channelId = httpServletRequest.getHeader("X-ServiceId");
        final String senderId = httpServletRequest.getHeader("X-SenderId");
        final String receiverId = httpServletRequest.getHeader("X-ReceiverId");
        // Negative lengths are rejected before anything is read.
        if (length < 0)
        {
            throw new IOException("invalid " + CONTENT_LENGTH + ": " + length);
        }
        final InputStream in = httpServletRequest.getInputStream();
        final byte[] chunk = new byte[8192];
        // The initial capacity is capped at the chunk size: length 300 allocates 300 bytes, and a
        // missing header allocates 8192. The buffer grows as data arrives.
        final ByteArrayOutputStream buffer =
                new ByteArrayOutputStream(Math.min(length, chunk.length));
        int chunksize = 0;
        // received counts the bytes so far, and the loop ends once length bytes have arrived.
        for (int received = 0; length > received; received += chunksize)
        {
            // Each read asks for at most the remaining bytes, so length 20000 asks for 8192, 8192,
            // then 3616. A -1 on an early end of stream stops the loop and keeps whatever was
            // already read.
            chunksize = in.read(chunk, 0, Math.min(chunk.length, length - received));
            if (chunksize == -1)
            {
                break;
            }
            buffer.write(chunk, 0, chunksize);
        }
        final byte[] packet = buffer.toByteArray();
        final ChannelResult result = ((IDataChannelListener) this._adapter).
                receiveData(channelId, packet, senderId, receiverId);
        this.sendResponse(httpServletResponse, "Received Message",
                          HttpServletResponse.SC_OK, result.getResponse(),
                          result.getResponseText());
    }

    /**
     * Parses the body as a DIME message into a fresh work folder and picks the adapter callback
     * from the processing directives. It replies with the MessageResult's HTTP code, result code
     * and description, and the finally block removes the folder whether or not processing
     * succeeded.
     */
    private void receiveDocument (final HttpServletRequest httpServletRequest,
                                  final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        File store = null;
        // Locking on this gives concurrent requests distinct counter values and therefore separate
        // folders.
        synchronized (this)
        {
            store = new File(this._adapter.getWorkFolder(),
                             "doc-" + this._documentCount++);
        }
        try
        {
            // The folder and any missing parents are created before the folder is handed to
            // DimeMessage along with the request stream.
            store.mkdirs();

            final DimeMessage dime = new DimeMessage(httpServletRequest.
                    getInputStream(), store);
            final BackEndMessage be = dime.getBackEndMessage();
            MessageResult result = null;
            boolean isAck = false;
            // Directive values go through Boolean.valueOf, so only a case-insensitive "true" sets
            // a flag; a missing, empty or other value leaves it false.
            final String isAckString = be.getProcessingDirectivesMap().
                    get("IsAck");
            if (isAckString != null && isAckString.length() > 0)
            {
                isAck = Boolean.valueOf(isAckString).booleanValue();
            }
            boolean isStatusResponse = false;
            final String isSRString = be.
                    getProcessingDirectivesMap().
                    get("IsStatusResponse");
            if (isSRString != null && isSRString.trim().length() > 0)
            {
                isStatusResponse = Boolean.valueOf(isSRString).booleanValue();
            }

            boolean isErrorNotification = false;
            final String isENString = be.
                    getProcessingDirectivesMap().
                    get("IsErrorNotification");
            if (isENString != null && isENString.trim().length() > 0)
            {
                isErrorNotification = Boolean.valueOf(isENString).booleanValue();
            }
            // Precedence runs as follows: acknowledgement first, then status response or error
            // notification only when the adapter supports them, then test messages by test flag,
            // and receiveMessage otherwise. A document flagged both IsAck and IsStatusResponse
            // therefore goes to receiveAcknowledgement.
            if (isAck)
            {
                result = this._adapter.receiveAcknowledgement(be);
            }
            else if (isStatusResponse && this._statusHandler != null)
            {
                result = this._statusHandler.receiveStatusResponse(be);
            }
            else if (isErrorNotification && this._errorNotificationHandler != null)
            {
                result = this._errorNotificationHandler.receiveErrorNotification(be);
            }
            else if ("test".equalsIgnoreCase(be.getTestFlag()))
            {
                result = this._adapter.receiveTestMessage(be);
            }
            else
            {
                result = this._adapter.receiveMessage(be);
            }

            // A null result from the adapter is replaced with NO_REPLY_FROM_ADAPTER, so the reply
            // still carries codes.
            if (result == null)
            {
                result = new MessageResult(MessageResult.NO_REPLY_FROM_ADAPTER);
            }

            this.sendResponse(httpServletResponse, "Received Message",
                              result.getHttpCode(),
                              result.getXpCode(),
                              result.getDescription());
        }
        catch (final Exception bme)
        {
            this._log.error("receive document failed", bme);
            this.sendResponse(httpServletResponse,
                              "Error while Receive Message",
                              HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                              999,
                              "Error while receiving document: " +
                              bme.toString());
        }
        finally
        {
            // Runs on both success and failure. Only the folder's direct entries are deleted, then
            // the folder itself, and each failed delete is logged as a warning without a retry.
            if (store != null && store.exists() && store.isDirectory())
            {
                if (this._log.isDebugEnabled())
                {
                    this._log.debug("Deleting temporary files.");
                }
                final File[] files = store.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    if (!files[i].delete())
                    {
                        this._log.warn(" File " + files[i].getName() +
                                       " could not be removed.");
                    }
                    else if (this._log.isDebugEnabled())
                    {
                        this._log.debug(" File " + files[i].getName() +
                                        " removed.");
                    }
                }
                if (!store.delete())
                {
                    this._log.warn("work directoy " + store.getName() +
                                   " could not be deleted");
                }
                else if (this._log.isDebugEnabled())
                {
                    this._log.debug("work directory " + store.getName() +
                                    " deleted.");
                }
            }
        }
    }

    /**
     * The 200 OK reply is set before the adapter is notified. An adapter without
     * IPartnerEventListener gets no call at all, but the back end still receives OK.
     */
    private void partnerAdded (final HttpServletRequest httpServletRequest,
                               final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IPartnerEventListener)
        {
            final String partnerId = httpServletRequest.getHeader("PartnerID");
            final String partnerDisplayName = httpServletRequest.getHeader(
                    "X-Callalor-PartnerDisplayName");
            // A missing header, or any value other than "true", yields false for the local-partner
            // flag.
            final boolean isLocal =
                    Boolean.valueOf(httpServletRequest.getHeader(
                            "X-Callalor-IsLocalPartner")).booleanValue();
            ((IPartnerEventListener) this._adapter).partnerAdded(partnerId,
                                                                 partnerDisplayName,
                                                                 isLocal);
        }
    }

    private void partnerModified (final HttpServletRequest httpServletRequest,
                                  final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IPartnerEventListener)
        {
            final String partnerId = httpServletRequest.getHeader("PartnerID");
            // Unlike the added and deleted events, a modification also passes the previous partner
            // ID, read from its own header.
            final String oldPartnerId = httpServletRequest.getHeader("X-Callalor-OldPartnerID");
            final String partnerDisplayName = httpServletRequest.getHeader(
                    "X-Callalor-PartnerDisplayName");
            final boolean isLocal =
                    Boolean.valueOf(httpServletRequest.getHeader(
                            "X-Callalor-IsLocalPartner")).booleanValue();
            ((IPartnerEventListener) this._adapter).partnerModified(partnerId,oldPartnerId,
                                                                    partnerDisplayName,
                                                                    isLocal);
        }
    }

    private void partnerDeleted (final HttpServletRequest httpServletRequest,
                                 final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IPartnerEventListener)
        {
            final String partnerId = httpServletRequest.getHeader("PartnerID");
            final String partnerDisplayName = httpServletRequest.getHeader(
                    "X-Callalor-PartnerDisplayName");
            final boolean isLocal =
                    Boolean.valueOf(httpServletRequest.getHeader(
                            "X-Callalor-IsLocalPartner")).booleanValue();
            ((IPartnerEventListener) this._adapter).partnerDeleted(partnerId,
                                                                   partnerDisplayName,
                                                                   isLocal);
        }
    }

    /**
     * The certificate is read from a request header, not from the body, and the OK reply is set
     * before the optional listener call.
     */
    private void partnerCertificateAdded (final HttpServletRequest httpServletRequest,
                                          final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IPartnerCertificateEventListener)
        {
            final String partnerId = httpServletRequest.getHeader("PartnerID");
            final String certificate = httpServletRequest.getHeader(
                    "PartnerCertificate");
            final boolean isLocal =
                    Boolean.valueOf(httpServletRequest.getHeader(
                            "X-Callalor-IsLocalPartner")).booleanValue();
            ((IPartnerCertificateEventListener) this._adapter).
                    partnerCertificateAdded(partnerId, certificate, isLocal);
        }
    }

    private void partnerCertificateDeleted (final HttpServletRequest httpServletRequest,
                                            final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IPartnerCertificateEventListener)
        {
            final String partnerId = httpServletRequest.getHeader("PartnerID");
            final String certificate = httpServletRequest.getHeader(
                    "PartnerCertificate");
            final boolean isLocal =
                    Boolean.valueOf(httpServletRequest.getHeader(
                            "X-Callalor-IsLocalPartner")).booleanValue();
            ((IPartnerCertificateEventListener) this._adapter).
                    partnerCertificateDeleted(partnerId, certificate, isLocal);
        }
    }

    /**
     * Agreement events carry only the local and remote partner IDs from headers. A missing header
     * is passed on as null.
     */
    private void agreementAdded (final HttpServletRequest httpServletRequest,
                                 final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IAgreementEventListener)
        {
            final String localPartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-LocalPartnerId");
            final String remotePartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-RemotePartnerId");
            ((IAgreementEventListener) this._adapter).agreementAdded(localPartnerId,
                                                                     remotePartnerId);
        }
    }

    private void agreementModified (final HttpServletRequest httpServletRequest,
                                    final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IAgreementEventListener)
        {
            final String localPartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-LocalPartnerId");
            final String remotePartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-RemotePartnerId");
            ((IAgreementEventListener) this._adapter).agreementModified(localPartnerId,
                                                                        remotePartnerId);
        }
    }

    private void agreementDeleted (final HttpServletRequest httpServletRequest,
                                   final HttpServletResponse httpServletResponse)
            throws
            IOException
    {
        this.sendResponse(httpServletResponse, OK, HttpServletResponse.SC_OK);
        if (this._adapter instanceof IAgreementEventListener)
        {
            final String localPartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-LocalPartnerId");
            final String remotePartnerId =
                    httpServletRequest.getHeader("X-Callalor-Agreement-RemotePartnerId");
            ((IAgreementEventListener) this._adapter).agreementDeleted(localPartnerId,
                                                                       remotePartnerId);
        }
    }
}
