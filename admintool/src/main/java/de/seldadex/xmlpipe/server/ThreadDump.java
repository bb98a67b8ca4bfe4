package de.seldadex.xmlpipe.server;

import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerConfigBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;
import javax.xml.bind.JAXBException;

import org.springframework.context.ApplicationEventPublisher;

public class ThreadDump {
    private File _xpHome;

    private final IServerConfigBean _config;

    public ThreadDump(final ApplicationEventPublisher applicationEventPublisher) throws IOException, JAXBException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, NoSuchProviderException {
        File configFile;

        // Check via system property PONTONXP_HOME
        String xpHomeString = System.getProperty("PONTONXP_HOME");

        // An unset or empty home falls back to the current working directory, which is published
        // as the system property for later code.
        if (xpHomeString == null || xpHomeString.length() == 0) {
            _xpHome = new File("").getCanonicalFile();
            // Set additional system property PONTONXP_HOME
            System.setProperty("PONTONXP_HOME", _xpHome.getCanonicalPath());
        } else {
            _xpHome = new File(xpHomeString);
        }
        configFile = new File(_xpHome, "config/server.xml");

        String clusterFolderString = System.getProperty("XP_CONFIG_FOLDER");
        // A set config folder overrides the home-based path; only server.xml inside it is used.
        if (clusterFolderString != null) {
            configFile = new File(clusterFolderString, "server.xml");
        }

        if (!configFile.exists()) {
            throw new FileNotFoundException("Unable to find the main configuration file " + configFile);
        }

        _config = new ServerConfigBean(new PasswordCrypt("IpIndependent"), applicationEventPublisher);
        _config.setConfigFile(configFile);

        // open a socket, and send a thread dump command to lifecycle service.
        try {
            Socket socket = new Socket("127.0.0.1", _config.getLifeCycleServicePort());

            OutputStream stream = socket.getOutputStream();

            // Each char is sent as its low byte via write(int), one byte per character with no
            // terminator; closing the stream marks the end.
            for (int i = 0; i < LifeCycleAction.THREADDUMP.toString().length(); i++) {
                stream.write(LifeCycleAction.THREADDUMP.toString().charAt(i));
            }
            stream.flush();
            stream.close();
            socket.close();
        } catch (IOException e) {
            System.err.println("Could not send shutdown command. Reason: " + e.toString());
            System.exit(1);
        }
    }

    public static void main(final String[] args) {
        try {
            new ThreadDump(null);
        } catch (Exception e) {
            System.err.println(e.toString());
            System.exit(1);
        }
    }
}
