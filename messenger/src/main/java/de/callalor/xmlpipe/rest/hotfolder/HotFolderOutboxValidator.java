/*
 * Checks that a hotfolder's outbox folder is not already the outbox of another hotfolder.
 * HotFolderService supplies the distinct outbox folders of every configured hotfolder whose
 * adapter id differs from the DTO's. Because the DTO's own stored entry is left out, it never
 * counts as a clash.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;
import jakarta.xml.bind.JAXBException;

import java.util.List;

@SupportedValidationTarget( ValidationTarget.ANNOTATED_ELEMENT )
public class HotFolderOutboxValidator implements ConstraintValidator<HotFolderOutboxConstraint, HotFolderDto>
{
	private final HotFolderService hotFolderService;


	public HotFolderOutboxValidator( HotFolderService hotFolderService )
	{
		this.hotFolderService = hotFolderService;
	}


	@Override
	public boolean isValid(
			HotFolderDto hotFolderDto, ConstraintValidatorContext context )
	{
		List<String> existingFilteredOutboxFolders;
		try
		{
			existingFilteredOutboxFolders = this.hotFolderService.getFilteredOutboxFolders( hotFolderDto.getAdapterId() );
		}
		catch ( JAXBException e )
		{
			throw new RuntimeException( "Could not get Hotfolders from Service", e );
		}
		// The comparison is an exact string match, so paths that differ only in case, separators
		// or a trailing slash count as different folders.
		return !existingFilteredOutboxFolders.contains( hotFolderDto.getOutboxFolder() );
	}
}
