/*
 * Bean Validation check on a HotFolderDto. It passes only when the hot folder's adapter id is not
 * among the ids returned by AdapterRegistry.getAdapters().
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.hotfolder.HotFolderDto;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class AdapterAbsenceValidator implements ConstraintValidator<AdapterAbsenceConstraint, HotFolderDto> {

  private static final Logger log = LogManager.getLogger("Messenger." + AdapterAbsenceValidator.class.getName());

  private final AdapterRegistry adapterRegistry;

  public AdapterAbsenceValidator(AdapterRegistry adapterRegistry) {
    this.adapterRegistry = adapterRegistry;
  }

  @Override
  public boolean isValid(HotFolderDto hotFolder, ConstraintValidatorContext context) {
    // A null DTO counts as valid, following the Bean Validation convention of leaving null checks
    // to separate constraints.
    return hotFolder == null || !adapterRegistry.getAdapters().contains(hotFolder.getAdapterId());
  }
}
