package de.callalor.xmlpipe.rest.cpa.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An indicator that differentiates the kind of certificates to validate
 * <ul>
 *     <li>{@code remote == true}: check the certificate of the <i>remote</i> partner of the agreement</li>
 *     <li>{@code remote == false}: check the certificate of the <i>own</i> partner of the agreement</li>
 * </ul>
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PartnerCertificate {
    // The annotated field holds a certificate id; this flag chooses whose profile that id is
    // looked up in. Runtime retention lets the validator read it through reflection.
    boolean remote();
}
