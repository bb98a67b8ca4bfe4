/*
 * Renders one MessageActionResult as labels: the message id and data id each sit in a box that is
 * hidden when empty, followed by the result text and a localized type label.
 */
package de.seldadex.xmlpipe.wicket.progressbar;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;

import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * Panel, welches in Labels die Ergebnisse der Task anzeigt.
 *
 *
 */
public class MessageActionResultPanel extends Panel {

	private static final long serialVersionUID = 5366960509447802835L;

	public MessageActionResultPanel(String id, MessageActionResult result) {
		super(id);
		WebMarkupContainer messageIdBox = new WebMarkupContainer("messageIdBox");
		messageIdBox.add(new Label("messageId", result.getMessageId()));
		add(messageIdBox);
		// Hidden when the message id is null, empty or only whitespace.
		messageIdBox.setVisible(StringUtils.isNotBlank(result.getMessageId()));

		WebMarkupContainer messageDataIdBox = new WebMarkupContainer("messageDataIdBox");
		messageDataIdBox.add(new Label("messageDataId", "" + result.getMessageDataId()));
		add(messageDataIdBox);
		// Shown only for positive ids; a data id of 0 hides the box, although its label still
		// holds "0".
		messageDataIdBox.setVisible(result.getMessageDataId() > 0);

		add(new Label("result", result.getResult()));

		// Codes 1, 2 and 3 pick the resource keys "warning", "error" and "info"; any other code
		// gives an empty label.
		switch (result.getType()) {
			case 1:
				add(new Label("type", getString("warning")));
				break;
			case 2:
				add(new Label("type", getString("error")));
				break;
			case 3:
				add(new Label("type", getString("info")));
				break;
			default:
				add(new Label("type", ""));
				break;
		}

	}

}
