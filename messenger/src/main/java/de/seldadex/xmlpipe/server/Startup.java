package de.seldadex.xmlpipe.server;

import de.callalor.xmlpipe.bootstrap.ResultCode;
import de.seldadex.xmlpipe.activation.ClusterModeException;
import de.seldadex.xmlpipe.config.AddOnInfoReader;
import de.schlichtherle.truezip.file.TFile;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidKeyException;
import java.security.Security;
import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.xml.stream.XMLInputFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.crypto.SantuarioUtil;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.xml.security.Init;
import org.hibernate.HibernateException;
import org.springframework.beans.FatalBeanException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Startup handles the entry point for getting the messenger up and running. */
public class Startup
{
    /** logger for this class */
    private static final Logger _log = LogManager.getLogger(Startup.class);

    /** Prefix of startup error messages. */
    private static final String COULD_NOT_START_CALLALOR_X_P_ERROR = "Could not start Callalor X/P. Error: ";

    /** System property selecting the W3C XML schema factory implementation. */
    private static final String SCHEMA_FACTORY_PROPERTY = "javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema";

    static {
        // These are set in the static initializer, which runs when the class is initialized and
        // therefore before main. java.util.logging reads them when it is first used.
        System.setProperty("java.util.logging.manager", "org.apache.logging.log4j.jul.LogManager");
        System.setProperty("log4j.jul.LoggerAdapter", "org.apache.logging.log4j.jul.CoreLoggerAdapter");

        // DNS cache times, unless configured otherwise
        Security.setProperty("networkaddress.cache.ttl", System.getProperty("networkaddress.cache.ttl", "3000")); // seconds
        // Each getProperty default keeps a value passed on the command line. Without one,
        // addresses are cached for 3000 seconds and failed lookups for 5 seconds.
        Security.setProperty("networkaddress.cache.negative.ttl", System.getProperty("networkaddress.cache.negative.ttl", "5")); // seconds

        // allow all authentication schemes for proxy tunneling, unless configured otherwise
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", System.getProperty("jdk.http.auth.tunneling.disabledSchemes", ""));

        // keep-alive timeout of idle connections of the JDK HTTP client, unless configured otherwise
        System.setProperty("jdk.httpclient.keepalive.timeout", System.getProperty("jdk.httpclient.keepalive.timeout", "3000")); // in seconds

        // do not repeat a request when the underlying connection has been dropped, unless configured otherwise
        System.setProperty("jdk.httpclient.disableRetryConnect", System.getProperty("jdk.httpclient.disableRetryConnect", "true"));

        /*
         * Retrieve current locale before setting the default english locale; the
         * user's country is kept, while the language is set to english.
         */
        Locale systemLocal = Locale.getDefault();
        // Example: with a system default of German/Germany, the default locale becomes English
        // while user.country stays "DE".
        Locale.setDefault(Locale.ENGLISH);
        System.setProperty("user.country", systemLocal.getCountry());
        System.setProperty("user.language", Locale.ENGLISH.getLanguage());

        System.setProperty("org.mortbay.http.Version.paranoid", "true");

        // use the JDK's built-in XML schema factory
        System.setProperty(SCHEMA_FACTORY_PROPERTY,
                           "com.sun.org.apache.xerces.internal.jaxp.validation.XMLSchemaFactory");

        // mail mime handler to save Disposition Notification
        final MailcapCommandMap mailcap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        // This maps the message/disposition-notification MIME type to the named handler class. The
        // cast fails if the default command map is not a MailcapCommandMap.
        mailcap.addMailcap("message/disposition-notification;; " +
                "x-java-content-handler=" +
                "de.seldadex.xmlpipe.mail.disposition_notification");
        // The modified map is installed back as the JVM-wide default.
        CommandMap.setDefaultCommandMap(mailcap);
        System.setProperty("mail.mime.encodeparameters", "false");
        // do not use canonical host names for mail addresses
        System.setProperty("mail.mime.address.usecanonicalhostname", "false");

        // restrict the Java classes HSQLDB may call as routines
        System.setProperty("hsqldb.method_class_names", "abc");

        // TLS named groups: Brainpool curves first, then secp256r1 and secp384r1, unless configured otherwise
        System.setProperty("jdk.tls.namedGroups",
                           System.getProperty(
                                   "jdk.tls.namedGroups",
                                   "brainpoolP256r1, brainpoolP256r1tls13, brainpoolP384r1tls13, brainpoolP512r1tls13, brainpoolP384r1, brainpoolP512r1, secp256r1, secp384r1"));

        // initialise BouncyCastle
        BouncyCastleProviderInitializer.initialize();

        // Initialise Santuario API
        Security.addProvider(SantuarioUtil.getSantuarioProvider());
        // WSSConfig is initialized only after the Santuario provider has been registered.
        WSSConfig.init();

        // initialise security
        _log.info("initializing XML Security");
        // Set before Init.init() so the value is in place when XML Security initializes.
        System.setProperty("org.apache.xml.security.ignoreLineBreaks", "true");
        Init.init();

        // needed for TrueZIP initialisation
        new TFile("test.true");
    }

    /**
     * Starts the messenger and waits until the server has finished.
     *
     * @return result code of the server
     */
    public Integer start()
    {
        try
        {
            //make sure somebody has not removed the unrestricted cryptography policy files
            checkCryptoStrength();

            // ensure needed implementation of SchemaFactory has been set
            _log.info("Using SchemaFactory implementation: " + System.getProperty(SCHEMA_FACTORY_PROPERTY));
            // A factory is created only to log which implementation is picked up.
            _log.info("Using XMLInputFactory implementation: " + XMLInputFactory.newFactory().getClass().getName());

            // initialise spring
            ApplicationContext context = new ClassPathXmlApplicationContext("de/seldadex/xmlpipe/spring.xml");
            Server server = context.getBean("server", Server.class);
            // Any exception from context creation or init() is handled by the catch blocks below.
            server.init();

            synchronized (server)
            {
                // This blocks the main thread until some other code calls notify on the server
                // object. wait() requires holding its monitor.
                server.wait();
            }

            // The result code is read only after the server has been notified.
            return server.getResultCode();
        }
        catch (InvalidKeyException e)
        {
            // missing 'local_policy.jar' and 'US_export_policy.jar' in JRE security directory
            System.err.println("Java runtime does not have the 'Unlimited Crypto Strength Jurisdiction Policy Files' installed !");
            System.err.println("This prevents CallalorXP from using high-level encryption. ");
            System.err.println("please download these policy files from your JRE vendor and install them into jre/lib/security/");
            System.exit(1);
        }
        catch (FatalBeanException e)
        {
            Throwable t;
            // This loop has an empty body and only walks to the root cause of the exception chain.
            for (t = e; t.getCause() != null; t = t.getCause());
            // Root causes from Hibernate or JDBC get the database-configuration message instead of
            // the generic one.
            if (!(t instanceof HibernateException) && !(t instanceof SQLException))
            {
                // Cluster mode failures print only their message, without a stack trace.
                if (t instanceof ClusterModeException c)
                {
                    System.err.println(COULD_NOT_START_CALLALOR_X_P_ERROR + c.getMessage());
                    System.exit(1);
                }
                else
                {
                    System.err.println(COULD_NOT_START_CALLALOR_X_P_ERROR + t);
                    t.printStackTrace();
                    System.exit(1);
                }
            }
            else
            {
                System.err.println("Database layer could not be initialised: " + t.getMessage() + "\n" + "please check database configuration.");
                t.printStackTrace();
                System.exit(1);
            }
        }
        catch (Exception e)
        {
            System.err.println(COULD_NOT_START_CALLALOR_X_P_ERROR + e);
            e.printStackTrace();
            System.exit(1);
        }

        // Every catch branch calls System.exit, which does not return normally. This return only
        // completes the method.
        return ResultCode.SHUTDOWN.getResultCode();
    }

    /**
     * Make sure somebody has not removed the "unlimited strength cryptography" policy files belonging to the base
     * JDK install.
     *
     * @throws Exception raised exception
     */
    private void checkCryptoStrength() throws Exception
    {
        // Example: a runtime limited to 128-bit AES fails the check below.
        int maxKeyLengthAES = Cipher.getMaxAllowedKeyLength("AES");

        if (maxKeyLengthAES < 256)
        {
            // This is caught in start(), which prints the policy-file hint and exits with status
            // 1.
            throw new InvalidKeyException("Java runtime does not permit AES-256 encryption");
        }
    }

    /**
     * main method, cleans the temp folder, runs the application updater and invokes {@link #start()}
     *
     * @param args CLI-args
     * @throws Exception e
     */
    public static void main(final String[] args) throws Exception
    {
        // PONTONXP_HOME is read as a Java system property, not an environment variable. Without
        // it, the temp folder is neither cleaned nor redirected.
        String pontonxpHome = System.getProperty("PONTONXP_HOME");
        if (pontonxpHome != null)
        {
            // Example: a home of /opt/px gives /opt/px/work/temp.
            Path tempFolder = Path.of(pontonxpHome, "work", "temp").toAbsolutePath();
            // Set before the rest of the application starts, so later temp files land in this
            // folder.
            System.setProperty("java.io.tmpdir", tempFolder.toString());
            if (Files.exists(tempFolder))
            {
                AtomicInteger count = new AtomicInteger();
                long startDeletion = System.currentTimeMillis();
                Files.walkFileTree(tempFolder, new SimpleFileVisitor<>()
                {
                    @Override
                    public FileVisitResult visitFile(final Path file,
                                                     final BasicFileAttributes attrs) throws IOException
                    {
                        // A file that cannot be deleted throws IOException out of main, and the
                        // messenger is not started.
                        Files.delete(file);
                        count.getAndIncrement();
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(final Path dir,
                                                              final IOException exc) throws IOException
                    {
                        // Subdirectories are removed after their contents. The temp folder itself
                        // is kept.
                        if (!tempFolder.equals(dir.toAbsolutePath()))
                        {
                            Files.delete(dir);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
                // This is integer division, so 1999 ms is reported as 1 second.
                long durationDeletion = (System.currentTimeMillis() - startDeletion) / 1000;
                System.out.println("Deleted " + count + " files in " + durationDeletion + " seconds in the temp folder " + tempFolder);
            }
            else
            {
                Files.createDirectories(tempFolder);
                System.out.println("Created temp folder: " + tempFolder);
            }
        }

        AddOnInfoReader addOnInfoReader;
        addOnInfoReader = new AddOnInfoReader();

        ApplicationUpdater applicationUpdater = new ApplicationUpdater(addOnInfoReader);
        // The updater runs before the messenger is started.
        applicationUpdater.execute();

        final Startup startup = new Startup();
        Integer resultCode = startup.start();
        System.out.println("System Exit Code: " + resultCode);
        // The server's result code becomes the process exit status.
        System.exit(resultCode);
    }
}
