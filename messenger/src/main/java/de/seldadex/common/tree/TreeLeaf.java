package de.seldadex.common.tree;

import java.io.Serializable;

/**
 * Klasse für Listenblatt.
 *
 */
public class TreeLeaf extends TreeObject implements Serializable {
	
	private static final long serialVersionUID = -4066058045970560624L;

	private String _name;
	private String _link;
	private String _target;
	
	/**
	 * @param name Name des Elementes.
	 * @param link Pfad dahinter
	 */
	public TreeLeaf(String name, String link) {
		super(Tree.LEAF);
		_name = name;
		_link = link;
	}

	/**
	 * @param name Name des Elementes.
	 * @param link Pfad dahinter
	 * @param target Target
	 */
	public TreeLeaf(String name, String link, String target) {
		this(name, link);
		_target = target;
	}
  
	/**
	 * @see TreeObject#getName()
	 */
	@Override
	public String getName() {
		return _name;
	}
  
	/**
	 * @return Pfad
	 */
	public String getLink() {
		return _link;
	}

	/**
	 * @return Target
	 */
	public String getTarget() {
		return _target;
	}
}
