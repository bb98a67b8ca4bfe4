/*
 * Computes how many days remain before an activation must be renewed, using the reference clock
 * from ReferenceDateTask.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class GracePeriodCalculator {

    private final ReferenceDateTask referenceDateTask;

    public GracePeriodCalculator(ReferenceDateTask referenceDateTask){
        this.referenceDateTask = referenceDateTask;
    }

    public long calculateGracePeriod(final Activation activation){
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();

        X509Certificate certificate = activation.getCertificate();
        if(certificate == null)
            return -1;
        int reactivationInterval = activation.getReactivationInterval();
        Date notBefore = certificate.getNotBefore();
        OffsetDateTime reactivationDate = notBefore.toInstant().atOffset(ZoneOffset.UTC).plusMonths(reactivationInterval);
        // Gives -1 until notBefore plus the interval in months has passed. After that it gives the
        // days from today to one more interval later, each cut to midnight in its own offset. With
        // an interval of 6 at month 10, the end is month 12, about 60 days away.
        if(now.isAfter(reactivationDate)){
            OffsetDateTime endActivationDate = reactivationDate.plusMonths(reactivationInterval);
            return ChronoUnit.DAYS.between(now.withHour(0).withMinute(0).withSecond(0).withNano(0),
                    endActivationDate.withHour(0).withMinute(0).withSecond(0).withNano(0));
        }
        return -1;
    }
}
