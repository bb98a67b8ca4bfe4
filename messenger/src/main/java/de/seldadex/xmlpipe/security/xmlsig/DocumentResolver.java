/*
 * Resolves signature Reference URIs that start with "cid:" against an array of DocumentReference
 * entries, for the Apache XML Security library. engineCanResolveURI reports whether a matching
 * entry exists. engineResolveURI takes the first matching entry and wraps its stream as signature
 * input, tagged with the href and the entry's content type. A missing prefix, no match or a
 * failing stream raises ResourceResolverException.
 */
package de.seldadex.xmlpipe.security.xmlsig;

import java.io.InputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.signature.XMLSignatureStreamInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;

public class DocumentResolver extends ResourceResolverSpi {

    /**
     * Both engine methods search this array in order and skip entries whose URI is null.
     */
    protected DocumentReference[] docs;

    public DocumentResolver(DocumentReference[] docReferences) {
        this.docs = docReferences;
    }

    public XMLSignatureInput engineResolveURI(ResourceResolverContext context) throws ResourceResolverException {
        Attr uri = context.attr;
        String BaseURI = context.baseUri;
        String href = uri.getNodeValue();
        if (!href.startsWith("cid:")) {
            Object exArgs[] = { "Reference URI does not start with 'cid:'" };
            throw new ResourceResolverException(href, exArgs, uri.toString(), BaseURI);
        }
        int found = -1;
        for (int i = 0; i < this.docs.length; i++) {
            // The match is exact string equality on the whole href, prefix included: "cid:part1"
            // matches an entry whose URI is "cid:part1" but not one whose URI is "part1".
            if (docs[i].getUri() != null  && docs[i].getUri().equals(href)) {
                found = i;
                break;
            }
        }
        if (found < 0) {
            System.out.println("can not find:"+href +" "+uri +" "+BaseURI);
            Object exArgs[] = { "Reference URI = " + href + " does not exist!" };
            throw new ResourceResolverException(href, exArgs, uri.toString(), BaseURI);
        }
        XMLSignatureInput input;
        try {
            // Any exception from fetching or wrapping the stream is rethrown as
            // ResourceResolverException.
            InputStream in = docs[found].getStream();
            input = new XMLSignatureStreamInput(in);
        } catch (Exception e) {
            throw new ResourceResolverException(e, href, uri.toString(), BaseURI);
        }
        input.setSourceURI(href);
        input.setMIMEType(docs[found].getContentType());
        return input;
    }

	public boolean engineCanResolveURI(ResourceResolverContext context) {
		String href = context.attr.getNodeValue();
        // This uses the same prefix and equality test as engineResolveURI, so true here means
        // resolution will find an entry.
        if (href.startsWith("cid:")) {
            for (int i = 0; i < this.docs.length; i++) {
                if (docs[i].getUri() != null  && docs[i].getUri().equals(href)) {
                    return true;
                }
            }
        }
        return false;
	}
}
