package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.INotificationEventsFactory;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.LogChannelMail;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotification;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Appropriate Action-Handler for management of the email notification.
 */
public class EmailNotification extends XmlPipeAction {

    private static final String REQ_PARAM_NEW                  = "new.x";
	
	private static final String REQ_PARAM_ADDNEWSUBJECTELEMENT = "addNewSubjectElement";
	private static final String REQ_PARAM_DELETESUBJECTELEMENT = "deleteSubjectElement";
	
	private static final String REQ_ATTR_RECEIVERS             = "receivers";
	
	private static final String APP_ATTR_NOTIFICATION_EVENTS   = "notification.events";

	private static final String OP_ADDSUBJECTELEMENT = "addSE";
	private static final String OP_DELSUBJECTELEMENT = "delSE";
	
	/**
	 * Built once and shared by every request that creates a blank receiver.
	 */
	private static final ArrayList<SubjectElement> DEFAULT_SUBJECT_ELEMENTS = new ArrayList<SubjectElement>();
	
	static{
		SubjectElement text = new SubjectElement ( 3, "Notification for message");
		SubjectElement messageId = new SubjectElement ( 1, "MessageId");		
		
		DEFAULT_SUBJECT_ELEMENTS.add( text);
		DEFAULT_SUBJECT_ELEMENTS.add( messageId);
	}
  
    /**
     * <B>Reference to the instance providing the messenger log.</B>
     * <BR>
     * Reference to the instance providing the messenger log.
     */
    private IMessengerLog _messengerLog;

    /**
     * <B>Reference to the instance providing the messenger configuration.</B>
     * <BR>
     * Reference to the instance providing the messenger configuration.
     */
    private IMessengerConfig _messengerConfig;

    /**
     * <B>Reference to the instance providing the email notification.</B>
     * <BR>
     * Reference to the instance providing the email notification.
     */
    private IEMailNotification _emailNotification;
    
    private INotificationEventsFactory _notificationEventsFactory;
	
    private IHibernateSessionFactory _hibernateSessionFactory;

    /**
     * <B>Standard action handler method.</B>
     * <BR>
     *
     * @param pm   ActionMapping to current action
     * @param pf   ActionForm with the form data
     * @param pmr  HTTP servlet request
     * @param psr  HTTP servlet response
     * @return ActionForward The object to determine the next page.
     *
     * @throws Exception Any kind of exception could be thrown.
     */
	@Override
	public ActionForward execute(ActionMapping pm, ActionForm pf, HttpServletRequest pmr, HttpServletResponse psr) throws Exception {
		super.execute(pm, pf, pmr, psr);
		EmailNotificationForm  f = (EmailNotificationForm)pf;

		int seIndex = -1;
		String op = null;		

		// An empty list first, so the page always has a receivers attribute, even if nothing below
		// replaces it.
		pmr.setAttribute(REQ_ATTR_RECEIVERS, new ArrayList<Object>());
		pmr.setAttribute(APP_ATTR_NOTIFICATION_EVENTS,
				                                 _notificationEventsFactory.getNotificationEvents(getLocale()));
		
		//addNewSubjectElement.x(y) prüfen
		//deleteSubjectElement.x(y) prüfen
		Enumeration<?> params = pmr.getParameterNames();
		// Stops at the first add or delete parameter found. The order of parameter names is not
		// fixed, so a request should carry only one.
		while ( params.hasMoreElements()) {
			String param = (String)params.nextElement();
			if ( param.startsWith(REQ_PARAM_ADDNEWSUBJECTELEMENT)){
				op = OP_ADDSUBJECTELEMENT;
				break;
			}
			if ( param.startsWith(REQ_PARAM_DELETESUBJECTELEMENT)){				
				op = OP_DELSUBJECTELEMENT;
				//index in brackets of the parameter name
				try{
					// For "deleteSubjectElement[2].x" the text between the brackets is "2", so
					// seIndex is 2. A non-numeric index leaves op null, so nothing is deleted.
					seIndex = new Integer( param.substring(param.indexOf('[') + 1, param.indexOf(']')) ).intValue();
				}
				catch ( NumberFormatException nfe) {
					op = null;
				}

				break;
			}
		}	
		
		try {
			// Showing the list also happens on a bare request with no parameters at all.
			if (    pmr.getParameter("show.x") != null
					|| !pmr.getParameterNames().hasMoreElements()) {
				pmr.setAttribute(REQ_ATTR_RECEIVERS, _messengerConfig.getNotificationReceivers());
			}
			else if (isRequestOk()){
				updateEmailNotification(f);
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			}
			else if (pmr.getParameter("delete.x") != null){
				removeEmailNotification(f);
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			}
			else if (pmr.getParameter(REQ_PARAM_NEW) != null){
				// The blank receiver is removed before it is set again, so the new entry starts
				// from no existing one.
				_messengerConfig.removeNotificationReceiver("");
				_messengerConfig.setNotificationCodesForReceiver("", new ArrayList<Integer>(), false, DEFAULT_SUBJECT_ELEMENTS);
				_messengerConfig.update();
			}
			else{
				if (OP_ADDSUBJECTELEMENT.equals(op)){
					List<SubjectElement> se = f.getSubjectElements();
					if ( se == null){
						se = new ArrayList<SubjectElement>();
						f.setSubjectElements( se);
					}					

					se.add( new SubjectElement( 3, ""));
					updateEmailNotification( f);
				}
				else if (OP_DELSUBJECTELEMENT.equals(op)){
					// seIndex must lie within the list; an out-of-range index throws out of
					// execute.
					if ( seIndex > -1){
						List<SubjectElement> se = f.getSubjectElements();					
						if ( se != null){						
							f.getSubjectElements().remove( seIndex);							
							updateEmailNotification( f);																
						}
					}
				}
			}			
		} catch (JAXBException e) {
		    addError(e);
		}
		// Every branch, including errors, returns to the same page.
		return pm.findForward("all");
	}

    /**
     * <B>Update existing Email notification.</B>
     * <BR>
     *
     * @param pf Form data.
     * @throws JAXBException Thrown on unmarshall error.
     */
    private void updateEmailNotification(EmailNotificationForm pf) throws JAXBException {
    	// Empty entries and -1 are skipped. For {"", "5", "-1", "7"} events becomes [5, 7]. A
    	// non-numeric entry throws NumberFormatException.
    	List<Integer> events = new ArrayList<Integer>();
		String[] eventsFromForm = pf.getEvents();
		for (int i = 0; i < eventsFromForm.length; i++) {
		    String eventFromForm = eventsFromForm[i];
		    if ( eventFromForm == null
		    	 || eventFromForm.length() == 0) {
				continue;
			}

	        Integer eventID = new Integer(eventFromForm);
	        if (eventID.intValue() != -1) {
	            events.add(eventID);
	        }
		}

	    LogChannelMail lc = new LogChannelMail(pf.getOldEmail(), pf.isOldWithAttachement(), pf.getSubjectElements());
	    lc.setEMailNotification(_emailNotification);
	    lc.setHibernateSessionFactory(_hibernateSessionFactory);
	    // The old channel is unregistered first, built from the old address and old attachment
	    // flag. The new channel is then registered once per event, so a kept address ends up with
	    // only the new settings.
	    _messengerLog.unregisterLogChannel(lc);
	    lc = new LogChannelMail(pf.getEmail(), pf.isWithAttachement(), pf.getSubjectElements());
	    lc.setEMailNotification(_emailNotification);
	    lc.setHibernateSessionFactory(_hibernateSessionFactory);
	    // With no events selected the new channel is not registered at all, but the receiver is
	    // still stored below.
	    for (int i = 0; i < events.size(); i++) {
	    	int event = ((Integer)events.get(i)).intValue();
	    	_messengerLog.registerLogChannel(lc, event);
		}
	    // The old receiver is removed before the new one is set, so a changed address leaves no
	    // entry under the old one.
	    _messengerConfig.removeNotificationReceiver(pf.getOldEmail());
	    _messengerConfig.setNotificationCodesForReceiver(pf.getEmail(), events, pf.isWithAttachement(), pf.getSubjectElements());
	    _messengerConfig.update();
    }

    /**
     * <B>Remove selected email notification.</B>
     * <BR>
     *
     * @param pf Form data.
     * @throws JAXBException Thrown on unmarshall error.
     */
    private void removeEmailNotification(EmailNotificationForm pf) throws JAXBException {
    	// The channel to remove is matched by the old address and old attachment flag.
    	LogChannelMail lc = new LogChannelMail(pf.getOldEmail(), pf.isOldWithAttachement(), pf.getSubjectElements());
	    lc.setEMailNotification(_emailNotification);
	    lc.setHibernateSessionFactory(_hibernateSessionFactory);
	    _messengerLog.unregisterLogChannel(lc);
	    _messengerConfig.removeNotificationReceiver(pf.getOldEmail());
	    _messengerConfig.update();
    }

    
    /**
     * <B>Set reference to the MessengerLog instance provided by the container.</B>
     * <BR>
     *
     * @param pml Reference to the IMessengerLog instance.
     */
    public void setMessengerLog(IMessengerLog pml) {
        _messengerLog = pml;
    }

    /**
     * <B>Set reference to the MessengerConfig instance provided by the container.</B>
     * <BR>
     *
     * @param pmc Reference to the IMessengerConfig instance.
     */
    public void setMessengerConfig(IMessengerConfig pmc) {
        _messengerConfig = pmc;
    }

    /**
     * <B>Set reference to the EmailNotification instance provided by the container.</B>
     * <BR>
     *
     * @param pmx Reference to the IEMailNotification instance.
     */
    public void setEmailNotification(IEMailNotification pmx) {
        _emailNotification = pmx;
    }

    public void setNotificationEventsFactory(
			INotificationEventsFactory notificationEventsFactory) {
    	_notificationEventsFactory = notificationEventsFactory;
	}
	public void setHibernateSessionFactory(
			IHibernateSessionFactory hibernateSessionFactory) {
		_hibernateSessionFactory = hibernateSessionFactory;
	}
	
}
