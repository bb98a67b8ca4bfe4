/*
 * Checks that the updater applies a signed patch jar from the update folder only when the signing
 * chain ends at the update CA. The test builds a throwaway CA, a signer certificate issued by it,
 * and a self-signed rogue certificate with the same subject. It writes the CA as PEM under both
 * certificate resource names on the test class path. It then drops a jar signed first by the rogue
 * and then by the genuine signer, running the updater after each. A second test checks that a
 * folder with only a subfolder and a text file yields no patch.
 */
package de.seldadex.xmlpipe.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

import jdk.security.jarsigner.JarSigner;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import de.callalor.application.update.api.wrapperconf.WrapperConf;
import de.seldadex.xmlpipe.config.AddOnInfoReader;

/**
 * An update package in the update folder is applied by the updater Startup runs when it is signed
 * below the update CA, and refused when another CA signed it. The update CA is made here and put
 * on the class path under update/ca/ for the test only.
 */
class ApplicationUpdaterTest
{
    @Test
    void signedPatchIsAppliedAndForeignSignatureRefused() throws Exception
    {
        // Registers the provider for the whole JVM; if it is already installed, addProvider
        // returns -1 and changes nothing, so a second run in the same JVM does no harm.
        Security.addProvider(new BouncyCastleProvider());
        KeyPair caKeys = rsaKeys();
        // The CA is self-signed: subject and issuer name match, and it is signed with its own
        // private key.
        X509Certificate ca = certificate("CN=Test update CA", caKeys, "CN=Test update CA", caKeys.getPrivate());
        KeyPair signerKeys = rsaKeys();
        // The issuer name equals the CA subject and the CA key signs it, so the path signer → CA
        // verifies.
        X509Certificate signer = certificate("CN=Test patch signer", signerKeys, "CN=Test update CA", caKeys.getPrivate());
        KeyPair rogueKeys = rsaKeys();
        // Same subject as the genuine signer, but self-signed with its own key, so only the
        // issuing key tells the two apart.
        X509Certificate rogue = certificate("CN=Test patch signer", rogueKeys, "CN=Test patch signer", rogueKeys.getPrivate());

        // The folder the test classes are loaded from; files written here resolve as class path
        // resources.
        Path classPath = Path.of(ApplicationUpdaterTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The MIME encoder wraps the Base64 of the DER bytes into lines, framed by the BEGIN/END
        // lines a PEM reader looks for.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(ca.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        // The same CA goes under both resource names, so whichever one the updater reads, the
        // chain must end at this CA.
        for (String name : new String[] { ApplicationUpdater.PONTONCA_CERT, ApplicationUpdater.XP_ROOT_CA })
        {
            // The resource names contain folders, which must exist before the file can be written.
            Files.createDirectories(classPath.resolve(name).getParent());
            Files.writeString(classPath.resolve(name), pem);
        }
        // the updater's folder is "update" beside the folder (or jar folder) Startup is loaded from
        Path startupFolder = Path.of(Startup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Startup loaded from a classes folder gives that folder's parent (target/classes →
        // target). Loaded from a jar, the jar's folder sits one level deeper (lib/x.jar → parent
        // of lib).
        Path home = Files.isDirectory(startupFolder) ? startupFolder.getParent() : startupFolder.getParent().getParent();
        Path updateFolder = Files.createDirectories(home.resolve("update"));
        // The nanoTime suffix makes the target unique per run, so a file left by an earlier run
        // cannot make the first assertion fail or the second pass.
        String target = "updater-test-" + System.nanoTime() + "/hello.txt";
        try
        {
            // The chain here holds only the self-signed rogue certificate.
            writeSignedPatch(updateFolder.resolve("xp-update.jar"), target, rogueKeys.getPrivate(), rogue);
            new ApplicationUpdater(new AddOnInfoReader()).execute();
            assertFalse(Files.exists(home.resolve(target)), "package of a foreign signer must be refused");

            // Overwrites the same jar name; the path lists the signer first and then the CA.
            writeSignedPatch(updateFolder.resolve("xp-update.jar"), target, signerKeys.getPrivate(), signer, ca);
            new ApplicationUpdater(new AddOnInfoReader()).execute();
            assertEquals("patched", Files.readString(home.resolve(target)));
            // A consumed package must not stay behind, or the next start would apply it again.
            assertEquals(0, updateFolder.toFile().list().length);
        }
        finally
        {
            Files.deleteIfExists(classPath.resolve(ApplicationUpdater.PONTONCA_CERT));
            Files.deleteIfExists(classPath.resolve(ApplicationUpdater.XP_ROOT_CA));
            Files.deleteIfExists(home.resolve(target));
            // The run folder can only be removed once it is empty, so the patched file is deleted
            // first.
            Files.deleteIfExists(home.resolve(target).getParent());
        }
    }

    @Test
    void otherEntriesOfTheUpdateFolderAreNoPatch() throws Exception
    {
        Path updateFolder = Files.createTempDirectory("update");
        try
        {
            Files.createDirectory(updateFolder.resolve("ca"));
            Files.writeString(updateFolder.resolve("readme.txt"), "notes");
            // Neither a subfolder named ca nor a .txt file counts as a patch package.
            assertFalse(ApplicationUpdater.preparePatch(updateFolder.toFile()));
            // When there is nothing to prepare, no patch.jar may be created either.
            assertFalse(Files.exists(updateFolder.resolve("patch.jar")));
        }
        finally
        {
            Files.deleteIfExists(updateFolder.resolve("readme.txt"));
            Files.deleteIfExists(updateFolder.resolve("ca"));
            Files.deleteIfExists(updateFolder.resolve("patch.jar"));
            // The temp folder is deleted last, because deleteIfExists fails on a folder that still
            // has entries.
            Files.deleteIfExists(updateFolder);
        }
    }

    /**
     * Writes three entries to an unsigned zip in a temp file. They are a wrapper.conf naming the
     * application id, a diff line that adds target as a file, and that file's content "patched"
     * under dist/. JarSigner then signs the zip with key and the certificate path built from chain
     * in the given order. The signed bytes are collected in memory, written to patch, and the temp
     * zip is deleted.
     */
    private static void writeSignedPatch(Path patch, String target, PrivateKey key, X509Certificate... chain) throws Exception
    {
        File unsigned = File.createTempFile("patch", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned)))
        {
            for (String[] entry : new String[][] { { "META-INF/wrapper.conf", WrapperConf.PROPERTY_APP_ID + "=" + ApplicationUpdater.APP_ID + "\n" },
                    { "META-INF/diff", "ADD\tFILE\t" + target + "\n" }, { "dist/" + target, "patched" } })
            {
                zip.putNextEntry(new ZipEntry(entry[0]));
                // getBytes uses the platform charset; all texts here are ASCII, so the bytes do
                // not depend on it.
                zip.write(entry[1].getBytes());
            }
        }
        // The first certificate of the path must belong to key; any further ones are its issuers.
        JarSigner jarSigner = new JarSigner.Builder(key, CertificateFactory.getInstance("X.509").generateCertPath(List.of(chain))).build();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile in = new ZipFile(unsigned))
        {
            // The signer copies the entries and adds the manifest and signature files to the
            // output.
            jarSigner.sign(in, signed);
        }
        Files.write(patch, signed.toByteArray());
        // Runs after the try closed the ZipFile, so the file is no longer open when it is deleted.
        unsigned.delete();
    }

    private static KeyPair rsaKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Creates a v3 certificate valid from now for 86,400,000 ms (one day). The serial number is
     * the current time in milliseconds, and issuerKey signs it with SHA256withRSA.
     */
    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey) throws Exception
    {
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Principal(issuer),
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86_400_000L), new X500Principal(subject), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }
}
