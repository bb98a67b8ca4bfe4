/*
 * Accepts an adapter id unless the adapter it names has an address that is exactly the string
 * INTERNAL.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class NotInternalAdapterValidator implements ConstraintValidator<NotInternalAdapterConstraint, String> {
  private final AdapterInfoService adapterInfoService;

  public NotInternalAdapterValidator(AdapterInfoService adapterInfoService) {
    this.adapterInfoService = adapterInfoService;
  }

  @Override
  public boolean isValid(String adapterId,
                         ConstraintValidatorContext context) {

    // A null id passes; whether a value is required is left to other constraints.
    if (adapterId == null) {
      return true;
    }
    try {
      AdapterInfo adapter = adapterInfoService.getAdapter(adapterId);
      return !"INTERNAL".equals(adapter.getAddress());
    } catch (ResourceNotFoundException e) {
      // An id that names no known adapter also passes, because the lookup's not-found exception is
      // caught and mapped to true.
      return true;
    }
  }
}
