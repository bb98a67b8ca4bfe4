package de.seldadex.common.tree;

/**
 * Klasse für feste Baumeintragungen
 *
 */
public class SteadyTreeLeaf extends TreeLeaf {
	
	private static final long serialVersionUID = -3431876442264140747L;

	/**
	 * Konstruktor
	 * @param name
	 * @param link
	 */
	public SteadyTreeLeaf(String name, String link) {
		super(name, link);
	}

	/**
	 * Konstruktor
	 * @param name
	 * @param link
	 * @param target
	 */
	public SteadyTreeLeaf(String name, String link, String target) {
		super(name, link, target);
	}
}
