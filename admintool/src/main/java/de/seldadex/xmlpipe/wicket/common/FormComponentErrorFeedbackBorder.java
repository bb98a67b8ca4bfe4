package de.seldadex.xmlpipe.wicket.common;

import org.apache.wicket.Session;
import org.apache.wicket.feedback.ContainerFeedbackMessageFilter;
import org.apache.wicket.feedback.IFeedback;
import org.apache.wicket.feedback.IFeedbackMessageFilter;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.border.Border;

/**
 * Border for forms that shows an error indicator when a contained component has feedback messages.
 *
 */
public class FormComponentErrorFeedbackBorder extends Border implements IFeedback {

	private static final long serialVersionUID = -2968688877679651171L;

    /**
     * This only changes in updateFeedback, so the indicator shows the state from the last call and
     * not the current messages.
     */
    private boolean visible;

    /**
     * Error indicator, visible only when there are feedback messages.
     */
    private final class ErrorIndicator extends WebMarkupContainer {

        private static final long serialVersionUID = 1L;

        /**
         * Error indicator.
         *
         * @param id
         */
        public ErrorIndicator(String id) {
            super(id);
        }

        @Override
        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Constructor. Creates a new feedback border and attaches an error indicator that is visible only when appropriate.
     *
     * @param id
     */
    public FormComponentErrorFeedbackBorder(String id) {
        super(id);
        // Renders the markup id so the border can be targeted when it is re-rendered.
        setOutputMarkupId(true);
        add(new ErrorIndicator("errorIndicator"));

    }

    public void updateFeedback() {
        // Look up the session's feedback messages for the child components of this container.
        visible = Session.get().getFeedbackMessages().messages(getMessagesFilter()).size() != 0;
    }

    /**
     * Returns a message filter that accepts all messages produced by the child components of this container.
     *
     * @return message filter to be used to find out if the border should be visible or not.
     */
    protected IFeedbackMessageFilter getMessagesFilter() {
        // Subclasses can override this to narrow which messages switch the indicator on.
        return new ContainerFeedbackMessageFilter(this);
    }
}
