/*
 * Checks that an object's hash algorithm and signature encryption algorithm form a pair its
 * protocol accepts. initialize stores the annotation's type before isValid runs, and isValid maps
 * AS1, AS2 and AS3 to one pair of algorithm classes and AS4 to another. validate finds fields of
 * those classes on the object by reflection and passes their values to the signature class's
 * static asOptionValue, counting a non-null result as valid.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Optional;

/**
 * This Validator checks if the pairs signatureEncryptionAlgorithm and hashAlgorithm are valid.
 * This is done via an asOptionValue call to the signature encryption algorithm class of the target variant.
 * This validator checks the values for the protocols AS1, AS2, AS3 and AS4.
 */
@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class SignatureEncryptionAlgorithmValidator implements ConstraintValidator<SignatureEncryptionAlgorithmConstraint, Object> {

    private String type;

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {

        switch (type) {
            case "AS1":
            case "AS2":
            case "AS3": {
                return validate(value, HashAlgorithm.class, SignatureEncryptionAlgorithm.class);
            }
            case "AS4": {
                return validate(value, de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm.class, de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm.class);
            }
            // Any type other than the four protocol names fails validation, so a misspelled type
            // rejects every object.
            default:
                return false;
        }

    }

    private boolean validate(Object value, Class<?> hashAlgorithmClass, Class<?> signatureEncryptionAlgoClass) {
        // Only fields declared directly on the runtime class are searched, not inherited ones; the
        // first field of exactly this type is taken and made accessible so private values can be
        // read.
        Optional<Field> hashAlgorithm = Arrays.stream(value.getClass().getDeclaredFields()).filter(field -> field.getType().equals(hashAlgorithmClass)).peek(field -> field.setAccessible(true)).findFirst();
        Optional<Field> signatureEncryptionAlgo = Arrays.stream(value.getClass().getDeclaredFields()).filter(field -> field.getType().equals(signatureEncryptionAlgoClass)).peek(field -> field.setAccessible(true)).findFirst();
        if (hashAlgorithm.isPresent() && signatureEncryptionAlgo.isPresent()) {
            try {
                // Invoking with a null target needs asOptionValue to be static, with parameters in
                // hash then signature order; a null return marks a pair that is not accepted.
                return signatureEncryptionAlgoClass.getDeclaredMethod("asOptionValue", hashAlgorithmClass, signatureEncryptionAlgoClass).invoke(null, hashAlgorithm.get().get(value), signatureEncryptionAlgo.get().get(value)) != null;
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                return false;
            }
        }
        // An object lacking either field is rejected rather than skipped.
        return false;
    }

    @Override
    public void initialize(SignatureEncryptionAlgorithmConstraint constraintAnnotation) {
        type = constraintAnnotation.type();
    }
}
