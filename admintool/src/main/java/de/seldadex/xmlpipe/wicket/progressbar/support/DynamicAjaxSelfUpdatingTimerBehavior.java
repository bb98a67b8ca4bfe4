package de.seldadex.xmlpipe.wicket.progressbar.support;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.util.time.Duration;

/**
 * <p>
 * The self updating trigger behavior from wicket does not check if the given duration was changed by the component.
 * This class copies the functionality but renders the interval dynamically with the getter {@link #getUpdateInterval()}.
 * </p>
 * 
 */
public class DynamicAjaxSelfUpdatingTimerBehavior extends AjaxSelfUpdatingTimerBehavior {

    private static final long serialVersionUID = -6932268421311798067L;

    public DynamicAjaxSelfUpdatingTimerBehavior(Duration updateInterval) {
        super(updateInterval);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBind() {
        super.onBind();

        // Only during an Ajax request is the timeout call re-appended, built from
        // getUpdateInterval() so an interval changed by the component takes effect; a plain page
        // render adds nothing here.
        if (AjaxRequestTarget.get() != null) {
            AjaxRequestTarget target = AjaxRequestTarget.get();
            target.appendJavascript(getJsTimeoutCall(getUpdateInterval()));
        }
    }

}
