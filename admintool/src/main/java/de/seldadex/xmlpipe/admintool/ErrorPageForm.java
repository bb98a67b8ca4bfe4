package de.seldadex.xmlpipe.admintool;

/**
 * Form class [struts] for error page.<br>
 * 
 *
 */
public class ErrorPageForm extends XmlPipeForm
{
	/**
	 * Adds no state of its own to XmlPipeForm.
	 */
	private static final long	serialVersionUID	= -6988848461678435507L;
}
