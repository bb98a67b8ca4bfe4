/*
 * Bean Validation check that a list of ids passes only if the injected schemata config resolves
 * each id to schema data.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.config.ISchemataConfig;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

public class MessageTypeValidator implements ConstraintValidator<MessageTypeConstraint, List<String>> {

  private final ISchemataConfig schemataConfig;

  public MessageTypeValidator(ISchemataConfig schemataConfig) {
    this.schemataConfig = schemataConfig;
  }

  @Override
  public boolean isValid(List<String> value, ConstraintValidatorContext context) {
    // An empty list passes, because noneMatch finds nothing to reject; a single id whose lookup
    // returns null fails the whole list.
    return value.stream().noneMatch(id -> schemataConfig.findSchemaDataById(id) == null);
  }
}
