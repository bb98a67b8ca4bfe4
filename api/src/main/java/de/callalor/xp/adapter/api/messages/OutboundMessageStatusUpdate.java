package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;

/**
 * The {@link OutboundMessageStatusUpdate} is part of the result of {@link XPMessengerAdapterService#processWithPiggyback(Consumer, Consumer)}
 * or part of the argument in the {@link Consumer} passed into {@link XPMessengerAdapterService#transferMessages(WriteableSink)}.
 * In case of the {@link Consumer} in {@link XPMessengerAdapterService#transferMessages(WriteableSink)}, the {@link OutboundMessageStatusUpdate}
 * is also passed into the {@link Iterable} of {@link OutboundMessageStatusUpdate}s returned by
 * {@link XPMessengerAdapterService#processWithPiggyback(Consumer, Consumer)}. The following implementations must be provided:
 * <ul>
 *     <li> {@link OutboundMessageStatusUpdate#isFinal()}
 *
 *     <li> {@link OutboundMessageStatusUpdate#getStatusMetaData()}
 *
 *     <li> {@link OutboundMessageStatusUpdate#getResult()} (if
 *          {@link OutboundMessageStatusUpdate#isFinal()} returns <code>true</code>)
 *
 *     <li> {@link OutboundMessageStatusUpdate#getDetailText()} (if
 *          {@link OutboundMessageStatusUpdate#isFinal()} returns <code>true</code>)
 *
 *     <li> {@link OutboundMessageStatusUpdate#getTransferId()}
 *          (if no feedback channel was provided in {@link XPMessengerAdapterService#configureAdapter(Producer)}
 * </ul>
 */
public interface OutboundMessageStatusUpdate {
	/**
	 * Returns the {@link TransferId} that links the {@link OutboundMessageStatusUpdate} with a
	 * particular {@link OutboundMessage}.
	 * @return the {@link TransferId}
	 */
	TransferId getTransferId();

	/**
	 * Returns whether this {@link OutboundMessageStatusUpdate} is the last status update, and
	 * the actual message transfer to the external system - as far as it could be tracked via
	 * the {@link OutboundMessageStatusUpdate}s - is complete, i.e., it finished successfully or
	 * an error was raised. It must be <code>false</code> for intermediate status updates and
	 * <code>true</code> for the final outcome of the message transfer.
	 * @return <code>true</code> indicates the transfer has finished, <code>false</code> indicates
	 * 		that the transfer has not finished yet, and this {@link OutboundMessageStatusUpdate} is
	 * 		just an intermediate update of the transfer progress.
	 */
	boolean isFinal();

	/**
	 * Returns a {@link StatusMetaData} that can be used to identify the processing status of
	 * the {@link OutboundMessage}.
	 * @return the {@link StatusMetaData}
	 */
    StatusMetaData getStatusMetaData();

	/**
	 * Returns the transfer result in case the transfer is final.
	 * @return the transfer result
	 */
	OutboundStatusEnum getResult();

	/**
	 * Returns a technical message with details in case the transfer is final.
	 * @return a technical message with details
	 */
	String getDetailText();
}
