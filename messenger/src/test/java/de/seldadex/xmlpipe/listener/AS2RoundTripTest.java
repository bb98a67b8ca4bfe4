package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.server.TestMessenger;

class AS2RoundTripTest
{
    @TempDir
    Path dir;

    static CppPartner partner(ApplicationContext context, String id) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + id);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 400L * 24 * 3600000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        CppPartner partner = context.getBean(ICppPartnerFactory.class).create();
        partner.init(id, id, id, false);
        partner.addPrivateKey(certificate, keys.getPrivate(), "keypass");
        partner.save();
        return partner;
    }

    @Test
    void as2MessageIsSignedEncryptedCompressedAndAnsweredWithASignedMdn() throws Exception
    {
        ApplicationContext context = TestMessenger.get().getContext();
        MessengerConfig config = context.getBean(MessengerConfig.class);
        boolean loopback = config.isLoopback();
        config.setLoopback(true);
        try
        {
            CppPartner sender = partner(context, "it11as2a");
            CppPartner receiver = partner(context, "it11as2b");
            Agreement agreement = context.getBean(IAgreementFactory.class).create();
            agreement.init(sender, receiver, "AS2");
            agreement.setId("it11as2");
            Communication communication = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
            communication.setTransportURL("http://127.0.0.1:" + TestMessenger.LISTENER_PORT + "/as2");
            // loopback: the receiving side holds the agreement with the receiver as own partner
            Agreement back = context.getBean(IAgreementFactory.class).create();
            back.init(receiver, sender, "AS2");
            back.setId("it11as2back");
            // both sides of the loopback: what the sender does, the receiver expects; its MDNs go back signed
            for (Communication c : new Communication[] { communication, back.getCommunication(sender.getLocalId(), receiver.getLocalId()),
                    back.getCommunication(receiver.getLocalId(), sender.getLocalId()) })
            {
                c.setPackagingOptionValue("/RequestMDN", "SHA-256 signed", "list");
                c.setPackagingOptionValue("/SignMessage", "SHA-256 signed", "list");
                c.setPackagingOptionValue("/EncryptMessage", "true", "boolean");
                c.setPackagingOptionValue("/EncryptMessage/ExtendedEncryptionAlgorithm", "AES256_CBC", "list");
                c.setPackagingOptionValue("/CompressMessage", "true", "boolean");
            }
            agreement.save();
            back.save();

            XpMessage message = new XpMessage();
            message.setAgreement(agreement);
            message.setCommunication(communication);
            message.setOwnPartner(sender);
            message.setCommunicationPartner(receiver);
            message.setSenderLocalId(sender.getLocalId());
            message.setReceiverLocalId(receiver.getLocalId());
            message.setMessageId("it11-as2-1");
            message.setMessageTimestamp(new Date());
            message.setCurrentContentType("application/xml");
            message.setCurrentContentReferenceFolder(dir.toFile());
            message.setCurrentContentReference(Files.writeString(dir.resolve("payload.xml"), "<order>4711</order>").toFile());
            File packaged = dir.resolve("packaged.dat").toFile();
            File header = dir.resolve("header.dat").toFile();
            // registered as the outbound queue does before packaging (the MDN data refers to it)
            context.getBean(de.seldadex.xmlpipe.messenger.database.tables.MessageDAO.class).registerMessage(message);
            context.getBean("AS2", BasePackager.class).storePrequeueingFormat(message, packaged, header);

            // as the listener receives it: headers, blank line, body
            Map<String, String> headers;
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(header.toPath())))
            {
                headers = (Map<String, String>) in.readObject();
            }
            File request = dir.resolve("request.dat").toFile();
            try (OutputStream out = Files.newOutputStream(request.toPath()))
            {
                for (Map.Entry<String, String> h : headers.entrySet())
                {
                    out.write((h.getKey() + ": " + h.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes());
                out.write(Files.readAllBytes(packaged.toPath()));
            }
            ASReport mdn = context.getBean(AS2Listener.class).processRequest(new MessageRequest(request, new HashMap<>()), "http://127.0.0.1/as2");
            // signed, encrypted and compressed as agreed; unpacked again it holds an <order> the agreement
            // lists no document type for: the signed MDN reports the failure
            assertEquals("application/pkcs7-mime; name=\"smime.p7m\"; smime-type=enveloped-data", headers.get("Content-Type"));
            assertEquals(ASReport.DispositionType.FAILED.getEnumValue(), mdn.getMDN().getDispositionType());
            assertEquals(ASReport.DispositionModifier.ERROR.getEnumValue(), mdn.getMDN().getDispositionModifier());
            assertEquals(ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR.getEnumValue(), mdn.getMDN().getDispositionModifierText());
            // the error names the root element of the payload, read after verify, decrypt and decompress
            assertTrue(mdn.getMDN().getErrorIterator().next().contains("root element order"));
            assertTrue(mdn.getReportMimePart().getContentType().startsWith("multipart/signed"), mdn.getReportMimePart().getContentType());
        }
        finally
        {
            config.setLoopback(loopback);
        }
    }
}
