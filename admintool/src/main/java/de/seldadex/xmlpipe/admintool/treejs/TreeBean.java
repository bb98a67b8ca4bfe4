package de.seldadex.xmlpipe.admintool.treejs;

import org.apache.struts.action.ActionForm;

/**
 * This bean contains the HTML of the tree construction.
 * 
 */
public class TreeBean extends ActionForm {

    private static final long serialVersionUID = 3148847443667952698L;

    /**
     * The rendered tree HTML is written out as is. It stays null until the action sets it.
     */
    private String _html;

    /**
     * @return the html
     */
    public String getHtml() {
        return _html;
    }

    /**
     * @param html
     *            the html to set
     */
    public void setHtml(String html) {
        this._html = html;
    }

}
