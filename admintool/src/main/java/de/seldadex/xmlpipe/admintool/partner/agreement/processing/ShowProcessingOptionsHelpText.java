/*
 * A Struts action that loads every option definition of the pipeline named by the request's
 * pipeline parameter, independent of any agreement. Outside expert mode it passes them through
 * updateUIOptions, stores them in the session under "allPipelineOptions", and always forwards to
 * "all".
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.uioption.UIOption;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Shares the pipeline request parameter with ShowProcessingOptions, but needs no partner or
 * agreement data.
 */
public class ShowProcessingOptionsHelpText extends AbstractAgreementAction {

    /**
     * Session Attribute for all UI Options defined for the selected pipeline id
     */
    public static final String SESSION_ATTR_ALL_PIPELINE_OPTIONS = "allPipelineOptions";

    private IPipelineFactory   _pipelineFactory;

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse)
            throws Exception {
        // always call this first
        super.execute(actionMapping, actionForm, request, httpServletResponse);

        HttpSession session = request.getSession();

        // Getting the pipeline ID
        String actualPipelineId = request
                .getParameter(ShowProcessingOptions.REQ_PARAM_PIPELINE_ID);

        // get the options of the pipeline selected in the request
        UIOption correctUIOptions[] = null;
        // The parameter is passed to the factory as read, including null, and a null result
        // becomes an empty array so the session attribute is never null.
        correctUIOptions = _pipelineFactory.getPipelineOptions(actualPipelineId);

        // if correctUIOptions is NULL
        if (correctUIOptions == null)
            correctUIOptions = new UIOption[0];

        // Only non-expert users get the options adjusted by updateUIOptions; in expert mode the
        // factory's array is stored as it is.
        if (!_uiConfig.isExpertModus(request))
            updateUIOptions("processing", actualPipelineId, correctUIOptions);

        // Set the attribute
        session.setAttribute(SESSION_ATTR_ALL_PIPELINE_OPTIONS, correctUIOptions);

        return actionMapping.findForward("all");
    }

    public void setPipelineFactory (IPipelineFactory pipelineFactory) {
        _pipelineFactory = pipelineFactory;
    }
}
