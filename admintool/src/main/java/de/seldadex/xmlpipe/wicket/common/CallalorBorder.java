/*
 * Wicket border that shows a title in a child label with id "label"; setTitle replaces that
 * label's text after construction.
 */
package de.seldadex.xmlpipe.wicket.common;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.border.Border;

public class CallalorBorder extends Border {

	private static final long serialVersionUID = 1L;

	Label menuTitel = null;

	public CallalorBorder(String id, String label) {
		super(id);
		menuTitel = new Label("label", label);
		add(menuTitel);
	}

	public void setTitle(String title)
	{
		menuTitel.setModelObject(title);
	}

}
