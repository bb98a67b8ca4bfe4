/*
 * Shows the live progress of one batch operation. The constructor takes the controller's current
 * thread by calling getAndSetTopicalThread(null), uses its title and builds a form holding a
 * progress bar and a start button. After the first render the thread is submitted once to the
 * injected executor. The progression model then reads the thread's state on each poll through the
 * package getters, which return fixed defaults when there is no thread.
 */
package de.seldadex.xmlpipe.wicket.ui.messagemonitor;

import de.seldadex.xmlpipe.messagemonitor.BatchOperationThreadController;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;
import de.seldadex.xmlpipe.wicket.WicketSession;
import de.seldadex.xmlpipe.wicket.common.CallalorBorder;
import de.seldadex.xmlpipe.wicket.progressbar.ProgressBar;
import de.seldadex.xmlpipe.wicket.progressbar.Progression;
import de.seldadex.xmlpipe.wicket.progressbar.ProgressionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.struts.action.ActionForward;
import org.apache.wicket.PageParameters;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.HeaderContributor;
import org.apache.wicket.extensions.ajax.markup.html.IndicatingAjaxButton;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.string.StringValueConversionException;

/**
 * Page showing the progress of a batch operation.
 */
public class BatchOperation extends WebPage {
    
	private static final long serialVersionUID = -4234233844249535042L;


	/**
	 * The URL holds the page's fully qualified class name, so moving or renaming this class breaks
	 * both forwards; the true argument marks them as redirects.
	 */
	public static final ActionForward BATCH_FORWARD = new ActionForward(
            "/private/wicket/?wicket:bookmarkablePage=%3Ade.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation", true);
	
	/**
	 * The warning=true parameter is read by getWarningValue and turns on the warning label.
	 */
	public static final ActionForward BATCH_FORWARD_WITH_WARNING = new ActionForward(
            "/private/wicket/?wicket:bookmarkablePage=%3Ade.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation&warning=true", true);

	/**
	 * Injected by Spring; the constructor still checks it for null before use.
	 */
	@SpringBean
	private BatchOperationThreadController _batchOperationThreadController;
    
    @SpringBean(name="taskExecutor")
    private ExecutorService _taskExecutor;
    
    private IBatchOperationThread _thread;
    
    /**
     * Belongs to this page instance, so a page re-rendered many times submits its thread only
     * once.
     */
    private boolean _threadSubmitted;
	
    class CallalorProgressionModel extends ProgressionModel {

		private static final long serialVersionUID = -3597626366755583564L;

		@Override
		protected Progression getProgression() {
            // Builds a new Progression on every call from the thread's current values, so each
            // poll shows fresh state.
            final Progression progression = new Progression(getProgress());
            progression.setIteratios(getIterations());
            progression.setTopicalIndex(getTopicalIndex());
            progression.setTopicalObject(getTopicalMessageId());
            progression.setMessageActionResults(getMessageActionResults());
            return progression;
        }
    }
    
    
    @Override
    protected void onAfterRender() {
    	super.onAfterRender();
    	// This runs after each render and submits the current thread to the executor only once.
    	if(_thread != null){
    		if(!_threadSubmitted){
    			// The flag is set before submit, so a later render never submits again, even if
    			// submit throws.
    			_threadSubmitted = true;
    			_taskExecutor.submit(_thread);
    		}
    	}else{
    		throw new IllegalArgumentException("Thread must not be null.");
    	}
    }
    
    class CallalorProgressBar extends ProgressBar {

		private static final long serialVersionUID = -3597626366755583564L;

		public CallalorProgressBar(final String id, final ProgressionModel model) {
            super(id, model);
        }

        /**
         * Left empty so nothing happens when the bar reports completion.
         */
        @Override
        protected void onFinished(final AjaxRequestTarget target) {
        	// do nothing, no button needs to be activated
        }
    }

    class CallalorIndicatingAjaxButton extends IndicatingAjaxButton {

		private static final long serialVersionUID = 3982461750218627976L;

		public CallalorIndicatingAjaxButton(final String id, final Form form) {
            super(id, form);
        }

        @Override
        protected void onSubmit(final AjaxRequestTarget target, final Form form) {
            ((CallalorProgressBar) form.get("bar")).start(target);
            // Disabling the button after the bar starts stops a second click from starting it
            // again.
            setEnabled(false);
        }
    }

    private BatchOperation(boolean showWarning) {
    	
        // locales enabled
        if (getSession() instanceof WicketSession) {
            final Locale locale = ((WicketSession) getSession()).getCallalorUserLocale();

            // is there a user selection for the locale
            if (locale != null) {
                getSession().setLocale(locale);
            }
        }
        
        String title = "batch.operation.title";
        if(_batchOperationThreadController != null){
        	// With no controller or no thread, title keeps the default key; a thread's title is
        	// also passed to getString, so it must be a resource key.
        	_thread = _batchOperationThreadController.getAndSetTopicalThread(null);
        	if(_thread != null){
        		title = _thread.getTitle();
        	}
        }
        final CallalorBorder border = new CallalorBorder( "border", getString( title ) );
        
        // The label is always added, with empty text when there is no warning, so the markup's
        // "warningText" id always has a component.
        if(showWarning){
        	border.add( new Label("warningText", getString("warning.text")));
        }else{
        	border.add( new Label("warningText", ""));
        }
        
        final Form form = new Form("form");
        final ProgressBar bar = new CallalorProgressBar("bar", new CallalorProgressionModel());
        bar.setWidth(600);
        bar.add(HeaderContributor.forCss("wicket.css"));

        form.add(bar);
        form.add(new CallalorIndicatingAjaxButton("submit", form));
        form.setOutputMarkupId( true );
        
        border.add( form );
        add( border );
    }
    
    public BatchOperation(final PageParameters parameters) {
        this(getWarningValue(parameters));
    }
    
    private static boolean getWarningValue(final PageParameters parameters){
    	boolean showWarning;

    	// A value that cannot be converted to a boolean counts as no warning instead of failing
    	// page construction.
    	try{
    		showWarning = parameters.getBoolean("warning");
    		
    	}catch(StringValueConversionException svce){
    		showWarning = false;
    	}
    	return showWarning;
    }
    
    public BatchOperation() {
        this(false);
    }
    
    /**
     * The current progress
     * 
     * @return The current progress in percent, at most 100.
     */
    int getProgress() {
        final int iterations = getIterations();
        if (iterations > 0) {
            // The index is scaled to a percentage before the integer division, e.g. index 3 of 8
            // iterations gives 300 / 8 = 37. Results above 100 are clamped, and zero or negative
            // iterations (-1 without a thread) give 0.
            final int progress = ((int) (getTopicalIndex() * 100.00)) / iterations;
            if (progress >= 100) {
                return 100;
            } else {
                return progress;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * Returns -1 as a marker when there is no thread.
     */
    int getIterations(){
    	if(_thread != null){
    		return _thread.getIterations();
    	}else{
    		return -1;
    	}
    }
    
    int getTopicalIndex(){
    	if(_thread != null){
    		return _thread.getTopicalIndex();
    	}else{
    		return -1;
    	}
    }
    
    /**
     * Returns "unknown" when there is no thread.
     */
    String getTopicalMessageId(){
    	if(_thread != null){
    		return _thread.getTopicalMessageId();
    	}else{
    		return "unknown";
    	}
    }
    
    List<MessageActionResult> getMessageActionResults(){
    	if(_thread != null){
    		return _thread.getMessageActionsResults();
    	}else{
    		// Returns an empty list without a thread, so the model never receives null here.
    		return new ArrayList<MessageActionResult>(0);
    	}
    }

}
