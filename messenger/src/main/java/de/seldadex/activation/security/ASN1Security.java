package de.seldadex.activation.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OutputEncryptor;

/**
 * This class provides ASN.1 related security utility methods based on BouncyCastle.
 */
public class ASN1Security {

    /**
     * Encrypts <code>plain</code> data using the given X509Certificate <code>receiverCertificate</code>.
     *
     * @param plain               plain data to encrypt
     * @param receiverCertificate {@link X509Certificate} of the receiver
     * @return PKCS7 Bytes of encrypted <code>plain</code> data
     * @throws IOException
     * @throws GeneralSecurityException
     * @throws CMSException
     */
    public static byte[] encrypt(byte[] plain, X509Certificate receiverCertificate) throws IOException, GeneralSecurityException, CMSException {

        if (plain == null) {
            return null;
        }

        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        RecipientInfoGenerator recipientGenerator = new JceKeyTransRecipientInfoGenerator(receiverCertificate);
        generator.addRecipientInfoGenerator(recipientGenerator);

        JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(PKCSObjectIdentifiers.des_EDE3_CBC);
        builder.setProvider("BC");
        OutputEncryptor contentEncryptor = builder.build();

        CMSEnvelopedData cms = generator.generate(new CMSProcessableByteArray(plain), contentEncryptor);

        return cms.getEncoded();
    }

    /**
     * Decrypts <code>pkcs7envelopedData</code> using the given {@link PrivateKey} of the
     * first recipient.
     *
     * @param pkcs7envelopedData
     * @param privateKey         {@link PrivateKey} matching the public key included in the related {@link X509Certificate}
     * @return decrypted bytes, or <code>null</code> if there is no recipient
     * @throws GeneralSecurityException
     * @throws CMSException
     */
    public static byte[] decrypt(byte[] pkcs7envelopedData, PrivateKey privateKey) throws GeneralSecurityException, CMSException {

        CMSEnvelopedData cms = new CMSEnvelopedData(pkcs7envelopedData);
        Collection<RecipientInformation> recipients = cms.getRecipientInfos().getRecipients();

        Iterator<RecipientInformation> iterator = recipients.iterator();
        if (iterator.hasNext()) {
            KeyTransRecipientInformation rinfo = (KeyTransRecipientInformation) iterator.next();
            Recipient recipient = new JceKeyTransEnvelopedRecipient(privateKey);
            return rinfo.getContent(recipient);
        }

        return null;
    }
}
