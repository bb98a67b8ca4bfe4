/*
 * Wraps a stored partner certificate record for a dashboard view. Most getters pass straight
 * through to the wrapped record, while three display values are computed once in the constructor:
 * a status string based on the revocation status and the validity end relative to a
 * caller-supplied reference time, and both validity bounds formatted as UTC text. These derived
 * strings do not follow later changes, so a different reference time needs a new instance.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.certificate.ExtendedKeyUsage;
import de.callalor.xmlpipe.rest.certificate.KeyUsage;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.hibernate.SubjectAlternativeName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;

@Schema(description = "Partner certificate data enriched with dashboard display status.")
public class PartnerCertificateStatusDto
{
    /**
     * Dates are converted to an Instant before formatting, so any offset is shown as UTC; for
     * example, 10:00 at +02:00 is written as 08:00:00.000Z.
     */
    private static final DateTimeFormatter ISO_INSTANT_MILLIS = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * Shared with the pass-through getters, which read the record on each call instead of copying
     * its values.
     */
    private final PartnerCertificateData certificateData;

    private final String partnerDisplayName;

    private final String validationStatus;

    private final String validFromDateString;

    private final String validToDateString;

    public PartnerCertificateStatusDto(final PartnerCertificateData certificateData, final String partnerDisplayName,
            final OffsetDateTime referenceDate)
    {
        this.certificateData = certificateData;
        // A null display name becomes an empty string, so the getter never returns null.
        this.partnerDisplayName = partnerDisplayName == null ? "" : partnerDisplayName;
        // The certificate record must be non-null, because it is read here and on the next two
        // lines.
        this.validationStatus = createValidationStatus(certificateData, referenceDate);
        this.validFromDateString = formatDate(certificateData.getValidFrom());
        this.validToDateString = formatDate(certificateData.getValidTo());
    }

    public Long getPartnerCertificateDataId()
    {
        return certificateData.getPartnerCertificateDataId();
    }

    public String getPartnerId()
    {
        return certificateData.getPartnerId();
    }

    public byte[] getCertificate()
    {
        return certificateData.getCertificate();
    }

    public String getSubjectKeyIdentifier()
    {
        return certificateData.getSubjectKeyIdentifier();
    }

    public String getInternalCertId()
    {
        return certificateData.getInternalCertId();
    }

    public String getSerial()
    {
        return certificateData.getSerial();
    }

    public String getIssuer()
    {
        return certificateData.getIssuer();
    }

    public String getSubjectDn()
    {
        return certificateData.getSubjectDn();
    }

    public String getKeyPairAlgo()
    {
        return certificateData.getKeyPairAlgo();
    }

    public List<KeyUsage> getKeyUsage()
    {
        return certificateData.getKeyUsage();
    }

    public List<ExtendedKeyUsage> getExtendedKeyUsage()
    {
        return certificateData.getExtendedKeyUsage();
    }

    public OffsetDateTime getValidFrom()
    {
        return certificateData.getValidFrom();
    }

    public OffsetDateTime getValidTo()
    {
        return certificateData.getValidTo();
    }

    public String getRevocationStatus()
    {
        return certificateData.getRevocationStatus();
    }

    public OffsetDateTime getLastSuccessfulRevocationCheck()
    {
        return certificateData.getLastSuccessfulRevocationCheck();
    }

    public Set<SubjectAlternativeName> getSubjectAlternativeNames()
    {
        return certificateData.getSubjectAlternativeNames();
    }

    public String getPartnerDisplayName()
    {
        return partnerDisplayName;
    }

    public String getValidationStatus()
    {
        return validationStatus;
    }

    public String getValidFromDateString()
    {
        return validFromDateString;
    }

    public String getValidToDateString()
    {
        return validToDateString;
    }

    /**
     * The checks run in order and the first match wins: a revoked certificate is reported as
     * revoked whatever its dates are, and a missing end date counts as valid. The reference date
     * is read only after these two checks.
     */
    private static String createValidationStatus(final PartnerCertificateData certificateData,
            final OffsetDateTime referenceDate)
    {
        if ("REVOKED".equals(certificateData.getRevocationStatus()))
        {
            return "revoked";
        }

        OffsetDateTime validTo = certificateData.getValidTo();
        if (validTo == null)
        {
            return "valid";
        }

        // With a reference on day 1, an end on day 15 at the same time still falls in the window,
        // but one second later it is valid.
        OffsetDateTime twoWeeksFromReferenceDate = referenceDate.plusDays(14);
        // The window excludes the reference instant itself and includes the instant exactly 14
        // days later.
        if (validTo.isAfter(referenceDate) && !validTo.isAfter(twoWeeksFromReferenceDate))
        {
            return "nearly_expired";
        }
        if (referenceDate.isAfter(validTo))
        {
            return "expired";
        }

        return "valid";
    }

    /**
     * Missing bounds give an empty string instead of failing, so the display fields always hold
     * text.
     */
    private static String formatDate(final OffsetDateTime date)
    {
        if (date == null)
        {
            return "";
        }
        return ISO_INSTANT_MILLIS.format(date.toInstant());
    }
}
