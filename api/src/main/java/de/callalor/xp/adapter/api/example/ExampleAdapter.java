/*
 * Runs a demonstration adapter from the command line. It builds a MessengerConnection from the
 * arguments, with callbacks that print inbound messages, status updates and error notifications.
 * It then starts reception, sends the payload file as one outbound message, waits, and closes the
 * connection. Each inbound message is answered with SUCCESS, and the try/finally closes the
 * connection whether sending succeeds or not.
 */
package de.callalor.xp.adapter.api.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import de.callalor.xp.adapter.api.MessengerConnection;
import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;
import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessage;

/**
 * Example adapter: connects to a messenger, registers, starts reception, sends one payload file
 * and prints what comes back.
 * <p>
 * Arguments: host port adapterId senderId receiverId payloadFile [workFolder]
 */
public class ExampleAdapter {

	public static void main(String[] args) throws Exception {
		// With fewer than six arguments the program prints the usage and exits with status 2; the
		// seventh argument, the work folder, is optional.
		if (args.length < 6) {
			System.err.println("usage: ExampleAdapter host port adapterId senderId receiverId payloadFile [workFolder]");
			System.exit(2);
		}
		File payload = new File(args[5]);
		// Without a seventh argument the folder is adapter-work, relative to the working
		// directory; mkdirs also creates missing parent folders.
		File workFolder = new File(args.length > 6 ? args[6] : "adapter-work");
		workFolder.mkdirs();
		MessengerConnection connection = MessengerConnection.newBuilder()
				.addMessengerInstance(MessengerInstance.create(args[0], Integer.parseInt(args[1])))
				.setAdapterInfo(AdapterInfo.newBuilder().setAdapterId(args[2]).setAdapterVersion("1.0")
						.setSupportStatusUpdate(true).setSupportErrorNotification(true).setSupportInboundMessage(true).build())
				.setWorkFolder(workFolder)
				.onMessageReceive(message -> {
					System.out.println("inbound message: " + message.getInboundMetaData());
					return InboundMessageStatusUpdate.newBuilder().setInboundMessage(message).setStatus(InboundStatusEnum.SUCCESS).setStatusText("received").build();
				})
				.onMessageStatusUpdate(update -> System.out.println("status update: " + update.getTransferId() + " "
						+ update.getResult() + (update.isFinal() ? " (final) " : " ") + update.getDetailText()))
				.onErrorNotification(notification -> System.out.println("error notification: " + notification))
				.onAdapterStatusRequest(() -> "OK")
				.build();
		try {
			System.out.println("registered as " + args[2]);
			connection.startReception();
			OutboundMetaData metaData = OutboundMetaData.newBuilder().setSenderId(new SenderId(args[3]))
					.setReceiverId(new ReceiverId(args[4])).setOriginalFilename(new Filename(payload.getName())).build();
			try (InputStream in = new FileInputStream(payload)) {
				TransferId transferId = connection.sendMessage(
						OutboundMessage.newBuilder().setOutboundMetaData(metaData).setInputStream(in).build());
				System.out.println("transfer id: " + transferId);
			} catch (TransmissionException e) {
				System.out.println("refused by the messenger: " + e.getMessage());
			}
			// Status updates that arrive after these five seconds are not printed, because the
			// connection is closed next.
			Thread.sleep(5000); // time for status updates
		} finally {
			connection.close();
		}
	}
}
