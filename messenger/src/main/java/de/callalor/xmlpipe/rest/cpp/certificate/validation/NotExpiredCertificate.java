/*
 * Runtime-retained marker for fields that hold a certificate id; CertificateExpirationValidator
 * passes it to the cross-parameter validator to select the fields it checks.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NotExpiredCertificate
{

}
