package de.seldadex.xmlpipe.config;

import java.util.List;

/**
 * system event receiver to manage who receives these notifications and which events they are to receive.
 */
public class SystemEventReceiver {

    private final String email;
    private final String subject;
    private final List<SystemEvent> events;

    /**
     * default constructor
     *
     * @param email   - Email
     * @param subject - Subject
     * @param events  - Events
     */
    public SystemEventReceiver(final String email, final String subject, final List<SystemEvent> events) {
        this.email = email;
        this.subject = subject;
        // The list is stored as passed and getEvents returns that same reference. Later changes
        // made by the caller are therefore visible here. Null is not rejected.
        this.events = events;
    }

    /**
     * Get the event receiver email.
     *
     * @return String
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * Get the subject to be sent.
     *
     * @return String
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * Get the list of events to be received by the email.
     *
     * @return List<SystemEvent>
     */
    public List<SystemEvent> getEvents() {
        return this.events;
    }
}
