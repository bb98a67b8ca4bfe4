/*
 * Read-only Wicket model whose getObject asks the subclass for the current Progression on every
 * read.
 */
package de.seldadex.xmlpipe.wicket.progressbar;

import org.apache.wicket.model.AbstractReadOnlyModel;

public abstract class ProgressionModel extends AbstractReadOnlyModel {

	private static final long serialVersionUID = -4149616714005378352L;

	@Override
	public final Progression getObject() {
		return getProgression();
	}

	protected abstract Progression getProgression();

}
