package de.seldadex.common.tree;

/**
 * Interface for Baumelement
 *
 */
public interface TreeInterface {

	/**
	 * Hinzufügen von Elementen
	 * @param child Elemente
	 */
	void addChild(TreeObject child);

}
