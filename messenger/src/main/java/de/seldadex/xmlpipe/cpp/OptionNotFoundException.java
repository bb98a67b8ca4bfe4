package de.seldadex.xmlpipe.cpp;

/**
 * The Class OptionNotFoundException.
 */
public class OptionNotFoundException extends IdNotFoundException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -706747222169572873L;

	/**
	 * Instantiates a new default OptionNotFoundException.
	 */
	public OptionNotFoundException() {
		// Only the default constructor exists, so this exception always carries number 1000 and
		// this fixed message.
		super(1000, "An unspecified OptionNotFoundException occurred!");
	}
}
