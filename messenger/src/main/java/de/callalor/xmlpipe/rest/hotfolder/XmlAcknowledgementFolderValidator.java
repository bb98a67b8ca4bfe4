/*
 * Bean Validation check that rejects a HotFolderDto whose XML acknowledgement is enabled but has
 * no acknowledgement folder set.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class XmlAcknowledgementFolderValidator implements ConstraintValidator<XmlAcknowledgementFolderConstraint, HotFolderDto> {

    @Override
    public boolean isValid(HotFolderDto hotFolderDto, ConstraintValidatorContext context) {
        // A null, empty or whitespace-only folder counts as missing; with acknowledgement
        // disabled, any folder value passes.
        if(hotFolderDto.isXmlAcknowledgementEnabled() && StringUtils.isBlank(hotFolderDto.getXmlAcknowledgementFolder())) {
            return false;
        }
        return true;
    }
}
