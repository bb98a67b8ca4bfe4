/*
 * Declares operations that refresh the agreements of ICppPartner profiles. The two whole-partner
 * methods return nothing, and the first takes boolean flags that choose which parts to include.
 * The other three methods work on one local and remote partner pair together with an
 * ICommunication and report a boolean.
 */
package de.seldadex.xmlpipe.cpa.update;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public interface IAgreementUpdateUtility {

    void updateAllAgreementsFor(ICppPartner p, boolean checkMigration, boolean withPipelines, boolean withCertificates,
            boolean withPackages, boolean updatePrivatePart);

    void updateAllAgreementsForRegistryPartner(ICppPartner p);

    /**
     * Because the throws clause includes Exception, callers must catch or declare Exception; the
     * narrower types listed beside it only name expected failures.
     */
    boolean updateCertificates(String alias, ICommunication communication, ICppPartner local, ICppPartner remote)
            throws CertificateIdNotFoundException, CertificateException, NoSuchProviderException, InstallCertException,
            Exception;

    boolean updateDefaultPipelineOptionCertificates(ICommunication communication, ICppPartner local, ICppPartner remote)
            throws OptionNotFoundException, IdNotFoundException;

    boolean updateDefaultPackagingOptionCertificates(ICommunication communication, ICppPartner local,
            ICppPartner remote) throws OptionNotFoundException, IdNotFoundException;
}
