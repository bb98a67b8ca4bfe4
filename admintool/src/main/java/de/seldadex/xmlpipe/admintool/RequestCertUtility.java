/*
 * Copies the subject fields of an X.509 certificate into a request bean and derives a key-pair
 * label for it. Each field is read through the injected Certificate object and set on the bean on
 * its own. The key algorithm text from CertificateUtility is then parsed into the label.
 */
package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class RequestCertUtility {

    private final Certificate _certificate;
    private final CertificateUtility certificateUtility;

    public RequestCertUtility(Certificate certificate, CertificateUtility certificateUtility) {
        this._certificate = certificate;
        this.certificateUtility = certificateUtility;
    }
    
    /**
     * Each field read has its own try block. A CertificateException for one field leaves only that
     * bean property unset, and the other fields are still filled. The exception is dropped without
     * logging.
     */
    public void fillRequestCetBean(X509Certificate cert, IRequestCertBean bean) {
        try {
            bean.setC(_certificate.retrieveC(cert));
        } catch (CertificateException e1) {}
        try {
            bean.setL(_certificate.retrieveL(cert));
        } catch (CertificateException e1) {}
        try {
            bean.setSt(_certificate.retrieveSt(cert));
        } catch (CertificateException e1) {}
        try
        {
            bean.setCn(_certificate.retrieveCN(cert));
        }
        catch (CertificateException e1)
        {
            //do nothing
        }
        try {
            bean.setEmail(_certificate.retrieveEmail(cert));
        } catch (CertificateException e1) {}
        try {
            bean.setO(_certificate.retrieveO(cert));
        } catch (CertificateException e1) {}
        try {
            bean.setOu(_certificate.retrieveOU(cert));
        } catch (CertificateException e1) {}
        try
        {
            bean.setPhone(_certificate.retrievePhone(cert));
        }
        catch (CertificateException e1)
        {
            //do nothing
        }
        try
        {
            bean.setFax(_certificate.retrieveFax(cert));
        }
        catch (CertificateException e1)
        {
            //do nothing
        }
        String keyAlgorithmInfo = certificateUtility.getKeyAlgorithmInfo(cert);
        // Spaces and closing brackets are removed, and the rest is split at the opening bracket.
        // For an input such as "RSA [2048]", this gives "RSA[2048" and then the parts "RSA" and
        // "2048".
        String[] parts = keyAlgorithmInfo.replace(" ", "").replace("]", "").split("\\[");
        // Text without exactly one opening bracket gives a different part count, and then the key
        // pair is left unset.
        if (parts.length == 2)
        {
            // RSA keys keep the algorithm as a prefix, which gives RSA_2048 in the example. For
            // any other algorithm, only the bracketed part is stored.
            if (parts[0].equalsIgnoreCase("RSA")) {
                bean.setKeyPair("RSA_" + parts[1]);
            }
            else bean.setKeyPair(parts[1]);
        }
    }
}
