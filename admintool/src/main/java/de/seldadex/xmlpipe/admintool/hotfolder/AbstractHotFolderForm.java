/*
 * Publishes the same file name pattern variables as AbstractHotFolderAction, but during form
 * validation, so the page has them even on a request that fails validation and never reaches the
 * action's execute.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public abstract class AbstractHotFolderForm extends XmlPipeForm {

    private static final long serialVersionUID = 5734024850956943620L;

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors validate = super.validate(mapping, request);
        request.setAttribute(AbstractHotFolderAction.filenamePattern,
            CustomNameBuilder.PATTERN_VARIABLES);

        return validate;
    }

}
