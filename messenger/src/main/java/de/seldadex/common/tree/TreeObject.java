package de.seldadex.common.tree;

/**
 * Element im Baum.
 * 
 *
 */

public abstract class TreeObject {
	
	private int _type;
	private String[] _roles;
	
	/**
	 * Konstruktor 
	 * @param type Type des Elementes
	 */
	TreeObject(int type) {
		_type = type;
		_roles = new String[0];
	}
  
	/**
	 * @return type Type des Elementes
	 */
	public int getType() {
		return _type;
	}
  
	public void setRoles(String[] arr){
		_roles = arr;
	}
  
	public String[] getRoles(){
		return _roles;
	}

	abstract public String getName();

}
