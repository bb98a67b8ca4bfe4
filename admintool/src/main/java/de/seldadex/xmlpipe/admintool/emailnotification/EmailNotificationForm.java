package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.config.SubjectElement;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This is the form bean for the email notification.
 */
public class EmailNotificationForm extends XmlPipeForm {

    /**
     * Serial version UID
     * This number is used to verify the deserialized object.
     */
    private static final long serialVersionUID = -5120197979933689758L;

    /**
     * Whether or not message content should be sent as attachment for this email address
     */
    private boolean _withAttachement;

    /**
     * Whether or not old message content was sent as attachment for this email address
     */
    private boolean _oldWithAttachement;
    /**
     * Access to the current email address.
     */
    private String _email;

    /**
     * Access the old email address, which was active with the last request.
     */
    private String _oldEmail;

    /**
     * Access to a list of all notification events for the email address
     */
    private String[] _eventsArray;
    
    private List<SubjectElement> _subjectElements;

    /**
     * Number of parameters of the request being populated, or -1 if unknown
     */
    private int _requestParameterCount = -1;

    /**
     * <B>Validate the properties that have been set from this HTTP request.</B>
     * <BR>
     * Validate the properties that have been set from this HTTP request.
     *
     * @param  mapping  the mapping to the servlet
     * @param  request  the HTTP request
     * @return ActionErrors A list with all errors that occurred
     */
    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        super.validate(mapping, request);
        return getErrors();
    }

    /**
     * <B>Reset bean properties to their default state.</B>
     * <BR>
     * Reset bean properties to their default state. (needed before reparsing an HTTP request)
     *
     * @param  mapping  the mapping to the servlet
     * @param  request  the HTTP request
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        // Reset to empty because a multi-select with nothing selected sends no parameter, and the
        // old selection would stay.
        _eventsArray = new String[0];
        // Reset to false because an unchecked checkbox sends no parameter.
        _withAttachement = false;
        // The parameter count bounds how far getSubjectElement may grow the list during
        // population. It is -1 when there is no request, and then only negative indexes are
        // refused.
        _requestParameterCount = (request != null && request.getParameterMap() != null)
                ? request.getParameterMap().size() : -1;
    }

    /**
     * Return the current email address.
     *
     * @return current email address
     */
    public String getEmail() {
        return _email;
    }

    /**
     * Return the selected notification events.
     *
     * @return selected notification events
     */
    public String[] getEvents() {
        return _eventsArray;
    }

    /**
     * Set the current email address.
     *
     * @param email current email address
     */
    public void setEmail(String email) {
        // Trimmed so that surrounding spaces do not make the new address differ from the old one.
        _email = (email != null) ? email.trim() : null;
    }

    /**
     * Set the selected notification events.
     *
     * @param events selected notification events
     */
    public void setEvents(String[] events) {
        _eventsArray = events;
    }

    /**
     * Return the old email address, which was active with the last request.
     *
     * @return old email address
     */
    public String getOldEmail() {
        return _oldEmail;
    }

    /**
     * Set the old email address, which was active with the last request.
     *
     * @param oldEmail old email address
     */
    public void setOldEmail(String oldEmail) {
        _oldEmail = (oldEmail != null) ? oldEmail.trim() : null;
    }

    /**
     * Whether or not message content should be sent as attachment for this email address.
     * @return Whether or not message content should be sent as attachment for this email address
     */
    public boolean isWithAttachement() {
        return _withAttachement;
    }

    /**
     * Set whether or not message content should be sent as attachment for this email address.
     * @param withAttachement Whether or not message content should be sent as attachment for this email address
     */
    public void setWithAttachement(boolean withAttachement) {
        _withAttachement = withAttachement;
    }

    /**
     * Whether or not old message content should be sent as attachment for this email address.
     * @return Whether or not old message content should be sent as attachment for this email address
     */
    public boolean isOldWithAttachement() {
        return _oldWithAttachement;
    }

    /**
     * Set whether or not old message content should be sent as attachment for this email address.
     * @param oldWithAttachement Whether or not old message content should be sent as attachment for this email address
     */
    public void setOldWithAttachement(boolean oldWithAttachement) {
        _oldWithAttachement = oldWithAttachement;
    }
    
    public List<SubjectElement> getSubjectElements() {
		return _subjectElements;
	}

	public void setSubjectElements(List<SubjectElement> subjectElements) {
		this._subjectElements = subjectElements;
	}
	
	public SubjectElement getSubjectElement(int index) {
		// Struts calls this for each "subjectElements[i]..." parameter while filling the form, so
		// it must create missing elements.
		if ( _subjectElements == null)
			_subjectElements = new ArrayList<SubjectElement>();
		
		// an index can only be filled up as far as the request carries elements for it
		if ( index < 0
				|| ( _requestParameterCount >= 0
					&& index >= Math.max( _subjectElements.size(), _requestParameterCount)))
			throw new IndexOutOfBoundsException( "Index: " + index);
		
		// fill up with empty elements so the requested index exists
		if ( _subjectElements.size() < index+1){
			// Asking for index 3 on a list of size 1 adds elements at 1, 2 and 3.
			for ( int i = _subjectElements.size(); i < index+1; i++)
				_subjectElements.add( new SubjectElement(SubjectElement.TYPE_TEXT, "")); 
		}
		
		return _subjectElements.get( index);
	}
}
