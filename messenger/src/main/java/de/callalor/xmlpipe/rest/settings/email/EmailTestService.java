/*
 * Sends one test email and returns the outcome as an EmailTestResultDto instead of throwing. Each
 * null field of the request is replaced by the matching MessengerConfig value. An SmtpSender is
 * built from the merged values through SmtpSenderFactory, and a fixed subject and body go to the
 * requested recipient. Exceptions are sorted into known failures, which get a message key, or
 * passed on through their message alone.
 */
package de.callalor.xmlpipe.rest.settings.email;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class EmailTestService {

    private final SmtpSenderFactory smtpSenderFactory;

    private final MessengerConfig messengerConfig;

    public EmailTestService(SmtpSenderFactory smtpSenderFactory, MessengerConfig messengerConfig) {
        this.smtpSenderFactory = smtpSenderFactory;
        this.messengerConfig = messengerConfig;
    }

    public EmailTestResultDto sendTestMessage(EmailTestRequestDto emailTestRequest) {
        String subject = "Testmessage from " + Constants.getXP_NAME() + " Version " + Constants.getXP_VERSION();
        String msg = "Hello!\n\nThis is a testmessage from " + Constants.getXP_NAME() + " Version " + Constants.getXP_VERSION() + "\n\nBest regards\nYour Callalor X/P Messenger";

        try {
            String configuredServer = messengerConfig.getSmtpServerHost();
            // A server given explicitly but equal to the configured host still counts as the
            // configured one for the password rule below, because Objects.equals compares strings
            // by value.
            String server = emailTestRequest.getServer() == null ? configuredServer : emailTestRequest.getServer();
            String password = emailTestRequest.getPassword();
            // Example: with server and password both null, the configured host and the configured
            // password are used. With another server and a null password, the password stays null,
            // so the stored password only goes to the configured host.
            if (password == null && Objects.equals(server, configuredServer)) {
                password = messengerConfig.getSmtpPassword();
            }
            SmtpSender smtpSender = smtpSenderFactory.getSmtpSender(
                    emailTestRequest.getFrom() == null ? messengerConfig.getSmtpFromAddress() : emailTestRequest.getFrom(),
                    server,
                    emailTestRequest.getProtocol() == null ? messengerConfig.getSmtpServerProtocol() : emailTestRequest.getProtocol(),
                    emailTestRequest.getUser() == null ? messengerConfig.getSmtpUser() : emailTestRequest.getUser(),
                    password
            );
            smtpSender.sendMessage(emailTestRequest.getTo(), subject, msg);
        } catch (AuthenticationFailedException e) {
            // This catch must come before the MessagingException one.
            // AuthenticationFailedException is its subclass and would otherwise be caught there
            // without the rejected-credentials key.
            return new EmailTestResultDto().setMessage("Server rejected Username or Password.").setMessageId("smtp.server.rejected.username.or.password").setFailed(true);
        } catch (MessagingException e) {
            // Jakarta Mail chains the underlying cause here, such as a name lookup or socket error
            // raised while connecting.
            Exception nextException = e.getNextException();
            if (nextException != null && nextException instanceof UnknownHostException) {
                return new EmailTestResultDto().setMessage("Server name cannot be resolved.").setMessageId("smtp.servername.cannot.be.resolved").setFailed(true);
            } else if (nextException != null && nextException instanceof SocketException) {
                return new EmailTestResultDto().setMessage("Could not connect to SMTP server.").setMessageId("could.not.connect.to.smtp.server").setFailed(true);
            } else {
                // Any other mail error carries only the exception message and no message key, so
                // clients get free text.
                return new EmailTestResultDto().setMessage(e.getMessage()).setFailed(true);
            }

        } catch (Exception e) {
            // Any remaining exception, including runtime ones from the factory or the sender,
            // becomes a failed result. Its message may be null.
            return new EmailTestResultDto().setMessage(e.getMessage()).setFailed(true);
        }

        // Reached only when sendMessage returned without throwing.
        return new EmailTestResultDto().setMessage(String.format("Successfully sent a test email to '%s'.", emailTestRequest.getTo())).setMessageId("email.testemail.success").setFailed(false);
    }
}
