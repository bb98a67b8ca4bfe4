package de.seldadex.xmlpipe.messenger.packaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.Attachment;
import org.apache.wss4j.common.ext.AttachmentRemovalCallback;
import org.apache.wss4j.common.ext.AttachmentRequestCallback;
import org.apache.wss4j.common.ext.AttachmentResultCallback;

/**
 * Hands the message attachments to WSS4J when it signs, verifies, encrypts or decrypts SOAP with
 * attachments, and collects the attachments WSS4J hands back (encrypted or decrypted ones) as
 * response attachments.
 */
public class AttachmentCallbackHandler implements CallbackHandler {

    /** The id WSS4J asks for when all attachments are meant ("cid:Attachments"). */
    private static final String ALL_ATTACHMENTS = "Attachments";

    private final List<Attachment> _attachments;

    private final List<Attachment> _responseAttachments = new ArrayList<>();

    public AttachmentCallbackHandler(final List<Attachment> attachments) {
        _attachments = attachments;
    }

    @Override
    public void handle(final Callback[] callbacks) throws UnsupportedCallbackException {
        for (final Callback callback : callbacks) {
            if (callback instanceof AttachmentRequestCallback request) {
                final List<Attachment> requested = getAttachments(request.getAttachmentId());
                request.setAttachments(requested);
                if (request.isRemoveAttachments()) {
                    _attachments.removeAll(requested);
                }
            } else if (callback instanceof AttachmentResultCallback result) {
                _responseAttachments.add(result.getAttachment());
                // the result (e.g. the decrypted attachment) stands in for the original from now
                // on, so a later step of the same run (verifying the signature over it) gets it
                _attachments.removeAll(getAttachments(result.getAttachmentId()));
                _attachments.add(result.getAttachment());
            } else if (callback instanceof AttachmentRemovalCallback removal) {
                _attachments.removeAll(getAttachments(removal.getAttachmentId()));
            } else {
                throw new UnsupportedCallbackException(callback, "Unsupported callback");
            }
        }
    }

    private List<Attachment> getAttachments(final String id) {
        if (id == null || ALL_ATTACHMENTS.equals(id)) {
            return new ArrayList<>(_attachments);
        }
        for (final Attachment attachment : _attachments) {
            if (id.equals(attachment.getId())) {
                return Collections.singletonList(attachment);
            }
        }
        return Collections.emptyList();
    }

    public List<Attachment> getResponseAttachments() {
        return _responseAttachments;
    }
}
