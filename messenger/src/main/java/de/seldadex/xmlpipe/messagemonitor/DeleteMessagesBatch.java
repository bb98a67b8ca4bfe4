/*
 * Deletes messages one after another by their database ids, recording a MessageActionResult for
 * each id, while another thread can poll progress through the index, iteration count and current
 * message id. A failure for one id is recorded and the loop moves on to the next id.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class DeleteMessagesBatch implements IBatchOperationThread {

    /**
     * The caller's list is kept, not copied; its size at construction fixes how many iterations
     * call() runs.
     */
    private List<Long> _messageDataIds = new ArrayList<Long>();
    private final List<MessageActionResult> _messageActionResults = new ArrayList<MessageActionResult>();
    private final MessageDeleteAction _messageDeleteAction;
    private final String _user;

    private final int _iterations;
    /**
     * Both progress fields are volatile so a thread polling progress sees the values written by
     * the thread running call().
     */
    private volatile int _topicalIndex;
    private volatile String _topicalMessageId = "";

    /**
     * Contructor.
     *
     * @param messageDataIds
     *            The messageDataIds that will be delete.
     * @param messageDeleteAction
     *            The action used to look up and delete each message.
     * @param user
     *            The user that requests the delete operation.
     */
    public DeleteMessagesBatch(List<Long> messageDataIds, MessageDeleteAction messageDeleteAction,
            String user) {
        _messageDataIds = messageDataIds;
        _iterations = _messageDataIds.size();
        _messageDeleteAction = messageDeleteAction;
        _user = user;
    }

    @Override
    public Void call() {
        for (int i = 0; i < _iterations; i++) {
            // These defaults, -1 and null, go into the result if the lookup fails before real
            // values are known.
            long messageDataId = -1;
            String messageId = null;
            try {
                messageDataId = _messageDataIds.get(i);
                MessageInfo messageInfo = _messageDeleteAction.getMessageInfo(messageDataId);
                if (messageInfo == null) {
                    // A message that has vanished is reported with a null messageId, since none
                    // was read.
                    _messageActionResults.add(new MessageActionResult(MessageActionResult.ERROR,
                            "The message does not exist anymore.", messageId, messageDataId));
                    continue;
                }
                messageId = messageInfo.getMessageId();
                _topicalMessageId = messageId;
                _messageDeleteAction.deleteMessage(messageInfo.getMessageId(), messageInfo, _user);
                _messageActionResults.add(new MessageActionResult(MessageActionResult.INFO,
                        "Message successfully deleted.", messageId, messageDataId));

            } catch (Exception e) {
                _messageActionResults.add(new MessageActionResult(MessageActionResult.ERROR, e
                        .toString(), messageId, messageDataId));
            } finally {
                // Progress advances on success, on a vanished message and on an exception alike;
                // for example, after the second of five ids the index is 2 of 5 iterations.
                _topicalIndex = i + 1;
            }
        }
        return null;
    }

    @Override()
    public int getTopicalIndex() {
        return _topicalIndex;
    }

    @Override()
    public int getIterations() {
        return _iterations;
    }

    @Override()
    public String getTopicalMessageId() {
        return _topicalMessageId;
    }

    @Override()
    public List<MessageActionResult> getMessageActionsResults() {
        return _messageActionResults;
    }

    @Override()
    public String getTitle() {
        return "delete.messages.title";
    }

}
