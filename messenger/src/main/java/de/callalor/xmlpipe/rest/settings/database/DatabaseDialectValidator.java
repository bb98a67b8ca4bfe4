/*
 * Validates a database dialect setting by turning it into a Hibernate class name. It then checks
 * by reflection that the class exists and is a public, concrete subclass of Dialect.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.seldadex.xmlpipe.config.model.messenger.database.XpDBDialect;

import java.lang.reflect.Modifier;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.hibernate.dialect.Dialect;

public class DatabaseDialectValidator implements ConstraintValidator<DatabaseDialectConstraint, String> {

    private static final String HIBERNATE_DIALECT_PACKAGE = "org.hibernate.dialect.";
    private static final String HIBERNATE_DIALECT_CLASS_SUFFIX = "Dialect";

    @Override
    public boolean isValid(final String databaseDialectString, final ConstraintValidatorContext context) {

        // Null or empty input is rejected before any name is built.
        if (null == databaseDialectString || 0 == databaseDialectString.length()) {
            return false;
        } else {
            String databaseDialect;
            // A value that matches an XpDBDialect constant is replaced by that constant's XML
            // name, so an XML name of Foo gives org.hibernate.dialect.FooDialect.
            try {
                databaseDialect = HIBERNATE_DIALECT_PACKAGE
                        + XpDBDialect.valueOf(databaseDialectString).getXmlName()
                        + HIBERNATE_DIALECT_CLASS_SUFFIX;
            } catch (final IllegalArgumentException e) {
                // Any other string is used as the stem as it stands, so a plain Hibernate dialect
                // stem is accepted too.
                databaseDialect = HIBERNATE_DIALECT_PACKAGE + databaseDialectString
                        + HIBERNATE_DIALECT_CLASS_SUFFIX;
            }

            // returns null instead of throwing if the class cannot be found, and does not initialize it
            final Class<?> databaseDialectClass = Class.forName(getClass().getClassLoader().getUnnamedModule(),
                    databaseDialect);
            // All four checks must hold. An abstract class is rejected even when it is assignable
            // to Dialect.
            return null != databaseDialectClass
                    && Dialect.class.isAssignableFrom(databaseDialectClass)
                    && !Modifier.isAbstract(databaseDialectClass.getModifiers())
                    && Modifier.isPublic(databaseDialectClass.getModifiers());
        }
    }

}
