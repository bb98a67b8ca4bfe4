/*
 * Declares a multipart data source with a length, a file name and an input stream whose creation
 * may fail with IOException.
 */
package de.seldadex.util.httpclient.methods.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface PartSource {

    public abstract long getLength();

    public abstract String getFileName();

    public abstract InputStream createInputStream()
        throws IOException;
}
