package de.seldadex.xmlpipe.adapter;

import java.io.IOException;

/**
 * Gives adapters their connection to the messenger: inside the messenger the direct
 * communication it was created with, elsewhere an HTTP connection to the messenger's adapter
 * service.
 */
public class MessengerCommunicationFactory implements IMessengerCommunicationFactory {

	private static volatile MessengerCommunicationFactory _instance;

	private final IMessengerCommunication _directCommunication;

	/**
	 * @param directCommunication the messenger's own communication; adapters created afterwards in
	 *                            this JVM use it
	 */
	public MessengerCommunicationFactory(final IMessengerCommunication directCommunication) {
		_directCommunication = directCommunication;
		_instance = this;
	}

	/**
	 * @return the factory of the messenger running in this JVM, or one that connects over HTTP
	 */
	public static MessengerCommunicationFactory getInstance() {
		MessengerCommunicationFactory instance = _instance;
		if (instance == null) {
			synchronized (MessengerCommunicationFactory.class) {
				if (_instance == null) {
					_instance = new MessengerCommunicationFactory(null);
				}
				instance = _instance;
			}
		}
		return instance;
	}

	@Override
	public IMessengerCommunication getMessengerConnection(final ISpecificAdapter adapter, final String messengerHost, final int messengerPort,
			final String messengerPath, final String logCategory, final int processingTimeout, final int serverPort)
			throws AdapterException, IOException {
		return getMessengerConnection(adapter, messengerHost, messengerPort, messengerPath, logCategory, processingTimeout, serverPort, null);
	}

	@Override
	public IMessengerCommunication getMessengerConnection(final ISpecificAdapter adapter, final String messengerHost, final int messengerPort,
			final String messengerPath, final String logCategory, final int processingTimeout, final int serverPort, final String adapterIP)
			throws AdapterException, IOException {
		if (_directCommunication != null) {
			return _directCommunication;
		}
		return new HttpMessengerCommunication(adapter, messengerHost, messengerPort, messengerPath, logCategory, processingTimeout,
				serverPort, adapterIP);
	}

	@Override
	public boolean usingDirectCommunication() {
		return _directCommunication != null;
	}
}
