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

public class Shutdown {
    private File _xpHome;

    private final IServerConfigBean _config;

    public Shutdown() throws IOException, JAXBException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, NoSuchProviderException {
        File configFile;

        // Check via system property PONTONXP_HOME
        String xpHomeString = System.getProperty("PONTONXP_HOME");

        // An unset or empty home falls back to the current working directory, which is then
        // published so later code sees the same home.
        if (xpHomeString == null || xpHomeString.length() == 0) {
            _xpHome = new File("").getCanonicalFile();

            // Set additional system property PONTONXP_HOME
            System.setProperty("PONTONXP_HOME", _xpHome.getCanonicalPath());
        } else {
            _xpHome = new File(xpHomeString);
        }
        configFile = new File(_xpHome, "config/server.xml");

        String clusterFolderString = System.getProperty("XP_CONFIG_FOLDER");
        // When set, this folder replaces the home-based location; the home is still resolved and
        // published above.
        if (clusterFolderString != null) {
            configFile = new File(clusterFolderString, "server.xml");
        }

        if (!configFile.exists()) {
            throw new FileNotFoundException("Unable to find the main configuration file " + configFile);
        }

        _config = new ServerConfigBean(new PasswordCrypt("IpIndependent"), null);
        _config.setConfigFile(configFile);

        // open a socket, and send a shutdown command to lifecycle service.

        try {
            Socket socket = new Socket("127.0.0.1", _config.getLifeCycleServicePort());

            OutputStream stream = socket.getOutputStream();

            // write(int) keeps only the low eight bits of each char, so the action name goes out
            // as one byte per character with no terminator; closing the socket ends the stream.
            for (int i = 0; i < LifeCycleAction.SHUTDOWN.toString().length(); i++) {
                stream.write(LifeCycleAction.SHUTDOWN.toString().charAt(i));
            }
            stream.flush();
            stream.close();
            socket.close();
        } catch (IOException e) {
            System.err.println("Could not send shutdown command. Reason: " + e.toString());
            System.exit(1);
        }
    }

    public static void main(String[] args) {
        try {
            new Shutdown();
        } catch (Exception e) {
            // Constructor failures such as a missing server.xml are printed, and the process
            // then ends with status 1.
            System.err.println(e.toString());
            System.exit(1);
        }
    }
}
