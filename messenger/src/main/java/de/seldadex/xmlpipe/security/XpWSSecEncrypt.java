/*
 * Extends WS-Security encryption so that, after the base class builds the EncryptedKey element,
 * the first xenc AgreementMethod inside it is swapped for a rebuilt one whose recipient KeyInfo
 * holds X509Data for the recipient certificate. The X509Data form follows the key identifier type:
 * the whole certificate, the issuer and serial, or the subject key identifier. The flag from
 * setEmbedRecipientX509Data is read only during createEncryptedKeyElement, so it must be set
 * before the encrypted key is created.
 */
package de.seldadex.xmlpipe.security;

import java.security.cert.X509Certificate;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.xml.security.encryption.keys.content.AgreementMethodImpl;
import org.apache.xml.security.encryption.params.KeyAgreementParameters;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509Certificate;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.keys.content.x509.XMLX509SKI;
import org.w3c.dom.NodeList;

public class XpWSSecEncrypt extends WSSecEncrypt
{
    private boolean embedRecipientX509Data = true;

    public XpWSSecEncrypt(WSSecHeader secHeader)
    {
        super(secHeader);
    }

    /**
     * @param embedRecipientX509Data false to leave the recipient X509Data out of the AgreementMethod
     *                               (the element is then not rebuilt); true by default
     */
    public void setEmbedRecipientX509Data(boolean embedRecipientX509Data)
    {
        this.embedRecipientX509Data = embedRecipientX509Data;
    }

    @Override
    protected void createEncryptedKeyElement(X509Certificate remoteCert, Crypto crypto, KeyAgreementParameters dhSpec)
            throws WSSecurityException
    {
        // The base call must run first, because it creates the EncryptedKey element that the
        // lookup below searches.
        super.createEncryptedKeyElement(remoteCert, crypto, dhSpec);
        
        NodeList agreementMethodList = this.getEncryptedKeyElement()
                .getElementsByTagNameNS("http://www.w3.org/2001/04/xmlenc#", "AgreementMethod");
        
        // With the flag off or no AgreementMethod present, the element is left exactly as the base
        // class built it.
        if(embedRecipientX509Data && agreementMethodList.getLength() > 0)
        {
            try
            {
                // The new element is built from the same dhSpec rather than by editing the
                // existing one.
                AgreementMethodImpl agreementMethod = new AgreementMethodImpl(getDocument(), dhSpec);
                X509Data x509Data = new X509Data(getDocument());
                // For any other identifier type nothing is added, yet the replacement below still
                // happens.
                switch(this.keyIdentifierType)
                {
                case 1: // X.509 certificate
                    x509Data.add(new XMLX509Certificate(this.getDocument(),remoteCert));
                    agreementMethod.getRecipientKeyInfo().add(x509Data);
                    break;
                case 2: // issuer serial
                    x509Data.add(new XMLX509IssuerSerial(this.getDocument(),remoteCert));
                    agreementMethod.getRecipientKeyInfo().add(x509Data);
                    break;
                case 4: // subject key identifier
                    x509Data.add(new XMLX509SKI(this.getDocument(),remoteCert));
                    agreementMethod.getRecipientKeyInfo().add(x509Data);
                    break;
                default:
                    break;
                }
               
                // Only the first AgreementMethod in document order is replaced, and it keeps its
                // place under the same parent.
                agreementMethodList.item(0).getParentNode()
                        .replaceChild(agreementMethod.getElement(), agreementMethodList.item(0));
            }
            catch (XMLSecurityException e)
            {
                // XML security errors are wrapped unchecked, since this override may only declare
                // WSSecurityException.
                throw new RuntimeException(e);
            }
        }
    }
    
}
