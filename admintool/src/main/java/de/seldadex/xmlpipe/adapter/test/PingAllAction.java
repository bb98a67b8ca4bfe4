package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This Action implements the "ping all" functionality of the test adapter.
 * It sends a ping for every existing agreement and collects the states of
 * the sent pings in the servlet context.
 */
public class PingAllAction extends XmlPipeAction {
    
    ////////////////////////////////////////////////// attributes
    
    private static final String  TIME_PATTERN = "EEE, d MMM yyyy HH:mm:ss";
    
    /**
     * If this parameter is present with any value, the request only refreshes and sends no pings.
     */
    private static final String REQ_PARAM_REFRESH = "refresh";
    
    /**
     * These attributes live in the servlet context, so every session shares the same ping run and
     * its counts.
     */
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS = "testadapter_allpings";
    public static final String APP_ATTR_TESTADAPTER_ALLPING_IDS = "testadapter_allping_ids";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_PROCESS_DONE = "testadapter_allpings_process_done";
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_TOTAL_NUMBER = "testadapter_allpings_total_nr";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_SUCCESS_NUMBER = "testadapter_allpings_success_nr";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_ERROR_NUMBER = "testadapter_allpings_error_nr";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_WAITING_NUMBER = "testadapter_allpings_waiting_nr";
    public static final String APP_ATTR_TESTADAPTER_ALLPINGS_START_TIME = "testadapter_allpings_start_time";
    
    /** request attribute holding the formatted start time
     */
    public static final String REQ_START_TIME = "start_time";
    
    /** to compare with */
    private static final MessageResult MSG_RESULT_AGREEMENT_NOT_FOUND = new MessageResult(MessageResult.NO_AGREEMENT_FOUND);
    
    /**
     * Set through setTestAdapter and required before execute runs.
     */
    private ITestAdapter _testAdapter;
    
    class AgreementPartnersComparator implements Comparator<AgreementPartners> {

		@Override
		public int compare(AgreementPartners agreementPartners1, AgreementPartners agreementPartners2) {
			//first the local partner
			int result = agreementPartners1.getLocalPartnerId().compareToIgnoreCase(agreementPartners2.getLocalPartnerId());
			// Sorts case-insensitively by local partner, then by remote partner. Two entries that
			// match in both sort as equal.
			if(result==0) {
				//if local partners are equal compare by remote partner
				result = agreementPartners1.getRemotePartnerId().compareToIgnoreCase(agreementPartners2.getRemotePartnerId());
			}
			return result;
		}
    	
    }
    
    ////////////////////////////////////////////////// public methods
    
    /**
     * {@inheritDoc}
     */
    public ActionForward execute(ActionMapping actionMapping,
                    ActionForm form,
                    HttpServletRequest httpServletRequest,
                    HttpServletResponse httpServletResponse)
                    throws Exception  {
    	
        super.execute(actionMapping, form, httpServletRequest,
                httpServletResponse);
        ServletContext application = servlet.getServletContext();

        // Called on every request, including refreshes.
        this._testAdapter.start();
        synchronized (application) {
        String processDone = (String)application.getAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_PROCESS_DONE);
        String refreshParam = httpServletRequest.getParameter(REQ_PARAM_REFRESH);
        // A null processDone, as before any run, also allows sending. Only "NO", meaning some
        // pings are still waiting, blocks a new run.
        if(refreshParam == null && !NO.equals(processDone)) {
        	//send pings only if not only refresh was clicked and previous process is done
			try {
				long startTime = System.currentTimeMillis();
				Date date = new Date(startTime);
				// The start time is stored before sending, so it changes even if sendAllPings then
				// throws.
				application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_START_TIME, date);
	        	sendAllPings();
			} catch (AdapterException e) {
				// After an error the action continues and lists whatever ping IDs are stored in
				// the context.
				addError(e);
			}
        }
        //else only refresh
        
        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS, getMessages());
        }
        //set start time in format
        httpServletRequest.setAttribute(REQ_START_TIME, Util.printDate((Date)application.getAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_START_TIME), TIME_PATTERN, getLocale()));
        return actionMapping.findForward("all");
    }

    
    /**
     * Sends PING-messages for every existing agreement
     * (ping from one partner to all other partners with a existing agreement)
     * Save every message ID in an attribute of the servlet context.
     * @throws AdapterException
     */
    private void sendAllPings() throws AdapterException {
    	List<String> pingIds = new ArrayList<>();
		AgreementPartners[] agreements = _testAdapter.getAgreements();
		// Arrays.asList is backed by the array, so sorting reorders the agreements themselves.
		List<AgreementPartners> agreementPartnersList = Arrays.asList(agreements);
		Collections.sort(agreementPartnersList, new AgreementPartnersComparator());
		MessageResult msgResult = null;
		for (AgreementPartners agreementPartners : agreementPartnersList) {
			String sender = agreementPartners.getLocalPartnerId();
			String receiver = agreementPartners.getRemotePartnerId();
			msgResult = sendPing(sender, receiver);
			String msgId = msgResult.getMessageId();
			// Only pings with a non-empty ID and a result code other than NO_AGREEMENT_FOUND are
			// tracked. Codes are compared because the results are separate objects.
			if (!(msgId == null || msgId.equals("") || msgResult.getXpCode() == MSG_RESULT_AGREEMENT_NOT_FOUND.getXpCode()))
				pingIds.add(msgId);
		}
		ServletContext application = servlet.getServletContext();
		// Replaces the previous run's list. If a ping throws earlier, the old list stays.
		application.setAttribute(APP_ATTR_TESTADAPTER_ALLPING_IDS, pingIds);
	}
    
    /**
     * Sends a ping from the sender to the receiver.
     * @param sender the ID of the sender of the message
     * @param receiver the ID of the receiver
     * @return a message result
     * @throws AdapterException
     */
	private MessageResult sendPing(String sender, String receiver)
			throws AdapterException {
        try {
        	return _testAdapter.sendPing(sender, receiver);
        } catch (AdapterException e) {
            // The new exception's message is e.toString(), meaning class name and message, and it
            // keeps the original stack trace.
            AdapterException ae = new AdapterException(e.toString());
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
	}
    
    /**
     * Get the message beans of the pings sent before and store the counts of
     * all, successful, waiting and erroneous pings in the servlet context.
     * @return the message beans of the sent pings
     */
	private ArrayList<MessageBean> getMessages() throws AdapterException
    {
    	int allNr=0, successNr=0, errorNr=0, waitingNr=0;
        ArrayList<MessageBean> messageBeans = new ArrayList<>();
        ServletContext application = servlet.getServletContext();
		@SuppressWarnings("unchecked")
		List<String> pingIds = (List<String>)application.getAttribute(APP_ATTR_TESTADAPTER_ALLPING_IDS);
        String msgId = null;
        MessageBean msgBean = null;
        for (int i=0; pingIds != null && i<pingIds.size(); i++)
        {
        	msgId = pingIds.get(i);
        	
        	msgBean = _testAdapter.getMessageBean(msgId);
       		messageBeans.add(msgBean);
       		
       		// An error counts before success, and waiting counts only when neither applies. For
       		// example, with 3 errors, 4 successes, 1 waiting and 1 finished without either, the
       		// total is 9 and the listed counts add up to 8.
       		if (msgBean.isError()) 
       			errorNr++; 
       		else if (msgBean.isSuccessful()) 
       			successNr++;
       		else if (msgBean.getEndLocalTime() < 0)  
       			waitingNr++;
       		allNr++;
        }

        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_TOTAL_NUMBER, String.valueOf(allNr));
        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_SUCCESS_NUMBER, String.valueOf(successNr));
        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_WAITING_NUMBER, String.valueOf(waitingNr));
        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_ERROR_NUMBER, String.valueOf(errorNr));
        // "NO" while any ping is waiting, which keeps execute from starting a new run.
        application.setAttribute(APP_ATTR_TESTADAPTER_ALLPINGS_PROCESS_DONE, waitingNr > 0 ? NO : YES);

        return messageBeans;

    }
    
    ////////////////////////////////////////////////// getters and setters
    
    /**
	 * @param testAdapter used test adapter
	 */
	public void setTestAdapter(ITestAdapter testAdapter) {
		_testAdapter = testAdapter;
	}
}
