/*
 * Field marker with no members, retained at runtime so reflection can detect it, as
 * CrossParameterValidator.validate does for the annotation class it receives.
 */
package de.callalor.xmlpipe.rest.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Immutable {

}
