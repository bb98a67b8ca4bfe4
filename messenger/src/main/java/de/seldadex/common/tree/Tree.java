package de.seldadex.common.tree;

import java.util.Vector;

/**
 * Klasse für Baum.
 *
 */
public class Tree implements TreeInterface {
	private Vector<TreeObject> _children;
	private int _selected;
	private String _name;
	
	static int NODE = 0;
	static int LEAF = 1;
    
	Tree() {
		_children = new Vector<TreeObject>();
	}
	
	/**
	 * Konstruktor 
	 * @param name Name des Baum
	 */
	public Tree(String name) {
		_name = name;
		_children = new Vector<TreeObject>();
	}
	
	/**
	 * @return Name des Baumes
	 */
	String getName() {
		return _name;
	}
  
	/**
	 * @param name Name des Baumes
	 */
	void setName(String name) {
		_name = name;
	}
  
	/**
	 * @return selektiertes Element
	 */
	int getSelected() {
		return _selected;
	}
  
	/**
	 * @param selected selektiertes Element
	 */
	void setSelected(int selected) {
		_selected = selected;
	}

	/**
	 * @param child Element
	 */
	public void addChild(TreeObject child) {
		_children.addElement(child);
	}
  
	/**
	 * @param object Element
	 */
	void removeChild(TreeObject object) {
		_children.removeElement(object);
	}

	/**
	 * @param a_iIndex Index
	 * @return Element
	 */
	public TreeObject getChild(int a_iIndex) {
		return _children.elementAt(a_iIndex);
	}
  
	/**
	 * @return Anzahl der Elemente
	 */
	public int size() {
		return _children.size();
	}
}
