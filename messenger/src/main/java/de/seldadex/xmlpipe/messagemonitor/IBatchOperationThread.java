package de.seldadex.xmlpipe.messagemonitor;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A batch run as a Callable. While call runs, progress can be read as getTopicalIndex out of
 * getIterations.
 */
public interface IBatchOperationThread extends Callable<Void> {

    /**
     * index of the current iteration
     * @return
     * int
     */
    int getTopicalIndex();

    /**
     * overall number of iterations
     * @return
     * int
     */
    int getIterations();

    /**
     * MessageId of the currently processed message
     * @return
     * String
     */
    String getTopicalMessageId();

    /**
     * List of {@link MessageActionResult}
     * @return
     * List<MessageActionResult>
     */
    List<MessageActionResult> getMessageActionsResults();

    /**
     * the tiltle of thread
     * @return
     * String
     */
    String getTitle();

}
