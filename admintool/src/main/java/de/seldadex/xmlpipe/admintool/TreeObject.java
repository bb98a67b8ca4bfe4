package de.seldadex.xmlpipe.admintool;

/**
 * A node representation in the XmlPipe admin tool. 
 */
public class TreeObject {

    /**
     * Fixed at construction; no setter changes it.
     */
    private final String _label;

	public TreeObject(String label) {
		this._label = label;
	}
	
	public String getLabel() {
		return _label;
	}
}
