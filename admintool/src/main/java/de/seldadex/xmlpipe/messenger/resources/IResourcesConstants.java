/*
 * Message keys that AdapterService and FileService pass to an IResourcesResolver;
 * RequestAwareResourceResolver looks each one up in the application resources for the user's
 * locale and appends the resolved text to its log.
 */
package de.seldadex.xmlpipe.messenger.resources;

public interface IResourcesConstants {
    String MM_COMMAND_COPY_OK = "messageMonitor_commandLog.created.copy.of.xml.message";
    String MM_COMMAND_COPY_FAIL = "messageMonitor_commandLog.could.not.create.copy.of.xml.message";
    String MM_AD_NOT_SELECTED = "messageMonitor_commandLog.no.destination.adapter.selected";
    String MM_AD_CHANGE_INCOMING = "messageMonitor_commandLog.changing.adapter.id.of.incoming.message";
    String MM_AD_OLD_ID = "messageMonitor_commandLog.old.adapter.id";
    String MM_AD_NEW_ID = "messageMonitor_commandLog.new.adapter.id";
    String MM_AD_CHANGE_SUCC = "messageMonitor_commandLog.adapter.id.successfully.changed";
    /**
     * Formatted with the target adapter id once the restored message has been handed to the
     * inbound queue.
     */
    String MM_AD_QUEUE_SUCC = "messageMonitor_commandLog.message.is.queued.for.resend.to.adapter.id";
    String MM_NO_MSG_INFO = "messageMonitor_commandLog.could.not.get.message.information.from.database";
    /**
     * Formatted with the DbException's message.
     */
    String MM_NO_CHANGE = "messageMonitor_commandLog.could.not.change.adapter.id.reason";
    /**
     * Formatted with the exception's toString() when a resend fails.
     */
    String MM_EX_HAPPEND = "messageMonitor_commandLog.unable.to.change.the.adapter.reason";
}
