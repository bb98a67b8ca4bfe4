package de.seldadex.xmlpipe.uioption;

/**
 * Declares only initialize; no lookup method is part of this contract.
 */
public interface IUIOptionFinder {

	/**
	 * Initializes this finder.
	 */
	public void initialize();
}
