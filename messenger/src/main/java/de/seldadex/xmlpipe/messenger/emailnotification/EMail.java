/*
 * Holds one outgoing email inside this package: body text, subject, file attachments and a single
 * receiver. The accessors are plain, with no checks or defaults.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import java.io.File;
import java.util.List;

class EMail {

    private String content;
    private String subject;
    private List<File> attachments;
    private String receiver;

    String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

    String getSubject() {
        return subject;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    List<File> getAttachments() {
        // Returns the same list reference that was passed to setAttachments.
        return attachments;
    }

    void setAttachments(List<File> attachments) {
        this.attachments = attachments;
    }

    String getReceiver() {
        return receiver;
    }

    void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
