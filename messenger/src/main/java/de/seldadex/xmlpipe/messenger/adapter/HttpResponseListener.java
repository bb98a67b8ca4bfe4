/*
 * Collects the body of one Jetty client response and lets a caller block until the exchange
 * finishes. Jetty calls onContent for each body chunk and onComplete at the end. Both getters wait
 * on a one-shot latch that onComplete releases, and each wait is bounded by the timeout given to
 * the constructor. Content bytes build up in a shared buffer. The charset comes from the
 * Content-Type header seen with the first chunk and falls back to UTF-8.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.client.Response;
import org.eclipse.jetty.client.Result;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;

public class HttpResponseListener implements Response.CompleteListener, Response.ContentListener
{
    private static final Logger _log = LogManager.getLogger("Messenger.HttpResponseListener");

    /**
     * Set only when the exchange succeeded, so it stays null after a failure or before completion.
     */
    private final AtomicReference<Response> responseRef = new AtomicReference<>();
    /**
     * Count of one, released by onComplete whether the request succeeded or failed, so waiting
     * callers wake up either way.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final long timeout;
    private final TimeUnit timeUnit;
    /**
     * Grows with every chunk and is never reset in this class.
     */
    private final ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();
    /** Set with the first content chunk; null while no content has arrived. */
    private volatile Charset encoding;

    public HttpResponseListener(long timeout, TimeUnit timeUnit)
    {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public String getContentAsString() throws InterruptedException
    {
        // On timeout only an error is logged, and whatever has been received so far is returned,
        // null if nothing was.
        if (!latch.await(timeout, timeUnit))
        {
            _log.error("did not get a response within timeout");
        }

        final Charset charset = encoding;
        return charset == null ? null : contentBytes.toString(charset);
    }

    /**
     * Waits the same way as getContentAsString, and returns null if the exchange failed or had not
     * completed within the timeout.
     */
    public Response getResponse() throws InterruptedException
    {
        if (!latch.await(timeout, timeUnit))
        {
            _log.error("did not get a response within timeout");
        }

        return responseRef.get();
    }

    @Override
    public void onComplete(Result result)
    {
        // if the request has succeeded
        if (result.isSucceeded())
        {
            responseRef.set(result.getResponse());
        }
        latch.countDown();
    }

    @Override
    public void onContent(Response response, ByteBuffer content)
    {
        // Each call appends its chunk; the bytes are decoded once, when the content is read.
        final byte[] bytes = new byte[content.remaining()];
        content.get(bytes);
        contentBytes.write(bytes, 0, bytes.length);
        if (encoding == null)
        {
            encoding = getEncoding(response);
        }
    }

    /**
     * Parses the charset parameter out of Content-Type by hand. Example: for text/xml;
     * charset="ISO-8859-1"; x=y it takes the text after charset=, cuts it at the first semicolon
     * and trims it to "ISO-8859-1", then strips the quotes to get ISO-8859-1.
     */
    private Charset getEncoding(Response response)
    {
        String encodingString = null;

        final HttpFields headers = response.getHeaders();
        final String contentType = headers.get(HttpHeader.CONTENT_TYPE);

        if (contentType != null)
        {
            String charset = "charset=";
            int index = contentType.toLowerCase(Locale.ENGLISH).indexOf(charset);

            // An index of 0, meaning a header that starts with charset=, is treated as no match.
            if (index > 0)
            {
                encodingString = contentType.substring(index + charset.length());
                int semicolon = encodingString.indexOf(';');

                // Without a semicolon the rest of the header is kept as is, untrimmed.
                if (semicolon > 0)
                {
                    encodingString = encodingString.substring(0, semicolon).trim();
                }
                int lastIndex = encodingString.length() - 1;
                // Quotes are stripped only when both ends have one and the value has at least two
                // characters.
                if (lastIndex > 0 && encodingString.charAt(0) == '"' && encodingString.charAt(lastIndex) == '"')
                {
                    encodingString = encodingString.substring(1, lastIndex).trim();
                }
            }
        }

        // Used for a missing header, a missing charset parameter, or a name that Charset.forName
        // rejects.
        Charset encoding = StandardCharsets.UTF_8;

        if (encodingString != null)
        {
            try
            {
                encoding = Charset.forName(encodingString);
            }
            catch (Exception e)
            {
                _log.warn("Invalid encoding '" + encodingString + "' -> using UTF-8");
            }
        }

        return encoding;
    }
}
