/*
 * Declares a request body that writes itself to an output stream and reports its length, content
 * type and whether it is repeatable.
 */
package de.seldadex.util.httpclient.methods;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestEntity {

    public abstract boolean isRepeatable();

    public abstract void writeRequest(OutputStream out)
        throws IOException;

    public abstract long getContentLength();

    public abstract String getContentType();
}
