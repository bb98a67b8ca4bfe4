package de.seldadex.xmlpipe.messenger.filter.customvalidation;

import java.io.File;
import java.util.List;

/**
 * The ICustomValidator interface can be used as a plugin to pontonxp, to validate incoming
 * xmessages with more logic then it is possible with "plain" schema files. <br/>
 * <br/>
 * In practice, this means :
 * <ol>
 * <li>
 * A java-class with this interface implemented, and public scope and a public default
 * constructor, is placed in the classpath when pontonxp starts up.</li>
 * <li>
 * The property pontonxp.custom.validationclass is set in your pontonxp.properties file to this
 * java-class name</li>
 * </ol>
 * 
 */
public interface ICustomValidator {
	/** 
	 * The property name used in the standard pontonxp.properties file, to allow
	 * for custom validation java classes. Some attention must be paid, to
	 * make sure that this class is in the classpath when pontonxp starts
	 */
	final static String PROPERTY_CUSTOM_VALIDATION_CLASS = "pontonxp.custom.validationclass";

	/** 
	 * Returns a list of ValidateableMessageType type. This is used
	 * to inspect if a given xmessage can be validated by this validator. It is possible to have mulitple entries 
	 * in the list.
	 * @return a full list of all supported ValidateableMessageType at runtime
	 */
	List<ValidateableMessageType> getValidateableMessageTypes();

	
	/**
	 * Validates the actual file contents of an message, and returns an CustomValidationResult, which indicates
	 * the validation logic procured.
	 * @param xmldom the file of the xmessage
	 * @param messageDefinition one of the ValidateableMessageTypes returned by getValidateableMessageTypes()
	 * @param logVerboseErrorMessage (true) create a human readable message upon validation error, that (later) can be written to log file
	 * @return a CustomValidationResult container
	 */
	CustomValidationResult doValidate(File xmldom, final ValidateableMessageType messageDefinition, boolean logVerboseErrorMessage);

	/** 
	 * A user friendly name that denotes this custom validation plugin. For example
	 * the name and version number of the underlying code
	 * @return name of this plugin
	 */
	String getName();
}
