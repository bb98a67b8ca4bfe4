/*
 * Adapts a DimeMessage into a commons-httpclient RequestEntity, so the message can be sent as an
 * HTTP body with content type application/dime. The length comes from the message, and writing is
 * delegated to it.
 */
package de.seldadex.xmlpipe.adapter;

import org.apache.commons.httpclient.methods.RequestEntity;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.DimeMessage;

import java.io.IOException;
import java.io.OutputStream;

public class DimeRequestEntity implements RequestEntity {

    private final DimeMessage _dime;

    public DimeRequestEntity(DimeMessage dime) {
        _dime = dime;
    }

    public long getContentLength() {
        return _dime.getContentLength();
    }

    public String getContentType() {
        return "application/dime";
    }

    public boolean isRepeatable() {
        return true;
    }

    public void writeRequest(OutputStream out)
        throws IOException {
        try {
            _dime.writeToStream(out);
        } catch (BackEndMessageException e) {
            throw new IOException("could not compose dime structure: " + e.getMessage());
        }
    }
}
