/*
 * Resends or retries a list of stored messages one at a time, sorting each by its database record:
 * missing messages, inbound messages and those of the schema set "callalor" are skipped, status 3
 * or 5 goes to the resend action and status 4 to the retry action. Each id adds one
 * MessageActionResult with a numeric code and a text. While call runs, the topical index and
 * topical message id let a poller follow progress.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ResendMessagesBatch implements IBatchOperationThread
{
    private List<Long> _messageDataIds = new ArrayList<>();

    private final List<MessageActionResult> _messageActionResults = new ArrayList<>();

    private final MessageResendAction _messageResendAction;
    private final MessageRetryAction _messageRetryAction;
    private final String _user;
    private final int _iterations;

    private int _topicalIndex;
    private String _topicalMessageId = "";

    public ResendMessagesBatch(List<Long> messageDataIds,
                               MessageResendAction messageResendAction,
                               MessageRetryAction messageRetryAction,
                               String user)
    {
        this._messageDataIds = messageDataIds;
        // The count is fixed here, so call processes only as many entries as the list held at
        // construction.
        this._iterations = _messageDataIds.size();
        this._messageResendAction = messageResendAction;
        this._messageRetryAction = messageRetryAction;
        this._user = user;
    }

    @Override
    public Void call()
    {
        for (int i = 0; i < _iterations; i++)
        {
            long messageDataId = -1L;
            String messageId = null;

            try
            {
                // Unboxing a null entry would throw NullPointerException, which the DbException
                // handler below does not catch.
                messageDataId = _messageDataIds.get(i);

                // Alle noetige Daten der Nachricht holen
                MessageInfo info = _messageResendAction.getMessageInfo(messageDataId);
                if (info == null)
                {
                    // Code 2 is used here and for database errors, code 1 for skipped messages and
                    // code 3 for messages handed on; messageId is still null at this point.
                    _messageActionResults.add(new MessageActionResult(2,
                            "The message does not exist anymore.", messageId, messageDataId));
                    continue;
                }

                messageId = info.getMessageId();

                // Soll das selektierte Element wieder gesendet- oder zurueckgeholt werden ?
                if (info.isInbound())
                {
                    _messageActionResults.add(new MessageActionResult(1,
                            "Inbound message ignored.", messageId, messageDataId));
                    continue;
                }

                // Messages with schema set "callalor" are skipped like inbound ones.
                if ("callalor".equals(info.getSchemaSet()))
                {
                    _messageActionResults.add(new MessageActionResult(1,
                            "Outbound status message ignored.", messageId, messageDataId));
                    continue;
                }

                // Only messages that reach the status switch become the topical message id;
                // skipped ones leave the previous value in place.
                _topicalMessageId = messageId;

                // Resend-Message oder Retry-Message weiterleiten
                switch (info.getStatus())
                {
                case 3:
                case 5:
                    _messageResendAction.resendMessage(messageId, info, _user);
                    _messageActionResults.add(new MessageActionResult(3,
                            "Send message again to.", messageId, messageDataId));
                    break;

                case 4:
                    // The log list retryMessage returns is not kept, so the result records code 3
                    // whatever that log contains.
                    _messageRetryAction.retryMessage(messageId, info, _user);
                    _messageActionResults.add(new MessageActionResult(3,
                            "Try to resend failed message.", messageId, messageDataId));
                    break;

                // Any other status counts as still in processing and is skipped with code 1.
                default:
                    _messageActionResults.add(new MessageActionResult(1,
                            "The message is still being processed.", messageId, messageDataId));
                }
            }
            catch (DbException e)
            {
                _messageActionResults.add(new MessageActionResult(2, e.toString(),
                        messageId, messageDataId));
            }
            finally
            {
                // Set in finally so the index advances on continue, success and DbException alike;
                // after the second id, for example, it reads 2.
                _topicalIndex = i + 1;
            }
        }

        return null;
    }

    @Override
    public int getIterations()
    {
        return _iterations;
    }

    @Override
    public int getTopicalIndex()
    {
        return _topicalIndex;
    }

    @Override
    public String getTopicalMessageId()
    {
        return _topicalMessageId;
    }

    @Override
    public List<MessageActionResult> getMessageActionsResults()
    {
        return _messageActionResults;
    }

    @Override
    public String getTitle()
    {
        return "resend.messages.title";
    }

}
