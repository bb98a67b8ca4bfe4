/*
 * Starts the server and keeps the process alive until it stops. main first runs the application
 * updater. Startup then registers the Bouncy Castle provider, checks that the runtime accepts
 * 256-bit AES keys, builds the Spring context from spring.xml and calls init on its "server" bean.
 * The calling thread waits on the server object until notified and returns the server's result
 * code, which main uses as the process exit status. Startup failures print a message and exit with
 * status 1.
 */
package de.seldadex.xmlpipe.server;

import de.callalor.xmlpipe.bootstrap.ResultCode;
import de.seldadex.xmlpipe.config.AddOnInfoReader;

import java.security.InvalidKeyException;
import java.security.Security;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.hibernate.HibernateException;
import org.springframework.beans.FatalBeanException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Startup {
    public Startup() {
        Security.addProvider(new BouncyCastleProvider());

        // cache resolved network addresses for one hour
        Security.setProperty("networkaddress.cache.ttl", "3600");
    }

    public Integer start() {
        try {
            checkCryptoStrength();

            ApplicationContext context = new ClassPathXmlApplicationContext("de/seldadex/xmlpipe/spring.xml");
            IServer server = (IServer) context.getBean("server");

            server.init();

            // wait for server to shut down
            synchronized (server) {
                // Blocks until some code calls notify or notifyAll on the server object; the
                // monitor must be held to call wait.
                server.wait();
            }
            return server.getResultCode();
        } catch (InvalidKeyException e) {
            System.err.println("Java runtime does not have the 'Unlimited Crypto Strength Jurisdiction Policy Files' installed !");
            System.err.println("This prevents CallalorXP from using high-level encryption. ");
            System.err.println("please download these policy files from your JRE vendor and install them into jre/lib/security/");

            System.exit(1);
        } catch (FatalBeanException h) {
            // Spring wraps bean creation failures, so the chain is walked to its root cause to
            // tell database problems apart from other errors.
            Throwable t = h;
            while (t.getCause() != null) {
                t = t.getCause();
            }

            if ((t instanceof HibernateException) || (t instanceof SQLException)) {
                System.err.println("Database layer could not be initialised: " + t.getMessage() + "\nplease check database configuration.");
                System.exit(1);
            } else {
                System.err.println("Could not start Callalor X/P. Error: " + t.toString());
                t.printStackTrace();
                System.exit(1);
            }
        } catch (Exception e) {
            System.err.println("Could not start Callalor X/P. Error: " + e.toString());
            e.printStackTrace();
            System.exit(1);
        }
        // Each catch branch calls System.exit first, so this return only satisfies Java's need for
        // a return on every path.
        return ResultCode.SHUTDOWN.getResultCode();
    }

    private void checkCryptoStrength() throws Exception {
        // check for weak crypto
        Cipher cipher1 = Cipher.getInstance("AES");
        // A 32-byte key is 256 bits; a runtime limited to weaker AES rejects it in init with an
        // InvalidKeyException, which start reports.
        SecretKey key = new SecretKeySpec(new byte[32], "AES"); // 256 bits..
        cipher1.init(Cipher.ENCRYPT_MODE, key);
    }

    public static void main(final String[] args) throws Exception {

        AddOnInfoReader addOnInfoReader = new AddOnInfoReader();
        ApplicationUpdater applicationUpdater = new ApplicationUpdater(addOnInfoReader);
        applicationUpdater.execute();

        Startup startup = new Startup();
        Integer resultCode = startup.start();
        System.out.println("System Exit Code: " + resultCode);
        System.exit(resultCode);
    }

}
