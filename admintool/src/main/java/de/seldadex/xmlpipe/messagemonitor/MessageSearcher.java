/*
 * Turns the filters of a NavigationForm into a Hibernate Criteria query over Message rows and
 * packs the hits into pages of a MessageList. getMessageList opens a session and transaction, and
 * prepareCriteria adds one restriction per selected form field, with prepareInOutJunction
 * supplying the direction and status part. The result is then ordered and capped at the configured
 * maximum, and the same filters are rerun as a row count when the cap is hit. Each row becomes a
 * MessageListItem that carries the injected profiles and agreements. The form, the session factory
 * and the order field must be set through the setters before getMessageList is called.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.LogicalExpression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class MessageSearcher
{
	// member variables:
	private static final String SQL_WILDCARD = "%";
	/**
	 * Display labels written into each MessageListItem and page description; FLAG_PRODUCTION is
	 * also compared against the form's test flag choice.
	 */
	private static final String DIRECTION_IN  = "In";
	private static final String DIRECTION_OUT = "Out";
	private static final String RESULT_ERROR = "Error";
	private static final String RESULT_UNKNOWN = "Unknown";
	private static final String RESULT_OK = "Ok";
	private static final String FLAG_PRODUCTION = "Production";
	private static final String FLAG_TEST = "Test";
   
    /**
     * Source of every filter value, read afresh by each prepareCriteria call, so the list query
     * and the count query see the same filters.
     */
    private NavigationForm _form;
    /**
     * Only "ASC" gives ascending order; any other value, null included, sorts descending.
     */
    private String _sortDirection;
    /**
     * Message property to sort by. "conversationId" is rewritten to the joined conversation alias,
     * and the value also picks which field labels each page.
     */
    private String _orderBy;
    private IProfiles _profiles;
    private IAgreements _agreements;
	private IHibernateSessionFactory _hibernateSessionFactory;
	/**
	 * Row cap for the main query; when exactly this many rows come back, a separate count query is
	 * run to report the true total.
	 */
	private int _maxMessages;

	/**
	 * Logs under the category "JDBC.MessageSearcher"; used only when the query fails.
	 */
	private static Log _log = LogFactory.getFactory().getInstance("JDBC.MessageSearcher");
 
	/* Constructors */
    protected MessageSearcher()
    {
    }

    // Builds an OR of (direction AND status group) for every selected checkbox:
    // status 3 or 5 = ok, 4 = error, 0, 1, 2 or 6 = unknown
    private Junction prepareInOutJunction()
    {
    	// Starts empty, but prepareCriteria calls this only when at least one checkbox is set, so
    	// at least one branch below adds a term.
    	Junction result = Restrictions.disjunction();
    	if(_form.getShowInOk()){
    		LogicalExpression leInOk = Restrictions.and(
    						Restrictions.eq("inbound",1),
    						Restrictions.or(
    								Restrictions.eq("status",3),
    								Restrictions.eq("status",5)
    								));
    		result.add(leInOk);
    	}
    	if(_form.getShowInError()){
    		LogicalExpression leInError = Restrictions.and(
    						Restrictions.eq("inbound",1),
    						Restrictions.eq("status",4));
    		result.add(leInError);
    	}
    	if(_form.getShowInUnknown()){
    		// inbound 1 is displayed as direction In and 0 as Out; the unknown group here covers
    		// statuses 0, 1, 2 and 6.
    		Junction temp = Restrictions.disjunction();
    		temp.add(Restrictions.eq("status",0));
    		temp.add(Restrictions.eq("status",1));
    		temp.add(Restrictions.eq("status",2));
    		temp.add(Restrictions.eq("status",6));
    		LogicalExpression leInUnknown = Restrictions.and(
    				Restrictions.eq("inbound",1),temp);
    		result.add(leInUnknown);
    	}
    	if(_form.getShowOutOk()){
    		LogicalExpression leOutOk = Restrictions.and(
    						Restrictions.eq("inbound",0),
    						Restrictions.or(
    								Restrictions.eq("status",3),
    								Restrictions.eq("status",5)
    								));
    		result.add(leOutOk);
    	}
    	if(_form.getShowOutError()){
    		LogicalExpression leOutError = Restrictions.and(
    					Restrictions.eq("inbound",0),
    					Restrictions.eq("status",4));
    		result.add(leOutError);
    	}
    	if(_form.getShowOutUnknown()){
    		Junction temp = Restrictions.disjunction();
    		temp.add(Restrictions.eq("status",0));
    		temp.add(Restrictions.eq("status",1));
    		temp.add(Restrictions.eq("status",2));
    		temp.add(Restrictions.eq("status",6));
    		LogicalExpression leOutUnknown = Restrictions.and(
    				Restrictions.eq("inbound",0),temp);
    		result.add(leOutUnknown);
    	}
    	
    	
    	return result;
    }

    /**
     * Adds every filter chosen on the form to crit. It is called once for the listed query and
     * again for the count query, so both get identical filters. It also creates the "conversation"
     * alias that getMessageList needs when ordering by conversationId.
     */
    private void prepareCriteria(Criteria crit)
    {
    	// LogInfo
        if (_form.isLogInfoSelected())
        {
        	// Substring match: a log info of "timeout" becomes the pattern "%timeout%".
        	crit.add(Restrictions.like("loginfo", SQL_WILDCARD+_form.getLogInfo()+SQL_WILDCARD));
        }    
        //InOut Statement
    	if(_form.getShowInOk() || _form.getShowInError() ||_form.getShowInUnknown() ||
        		_form.getShowOutOk() || _form.getShowOutError() || _form.getShowOutUnknown() ){
    		crit.add(prepareInOutJunction());
    	}else{
    		// With every checkbox cleared, this asks for inbound -1, a value none of the direction
    		// groups use, so only rows holding that value could match.
    		crit.add(Restrictions.eq("inbound",-1));
    	}
    	
        
        // message id, also matched against the parent's message id
		if (_form.isMessageIdSelected())
		{
            // The left join keeps messages without a parent; for those, the second LIKE has no
            // parent id to match, so only the message's own id counts.
            crit.createAlias("parent", "messageParent", CriteriaSpecification.LEFT_JOIN);
            
            Junction junction = Restrictions.disjunction();
            junction.add(Restrictions.like("messageId", SQL_WILDCARD+_form.getMessageId()+SQL_WILDCARD));
            junction.add(Restrictions.like("messageParent.messageId", SQL_WILDCARD+_form.getMessageId()+SQL_WILDCARD));

            crit.add(junction);
		}

        // view or link table for conversation id
        crit.createAlias("conversation", "conversation", CriteriaSpecification.LEFT_JOIN);
        
        // conversation id
        if (_form.isConversationIdSelected())
        {
        	// Uses the alias created just above, which is added whether or not this filter is on;
        	// the same alias serves the conversationId ordering in getMessageList.
        	crit.add(Restrictions.like("conversation.conversationId", SQL_WILDCARD+_form.getConversationId()+SQL_WILDCARD));
        }
         
        // message type
        if (_form.isMessageTypeSelected())
        {
    		// Some choices stand for groups: "PING" also matches PONG, "StatusRequest" also
    		// matches StatusResponse, and "businessdocuments" matches every type except ACK, PING,
    		// PONG, StatusRequest and StatusResponse. Any other value must equal messageType
    		// exactly.
    		if ("PING".equals(_form.getMessageType())){
    			Junction junction = Restrictions.disjunction();
    			junction.add(Restrictions.eq("messageType", "PING"));
    			junction.add(Restrictions.eq("messageType", "PONG"));
    			crit.add(junction);
    		} 
    		else if ("StatusRequest".equals(_form.getMessageType())){
    			Junction junction = Restrictions.disjunction();
    			junction.add(Restrictions.eq("messageType", "StatusRequest"));
    			junction.add(Restrictions.eq("messageType", "StatusResponse"));
    			crit.add(junction);
        	}
    		else if ("businessdocuments".equals(_form.getMessageType())){
    			Junction junction = Restrictions.conjunction();
    			junction.add(Restrictions.ne("messageType", "ACK"));
    			junction.add(Restrictions.ne("messageType", "PING"));
    			junction.add(Restrictions.ne("messageType", "PONG"));
    			junction.add(Restrictions.ne("messageType", "StatusRequest"));
    			junction.add(Restrictions.ne("messageType", "StatusResponse"));
    			crit.add(junction);
    		}
    		else{
    			crit.add(Restrictions.eq("messageType", _form.getMessageType()));
    		}
    	}
         
        // schema version
        if (_form.isSchemaVersionSelected())
        {
        	crit.add(Restrictions.eq("schemaVersion", _form.getSchemaVersion()));
        }
         
         // Schema set
        if (_form.isSchemaSetSelected())
        {
        	crit.add(Restrictions.eq("schemaSet", _form.getSchemaSet()));
        }
        else
        {
        	// With no schema set chosen, the "callalor" set is hidden unless the message type is
        	// "all". isNull and eq "" are needed because ne alone would also drop rows where
        	// schemaSet is NULL.
        	if (!"all".equals(_form.getMessageType()))
        	{
        		Junction junction = Restrictions.disjunction();
        		junction.add(Restrictions.ne("schemaSet","callalor"));
               	junction.add(Restrictions.isNull("schemaSet"));
        		junction.add(Restrictions.eq("schemaSet",""));
                
        	    crit.add(junction);
            }
        }
        
        // locale partner
        if (_form.isLocalPartnerSelected())
        {
            // Matches whether the local partner sent or received the message. If the remote
            // partner is also chosen, both disjunctions must hold, which narrows the result to
            // traffic between the two.
            Junction junction = Restrictions.disjunction();
            junction.add(Restrictions.eq("senderId", _form.getLocalPartner()));
            junction.add(Restrictions.eq("receiverId", _form.getLocalPartner()));
            crit.add(junction);
        }
        
        // remote partner
        if (_form.isRemotePartnerSelected())
        {
            Junction junction = Restrictions.disjunction();
            junction.add(Restrictions.eq("senderId", _form.getRemotePartner()));
            junction.add(Restrictions.eq("receiverId", _form.getRemotePartner()));
            crit.add(junction);
        }

        // production flag (sic)
        if (_form.isTestFlagSelected())
        {
        	// Any choice other than "Production" is treated as test and filters on testflag 1.
        	if (_form.getTestFlag().equals(FLAG_PRODUCTION))
        	{
            	crit.add(Restrictions.eq("testflag", 0));
        	}
        	else
        	{
            	crit.add(Restrictions.eq("testflag", 1));
        	}
        }
                
        // from date
        if (_form.isFromDateSelected()) {
            // Defaults to midnight. The time fields override only hour and minute, so seconds and
            // milliseconds stay as the parsed date left them. If parsing fails, the calendar keeps
            // the current instant, so today's date is used with the chosen hour and minute.
            Calendar cal = Calendar.getInstance();
            int hour = 0;
            int minute = 0;
            if (_form.isFromTimeSelected()) {
            	hour = _form.getFromHour();
            	minute = _form.getFromMinute();
            }
			try {
				cal.setTime(Util.createDate(_form.getFromDate(), _form.getDateFormat()));
			} catch (ParseException e) {
				// continue with today
			}
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
			// messageTime is compared as epoch milliseconds; for example, a from date with no time
			// gives that day's 00:00 in the default time zone.
			crit.add(Restrictions.ge("messageTime", cal.getTimeInMillis()));
        }

        
        // to date
        if (_form.isToDateSelected()) {
            Calendar cal = Calendar.getInstance();
            // Defaults to 23:59, and seconds and milliseconds are then forced to 59 and 999, so a
            // to date with no time covers the whole day up to 23:59:59.999.
            int hour = 23;
            int minute = 59;
            if (_form.isToTimeSelected()) {
            	hour = _form.getToHour();
            	minute = _form.getToMinute();
            }
			try {
				cal.setTime(Util.createDate(_form.getToDate(), _form.getDateFormat()));
			} catch (ParseException e) {
				// continue with today
			}
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
			crit.add(Restrictions.le("messageTime", cal.getTimeInMillis()));
        }     
        
    }
    
	/**
	 * Runs the filtered query and splits the hits into pages. For example, 12 hits at 5 messages
	 * per page yield pages of 5, 5 and 2 messages, while a messages-per-page value of 0 or less
	 * puts all hits on one page. Any HibernateException is rethrown as DbException, and closing
	 * the session is attempted in every case.
	 */
	public MessageList getMessageList() throws DbException 
	{
		MessageList msgList = null;
		Session session = null;
		Transaction trans = null;
		try
		{
			session = _hibernateSessionFactory.createNewSession();
			trans = session.beginTransaction();
			
			Criteria crit = session.createCriteria(Message.class);
			prepareCriteria(crit);
						
			String orderBy = _orderBy;
			// Sorting by conversation id needs the path through the alias that prepareCriteria
			// sets up, so the order is added only after prepareCriteria has run.
			if(_orderBy.equals("conversationId")){
				orderBy = "conversation."+_orderBy;
			}
			
			Order order;
			if ("ASC".equals(_sortDirection))
			{
				order = Order.asc(orderBy);
			}
			else
			{
				order = Order.desc(orderBy);
			}
			crit.addOrder(order);
			// The cap applies before paging, so the pages hold at most _maxMessages rows even when
			// more match.
			crit.setMaxResults(_maxMessages);
			
			List<?> limitedMessageList = crit.list();
			int count = limitedMessageList.size();
			int msgsPerPage = count;
			if(_form.getMessagesPerPageAsInt() > 0){
				// The list is sized by the number of fetched rows; setMaxNumberOfMessages below
				// replaces the total when the cap was reached.
				msgList = new MessageList(count,_form.getMessagesPerPageAsInt());
				msgsPerPage = _form.getMessagesPerPageAsInt();
			}
			else{
				msgList = new MessageList(count,count);
			}
			
			if (count == _maxMessages)
			{
				// Get real number of hits ->expensive
				Criteria critCount = session.createCriteria(Message.class);
				// A fresh Criteria with the same filters but no order or cap, reduced to a row
				// count; uniqueResult returns that count as a Long.
				prepareCriteria(critCount);
				
				critCount.setProjection(Projections.rowCount());
				Long realCount = (Long)critCount.uniqueResult();
	
				msgList.setMaxNumberOfMessages(realCount.intValue());
			}
			
			// loop through result and create MessageList
			int i=1;
			// pageCount counts the free slots on the current page. It reaches 0 after msgsPerPage
			// items, and a full page is closed only when the next message arrives, so a full last
			// page is not followed by an empty one.
			int pageCount = msgsPerPage;
			MessageListPage page = new MessageListPage();
			Iterator<?> it = limitedMessageList.iterator();
			while(it.hasNext()){
				Message message = (Message)it.next();
				if(pageCount == 0){
					msgList.addMesssagePage(page);
					page = new MessageListPage(); 
					pageCount = msgsPerPage;
				}
				// A null messenger id is shown as 0, a missing conversation gives an empty
				// conversation id, and a null message type shows as "Unset".
				int messengerId = 0;
				if(message.getMessengerId() != null){
					messengerId = message.getMessengerId();
				}
				String packagingId = message.getPackagingId();
				long creationTimeStamp = message.getCreationTime();
				long receptionTimeStamp = message.getMessageTime();
				long messageDataID = message.getId();
				String messageId = message.getMessageId();
				String conversationId = "";
				Conversation conversation = message.getConversation();
				if (conversation != null) {
					conversationId = conversation.getConversationId();
				}
				
				String messageType = message.getMessageType();
				if(messageType == null)
					messageType = "Unset";
				String schemaVersion = message.getSchemaVersion();
				String schemaSet = message.getSchemaSet();
				String protocol = message.getProtocol();
				String senderId = message.getSenderId();
				String receiverId = message.getReceiverId();
				int inbound = message.getInbound();
				String direction = DIRECTION_OUT;
				if (inbound == 1)
					direction = DIRECTION_IN;
				
				int status = message.getStatus();
				// Display result codes are 0 for ok, 1 for error (status 4 or 6) and 2 for unknown
				// (status 0, 1 or 2); any other status counts as ok.
				int result = 0;
				String resultString = RESULT_OK;
				if (status == 1 || status == 2 || status == 0) {
					result = 2;
					resultString = RESULT_UNKNOWN;
				}
				else if (status == 4 || status == 6) { //Error
					result = 1;
					resultString = RESULT_ERROR;
				}
				
				int test = message.getTestflag();
				String testFlagString = FLAG_TEST;
				boolean testFlag = true;
				if (test == 0) // 0 = Production
				{
					testFlag = false;
					testFlagString = FLAG_PRODUCTION;
				}
				String logInfo = message.getLoginfo();
				// Only an ack value of exactly 1 counts as received.
				boolean ackReceived = (message.getAckReceived().intValue() == 1);
				MessageListItem messageLI = new MessageListItem(i, creationTimeStamp, messageDataID, 
						messageId, conversationId, messageType, schemaVersion,
						schemaSet, protocol, senderId, receiverId, direction,
						result, testFlag, logInfo, ackReceived,receptionTimeStamp,messengerId,packagingId);
				messageLI.setProfiles(_profiles);
				messageLI.setAgreements(_agreements);
				page.addMessage(messageLI);
				
				// True only for the first item on a page, so each page is labelled by the sorted
				// field of its first message; for example, "In" or "Out" when ordering by inbound.
				if(pageCount == msgsPerPage){
					if (_orderBy == null){
						page.setPageDescription(messageId);
					}
					else{
						if(_orderBy.equals("creationTime")){
							page.setPageDescription(messageLI.getCreationTimeString());
						}
						if(_orderBy.equals("messageTime")){
							page.setPageDescription(messageLI.getReceptionTimeString());
						}
						else if(_orderBy.equals("messageId")){
							page.setPageDescription(messageId);
						}
						else if(_orderBy.equals("conversationId")){
							page.setPageDescription(conversationId);
						}
						else if(_orderBy.equals("messageType")){
							page.setPageDescription(messageType);
						}
						else if(_orderBy.equals("senderId")){
							page.setPageDescription(messageLI.getSender());
						}
						else if(_orderBy.equals("receiverId")){
							page.setPageDescription(messageLI.getReceiver());
						}
						else if(_orderBy.equals("inbound")){
							page.setPageDescription(direction);
						}
						else if(_orderBy.equals("status")){
							page.setPageDescription(resultString);
						}
						else if(_orderBy.equals("testflag")){
							page.setPageDescription(testFlagString);
						}
					}
				}
					
				// i numbers the items across all pages, starting at 1.
				i++;
				pageCount--;
			}
			if(pageCount >= 0){
				msgList.addMesssagePage(page);
			}
			// The transaction only wraps the reads above and is committed before the session is
			// closed.
			trans.commit();
		}
		catch (HibernateException e) {
			_log.error("Could not get message list: " + e.toString());
			// The log line keeps the exception text; the DbException carries code 0 and the
			// Hibernate message.
			throw new DbException(0, e.getMessage());
		}
		finally {
			try {
				session.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return msgList;
	}

	public String getSortDirection()
	{
		return _sortDirection;
	}

	public void setSortDirection(String sortDirection) 
	{
		_sortDirection = sortDirection;
	}

	public String getOrderBy()
	{
		return _orderBy;
	}

	public void setOrderBy(String orderBy)
	{
		_orderBy = orderBy;
	}

	public void setAgreements(IAgreements agreements) {
		_agreements = agreements;
	}

	public void setForm(NavigationForm form) {
		_form = form;
	}
	
	public void setHibernateSessionFactory(IHibernateSessionFactory hibernateSessionFactory){
		_hibernateSessionFactory = hibernateSessionFactory;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setMaxMessages(int maxMessages) {
		_maxMessages = maxMessages;
	}
}
