/*
 * A command-line tool that asks a running messenger to shut down. It resolves the home directory
 * and the location of server.xml, and reads the server configuration to learn the life-cycle port.
 * It then connects to that port on the loopback address and writes the SHUTDOWN action name.
 * Failing to reach the port, or any exception seen by main, ends the process with exit code 1.
 */
package de.seldadex.xmlpipe.server;

import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.config.ServerConfigBean;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.springframework.context.ApplicationEventPublisher;

public class Shutdown {
    private File _xpHome;
    private final IServerConfigBean _config;

    public Shutdown() throws IOException, JAXBException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, NoSuchProviderException {
        // If the home property is missing or empty, the canonical working directory is used and
        // written back into the property, so code reading it later sees the same path.
        String xpHomeString = System.getProperty("PONTONXP_HOME");
        if (xpHomeString != null && xpHomeString.length() != 0) {
            _xpHome = new File(xpHomeString);
        } else {
            _xpHome = new File("").getCanonicalFile();
            System.setProperty("PONTONXP_HOME", _xpHome.getCanonicalPath());
        }
        File configFile = new File(_xpHome, "config/server.xml");

        //Prüfe, ob der Dateipfad in einer System Variable gespeichert ist
        String clusterFolderString = System.getProperty("XP_CONFIG_FOLDER");
        // When the folder property is set, server.xml is looked up in that folder instead of under
        // the home directory.
        if (clusterFolderString != null) {
            configFile = new File(clusterFolderString, "server.xml");
        }

        _config = readServerConfig(configFile, null);

        try {
            // Connects on the loopback address, the only address LifeCycleService binds to.
            Socket socket = new Socket("127.0.0.1", _config.getLifeCycleServicePort());
            OutputStream stream = socket.getOutputStream();
            // write(int) sends each character as one byte, which carries the name unchanged
            // because enum names are ASCII. No terminator is written: closing the stream gives the
            // reader end of stream, which ends its command.
            for (int i = 0; i < LifeCycleAction.SHUTDOWN.toString().length(); i++) {
                stream.write(LifeCycleAction.SHUTDOWN.toString().charAt(i));
            }
            stream.flush();
            stream.close();
            socket.close();
        } catch (IOException e) {
            System.err.println("Could not send shutdown command. Reason: " + e.toString());
            // Exit code 1 when the port cannot be reached; configuration errors end with 1 in
            // main.
            System.exit(1);
        }
    }

    /**
     * The messenger moves server.xml into its database at the first start, so the config is read
     * from that database (DATABASE_* environment, as the messenger reads it); a server.xml still in
     * the config folder is imported first, as the messenger does.
     */
    static IServerConfigBean readServerConfig(final File configFile, final ApplicationEventPublisher publisher)
            throws JAXBException {
        // The session factory exists only to build the configuration. It is closed in finally,
        // whether construction succeeds or throws.
        final PasswordCrypt crypt = new PasswordCrypt("IpIndependent");
        final HibernateSessionFactory sessionFactory = new HibernateSessionFactory(new DatabaseConfig(crypt, System.getenv()));
        sessionFactory.initSessionFactory();
        try {
            final ServerConfigBean config = new ServerConfigBean(crypt, publisher, new MessengerConfigDAO(sessionFactory));
            config.setConfigFile(configFile);
            return config;
        } finally {
            sessionFactory.close();
        }
    }

    /**
     * Any exception from configuration reading is printed and ends the process with exit code 1.
     */
    public static void main(final String[] args) {
        try {
            new Shutdown();
        } catch (Exception e) {
            System.err.println(e.toString());
            System.exit(1);
        }
    }
}
