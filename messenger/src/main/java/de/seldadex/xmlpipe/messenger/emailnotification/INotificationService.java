/*
 * Marker interface without methods, used as a parameter type when cron jobs are set up.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

public interface INotificationService
{}
