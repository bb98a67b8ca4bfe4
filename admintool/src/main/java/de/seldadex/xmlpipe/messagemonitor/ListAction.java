/*
 * Serves each request to the message monitor list page and picks one branch by which image-button
 * parameter (a name ending in ".x") the request carries. Each call first rebuilds the list of
 * configured columns and their default sort orders. It then does one of three things: hands the
 * selected message ids to a batch thread and forwards to the batch page, moves between pages of
 * the MessageList cached in the session, or queries again through the session's MessageSearcher
 * with a new sort. Paging and sorting share state through session attributes and the ListForm
 * fields. The session holds the last sort column and order, the "newSearch" flag, the full list
 * and the current page's items.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.messagemonitor.Column;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.service.IAdapterService;
import de.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts 1 shares one action instance across concurrent requests, so the per-instance
 * default-order map is only accessed through synchronized methods.
 */
public class ListAction extends XPStrutsAction {
    public static final String FORWARD_BATCH = "operationBatch";
    public static final String FORWARD_BATCH_WITH_PARAM = "operationBatchWithParam";

    public static final String SORT_ORDER_ASC = "ASC";
    public static final String SORT_ORDER_DESC = "DESC";

    public static final String SESSION_ATTR_LAST_SORT_COLUMN = "messageMonitorLastSortColumn";
    public static final String SESSION_ATTR_LAST_SORT_ORDER = "messageMonitorLastSortOrder";
    public static final String SESSION_ATTR_MESSAGE_SEARCHER = "messagesearcher";
    public static final String SESSION_ATTR_MESSAGE_LIST_PAGE = "messagelistpage";
    public static final String SESSION_ATTR_MESSAGE_LIST = "messagelist";

    public static final String SESSION_ATTR_COLUMNS = "Columns";
    public static final String SESSION_ATTR_COLUMN_COUNT = "ColumnCount";
    
    public static final String ACT_DELETE_BATCH = "delete.x";
    public static final String ACT_RESEND_BATCH = "resend.x";
    public static final String ACT_ADAPTER_RESEND_BATCH = "adapterall.x";
    public static final String ACT_PAGE_UP = "pageup.x";
    public static final String ACT_PAGE_DOWN = "pagedown.x";

    public static final String ACT_SORT_RECEPTION_TIME = "receptionTime.x";
    public static final String ACT_SORT_CREATION_TIME = "creationTime.x";
    public static final String ACT_SORT_MESSAGE_ID = "messageid.x";
    public static final String ACT_SORT_CONVERSATION_ID = "conversationid.x";
    public static final String ACT_SORT_TYPE = "type.x";
    public static final String ACT_SORT_SENDER = "sender.x";
    public static final String ACT_SORT_RECEIVER = "receiver.x";
    public static final String ACT_SORT_DIRECTION = "direction.x";
    public static final String ACT_SORT_RESULT = "result.x";
    public static final String ACT_SORT_TEST_FLAG = "testflag.x";
    public static final String ACT_SORT_BTN_GO = "gotopage.x";
    public static final String ACT_SORT_BTN_GO2 = "gotopage2.x";
    public static final String ACT_REFRESH = "refresh.x";

    /**
     * Maps a sort button parameter to the property name passed to MessageSearcher.setOrderBy, e.g.
     * "sender.x" to "senderId".
     */
    private static Map<String, String> sortColumn_sortBy = new HashMap<String, String>();

    /**
     * Maps a sort button parameter to the configured column value used as key in
     * _columnDefaultOrders, e.g. "sender.x" to "SENDER".
     */
    private static Map<String, String> sortColumn_column = new HashMap<String, String>();

    /**
     * Maps a configured column value to the searcher's order property. Its keys are exactly the
     * values of sortColumn_column, so chaining the two maps gives the same property as
     * sortColumn_sortBy.
     */
    private static Map<String, String> column_sortBy = new HashMap<String, String>();

    static {
        sortColumn_sortBy.put(ACT_SORT_RECEPTION_TIME, "messageTime");
        sortColumn_sortBy.put(ACT_SORT_CREATION_TIME, "creationTime");
        sortColumn_sortBy.put(ACT_SORT_MESSAGE_ID, "messageId");
        sortColumn_sortBy.put(ACT_SORT_CONVERSATION_ID, "conversationId");
        sortColumn_sortBy.put(ACT_SORT_TYPE, "messageType");
        sortColumn_sortBy.put(ACT_SORT_SENDER, "senderId");
        sortColumn_sortBy.put(ACT_SORT_RECEIVER, "receiverId");
        sortColumn_sortBy.put(ACT_SORT_DIRECTION, "inbound");
        sortColumn_sortBy.put(ACT_SORT_RESULT, "status");
        sortColumn_sortBy.put(ACT_SORT_TEST_FLAG, "testflag");

        sortColumn_column.put(ACT_SORT_RECEPTION_TIME, "RECEPTION_TIME");
        sortColumn_column.put(ACT_SORT_CREATION_TIME, "CREATION_TIME");
        sortColumn_column.put(ACT_SORT_MESSAGE_ID, "MESSAGE_ID");
        sortColumn_column.put(ACT_SORT_CONVERSATION_ID, "CONVERSATION_ID");
        sortColumn_column.put(ACT_SORT_TYPE, "MESSAGE_TYPE");
        sortColumn_column.put(ACT_SORT_SENDER, "SENDER");
        sortColumn_column.put(ACT_SORT_RECEIVER, "RECEIVER");
        sortColumn_column.put(ACT_SORT_DIRECTION, "DIRECTION");
        sortColumn_column.put(ACT_SORT_RESULT, "RESULT");
        sortColumn_column.put(ACT_SORT_TEST_FLAG, "TESTFLAG");

        column_sortBy.put("RECEPTION_TIME", "messageTime");
        column_sortBy.put("CREATION_TIME", "creationTime");
        column_sortBy.put("MESSAGE_ID", "messageId");
        column_sortBy.put("CONVERSATION_ID", "conversationId");
        column_sortBy.put("MESSAGE_TYPE", "messageType");
        column_sortBy.put("SENDER", "senderId");
        column_sortBy.put("RECEIVER", "receiverId");
        column_sortBy.put("DIRECTION", "inbound");
        column_sortBy.put("RESULT", "status");
        column_sortBy.put("TESTFLAG", "testflag");
    }

	private BatchOperationThreadController _batchOperationThreadController;
	private MessageDeleteAction _messageDeleteAction;
	private MessageResendAction _messageResendAction;
    private MessageRetryAction _messageRetryAction;
    private IAdapterRegistry _adapterRegistry;
    private IAdapterService _adapterService;

    /**
     * Maps each configured column value to its default sort order string, or to null when the
     * column has none. Every configured column gets a key, so containsKey tells whether a column
     * is configured at all.
     */
    private final Map<String, String> _columnDefaultOrders = new HashMap<String, String>();
    /**
     * Clears and refills the map from the current configuration on every request. If two columns
     * share a value, the later column's default wins.
     */
    private synchronized void initColumnDefaultOrders(List<Column> columns) {
        _columnDefaultOrders.clear();
        for (Column column: columns) {
            String defaultOrder = (column.getDefaultSortOrder() == null ? null : column.getDefaultSortOrder().value());
            _columnDefaultOrders.put(column.getValue().value(), defaultOrder);
        }
    }

    /**
     * Returns null both for an unconfigured column and for a configured column without a default;
     * both callers then fall back to ASC.
     */
    private synchronized String getColumnDefaultOrder(String column) {
        return _columnDefaultOrders.get(column);
    }

    private synchronized boolean hasColumnDefaultOrder(String column) {
        return _columnDefaultOrders.containsKey(column);
    }
    
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        HttpSession session = request.getSession();
        
        // At least one column must be configured, because the default branch below reads
        // columns.get(0).
        List<Column> columns = _config.getColumns();
        List<String> columnValues = new ArrayList<String>(columns.size());
        for (Column column: columns) {
            columnValues.add(column.getValue().value());
        }
        initColumnDefaultOrders(columns);
        // Published for the page as plain column value strings, in configuration order.
        session.setAttribute(SESSION_ATTR_COLUMNS, columnValues);
        // Stored as a String; with 4 configured columns the value is 2*4+3+3, giving "14".
        session.setAttribute(SESSION_ATTR_COLUMN_COUNT,
                String.valueOf(2 * columns.size() + 3 + 3));

        ListForm form = (ListForm) actionForm;

        // Offers every adapter that has a non-null id, except the one currently chosen in the
        // form.
        AdapterInfo[] adapters = _adapterRegistry.getAllAdapters();
        List<String> adapterList = new ArrayList<String>();

        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i].getId() != null) {
                if (!adapters[i].getId().equals(form.getAdapter())) {
                    adapterList.add(adapters[i].getId());
                }
            }
        }

        form.setAdapters(adapterList);

        MessageSearcher searcher =
                (MessageSearcher) session.getAttribute(SESSION_ATTR_MESSAGE_SEARCHER);

        // This only grants the flag and never clears it, so for any other role it keeps the form's
        // value.
        if (request.isUserInRole("ROLE_administrator") || request.isUserInRole("ROLE_config_administrator")) {
            form.setActionPermission(true);
        }

		// Branches are tested in this order, so if a request carries several button parameters,
		// only the first match runs.
		if (request.getParameter(ACT_DELETE_BATCH) != null) {
			String[] dataIds = form.getSelectedMessages();
			// Each selected id must parse as a long; otherwise NumberFormatException propagates
			// out of execute.
			if (dataIds.length > 0) {
				List<Long> databaseIds = new ArrayList<Long>(dataIds.length);
				for (String dataId : dataIds) {
					databaseIds.add(Long.parseLong(dataId));
				}

				_messageDeleteAction.setLocale(getLocale());
				DeleteMessagesBatch deleteThread = new DeleteMessagesBatch(databaseIds, _messageDeleteAction, request.getRemoteUser());
				// The batch runs under the controller. Returning BATCH_FORWARD skips the "all"
				// forward and the go-to presets at the end of execute.
				_batchOperationThreadController.setTopicalThread(deleteThread);
				
				return BatchOperation.BATCH_FORWARD;
            } else {
            	addError(getMessage(_applicationResource, "messageMonitor_List.no.message.selected"));
            }
        } else if (request.getParameter(ACT_RESEND_BATCH) != null) {
			String[] dataIds = form.getSelectedMessages();
            // Created before the length check, so an empty selection falls through to the size
            // test below and adds the error there.
            List<Long> databaseIds = new ArrayList<Long>(dataIds.length);
			if (dataIds.length > 0) {
				for (String dataId : dataIds) {
					databaseIds.add(Long.parseLong(dataId));
                }

                // Only messages on the page currently held in the session are checked. A selected
                // message whose direction is "In" or whose result is 2 is dropped from the resend
                // set. A selected id that is not on that page stays in the set.
                ArrayList<MessageListItem> messages =
                        (ArrayList<MessageListItem>) session.getAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE);
                for (MessageListItem messageListItem : messages) {
                    if (databaseIds.contains(messageListItem.getMessageDataId())) {
                        if ("In".equals(messageListItem.getDirection()) ||
                                messageListItem.getResult() == 2) {
                            // Boxing to Long selects List.remove(Object), so the id is removed by
                            // value rather than used as an index.
                            databaseIds.remove(Long.valueOf(messageListItem.getMessageDataId()));
                        }
                    }
                }
            }

			// Example: selecting ids 7 and 9, where 7 is inbound, leaves [9] and starts a batch.
			// If both were dropped, the list is empty and the error is added instead.
			if (databaseIds.size() != 0) {
				_messageResendAction.setLocale(getLocale());
                ResendMessagesBatch resendThread = new ResendMessagesBatch(databaseIds, _messageResendAction,
                        _messageRetryAction, request.getRemoteUser());
				_batchOperationThreadController.setTopicalThread(resendThread);
				
				return BatchOperation.BATCH_FORWARD;
			} else {
				addError(getMessage(_applicationResource, "messageMonitor_List.no.resendable.message.selected"));
			}
        } else if (request.getParameter(ACT_ADAPTER_RESEND_BATCH) != null) {
	        String[] dataIds = form.getSelectedMessages();
            if (dataIds != null && dataIds.length != 0) {
	            String adapterId = form.getAdapter();
	            // DEFAULT_ADAPTER is the form's placeholder value, meaning no destination adapter
	            // was picked.
	            if (!ListForm.DEFAULT_ADAPTER.equals(adapterId)) {
	                // Passes the raw id strings, unlike the delete and resend batches, which parse
	                // them to Long first.
	                ResendAdapterMessagesBatch adapterResendThread = new ResendAdapterMessagesBatch(request.getRemoteUser(), adapterId, dataIds, _adapterService);
	                adapterResendThread.setTitle(getMessage(_applicationResource, "messageMonitor_List.adapter.resend"));
	                _batchOperationThreadController.setTopicalThread(adapterResendThread);
	
	                return BatchOperation.BATCH_FORWARD;
	            } else {
	            	addError(getMessage(_applicationResource, "messageMonitor_commandLog.no.destination.adapter.selected"));
	            }
            } else {
            	addError(getMessage(_applicationResource, "messageMonitor_List.no.resendable.message.selected"));
            }
        } else if (request.getParameter(ACT_PAGE_UP) != null) {
            MessageList messages = (MessageList) session.getAttribute(SESSION_ATTR_MESSAGE_LIST);
            // currentPage counts from 1, while MessageList.getPage takes a 0-based index, hence
            // newPage - 1. Example: on page 2, page up sets currentPage to 3 and loads getPage(2).
            int newPage = form.getCurrentPage() + 1;
            form.setCurrentPage(newPage);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            session.setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(newPage - 1).getMessages());
		} else if (request.getParameter(ACT_PAGE_DOWN) != null) {
            MessageList messages = (MessageList) session.getAttribute(SESSION_ATTR_MESSAGE_LIST);
            // Example: on page 3, page down sets currentPage to 2 and loads getPage(1).
            int newPage = form.getCurrentPage() - 1;
            form.setCurrentPage(newPage);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            session.setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(newPage - 1).getMessages());
		} else if (request.getParameter(ACT_SORT_RECEPTION_TIME) != null) {
            sortMessages(form, searcher, request, ACT_SORT_RECEPTION_TIME, false);
        } else if (request.getParameter(ACT_SORT_CREATION_TIME) != null) {
            sortMessages(form, searcher, request, ACT_SORT_CREATION_TIME, false);
        } else if (request.getParameter(ACT_SORT_MESSAGE_ID) != null) {
            sortMessages(form, searcher, request, ACT_SORT_MESSAGE_ID, false);
		} else if (request.getParameter(ACT_SORT_CONVERSATION_ID) != null) {
            sortMessages(form, searcher, request, ACT_SORT_CONVERSATION_ID, false);
        } else if (request.getParameter(ACT_SORT_TYPE) != null) {
            sortMessages(form, searcher, request, ACT_SORT_TYPE, false);
        } else if (request.getParameter(ACT_SORT_SENDER) != null) {
            sortMessages(form, searcher, request, ACT_SORT_SENDER, false);
        } else if (request.getParameter(ACT_SORT_RECEIVER) != null) {
            sortMessages(form, searcher, request, ACT_SORT_RECEIVER, false);
        } else if (request.getParameter(ACT_SORT_DIRECTION) != null) {
            sortMessages(form, searcher, request, ACT_SORT_DIRECTION, false);
        } else if (request.getParameter(ACT_SORT_RESULT) != null) {
            sortMessages(form, searcher, request, ACT_SORT_RESULT, false);
        } else if (request.getParameter(ACT_SORT_TEST_FLAG) != null) {
            sortMessages(form, searcher, request, ACT_SORT_TEST_FLAG, false);
        } else if (request.getParameter(ACT_SORT_BTN_GO) != null) {
            MessageList messages = (MessageList) session.getAttribute(SESSION_ATTR_MESSAGE_LIST);
            // nextPage is a 0-based page index, so choosing index 4 loads getPage(4) and sets
            // currentPage to 5.
            int nextPage = form.getNextPage();
            form.setCurrentPage(nextPage + 1);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            session.setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(nextPage).getMessages());
        } else if (request.getParameter(ACT_SORT_BTN_GO2) != null) {
            MessageList messages = (MessageList) session.getAttribute(SESSION_ATTR_MESSAGE_LIST);
            // Same as the go button above, but reads the second selector.
            int nextPage = form.getNextPage2();
            form.setCurrentPage(nextPage + 1);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            session.setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(nextPage).getMessages());
        } else if (request.getParameter(ACT_REFRESH) != null) {
            // search stores page 0 in the session; the lines below then replace it with the page
            // the user was on.
            search(searcher, form, request);
            MessageList messages = (MessageList) session.getAttribute(SESSION_ATTR_MESSAGE_LIST);
            int currentPage = form.getCurrentPage();
            // Clamps to the new page count, but never below 1. Example: on page 5 with 3 pages
            // after the refresh, the user lands on page 3; with 0 pages, on page 1.
            if (currentPage > form.getNumberOfPages()) {
                currentPage = Math.max(form.getNumberOfPages(), 1);
            }
            form.setCurrentPage(currentPage);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            session.setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(currentPage - 1).getMessages());
        } else {
            // Reached when the request carries none of the button parameters above.
            String newSearchAttr = (String) session.getAttribute("newSearch");
            String lastSortColumn = (String) session.getAttribute(SESSION_ATTR_LAST_SORT_COLUMN);
            String lastSortOrder = (String) session.getAttribute(SESSION_ATTR_LAST_SORT_ORDER);
            // The last sort is reapplied only when the session's "newSearch" attribute is "TRUE",
            // a last sort column is stored, and that column still maps to a configured column.
            // Otherwise the first configured column and its default order are used.
            if ("TRUE".equals(newSearchAttr) && lastSortColumn != null && hasColumnDefaultOrder(sortColumn_column.get(lastSortColumn))) {
                form.setLastSortOrder(lastSortOrder);
                // With newSearch true, getSortOrder takes the order from the session, so the
                // stored direction is reapplied rather than toggled.
                sortMessages(form, searcher, request, lastSortColumn, true);
            } else {
                // set sortBy to default column
                Column column = columns.get(0);
                String columnValue = column.getValue().value();
                // If the first column's value is not in column_sortBy, sortBy becomes null.
                form.setSortBy(column_sortBy.get(columnValue));
                String defaultOrder = getColumnDefaultOrder(columnValue);
                form.setSortOrder(defaultOrder == null ? SORT_ORDER_ASC : defaultOrder);
                form.setLastSortOrder(null);
                form.setCurrentPage(1);

                // search loads page 0, which matches the currentPage of 1 set just above.
                search(searcher, form, request);
            }
        }

        // Presets both go-to selectors to the 0-based index of the page now shown; e.g. page 3
        // gives 2.
        form.setNextPage(form.getCurrentPage() - 1);
        form.setNextPage2(form.getCurrentPage() - 1);

        return actionMapping.findForward("all");
    }

    /**
     * Handles one sort request. It sets the session's "newSearch" flag first, because getSortOrder
     * reads it. It stores the new column and order only after searching, so getSortOrder still
     * sees the previous request's values.
     */
    private void sortMessages(ListForm form, MessageSearcher searcher, HttpServletRequest request, String sortColumn,
                              boolean newSearch) {
        if (newSearch) {
            request.getSession().setAttribute("newSearch", "TRUE");
        } else {
            request.getSession().setAttribute("newSearch", "FALSE");
        }
        String sortBy = sortColumn_sortBy.get(sortColumn);
        form.setSortBy(sortBy);
        String sortOrder = getSortOrder(form, sortColumn, request);
        form.setSortOrder(sortOrder);
        search(searcher, form, request);
        // search always loads page 0, so the form is pointed at page 1 to match.
        form.setCurrentPage(1);
        request.getSession().setAttribute(SESSION_ATTR_LAST_SORT_COLUMN, sortColumn);
        request.getSession().setAttribute(SESSION_ATTR_LAST_SORT_ORDER, sortOrder);
    }

    /**
     * Pushes the form's sort settings onto the searcher, runs the query and stores the resulting
     * list, its first page and the searcher in the session. The form's counts are filled from that
     * same list.
     */
    private void search(MessageSearcher searcher, ListForm form, HttpServletRequest request) {
        searcher.setOrderBy(form.getSortBy());
        searcher.setSortDirection(form.getSortOrder());

        try {
            MessageList messages = searcher.getMessageList();
            request.getSession().setAttribute(SESSION_ATTR_MESSAGE_LIST, messages);
            form.setNumberOfMessages(messages.getNumberOfMessages());
            form.setMaxNumberOfMessages(messages.getMaxNumberOfMessages());
            form.setNumberOfPages(messages.getNumberOfPages());
            request.getSession().setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, messages.getPage(0).getMessages());
            request.getSession().setAttribute(SESSION_ATTR_MESSAGE_SEARCHER, searcher);
        } catch (DbException e) {
            request.getSession().setAttribute(SESSION_ATTR_MESSAGE_LIST_PAGE, new ArrayList<MessageListItem>());
            addError("MessageListAction", e.getMessage());
        }

    }

    /**
     * Chooses the direction from three cases, checked in order.
     */
    private String getSortOrder(ListForm form, String sortColumn, HttpServletRequest request) {
        String newSearchAttr = (String) request.getSession().getAttribute("newSearch");
        String lastSortOrder = (String) request.getSession().getAttribute(SESSION_ATTR_LAST_SORT_ORDER);
        String lastSortColumn = (String) request.getSession().getAttribute(SESSION_ATTR_LAST_SORT_COLUMN);
        // Reapplies the stored direction: "ASC" stays ASC, and anything else, including no stored
        // order, gives DESC.
        if ("TRUE".equals(newSearchAttr)) {
            // select last sorting conditions 
            if (SORT_ORDER_ASC.equals(lastSortOrder)) {
                return SORT_ORDER_ASC;
            } else {
                return SORT_ORDER_DESC;
            }
            
        } else if (sortColumn.equals(lastSortColumn)) {
            // change sort order
            if (!SORT_ORDER_ASC.equals(form.getLastSortOrder())) {
                // The same column was clicked again, so the direction flips from the form's last
                // order: "ASC" gives DESC, and any other value, including null, gives ASC.
                return SORT_ORDER_ASC;
            } else {
                return SORT_ORDER_DESC;
            }
        } else {
            // select default sort order
            String order = getColumnDefaultOrder(sortColumn_column.get(sortColumn));
            // A different column starts with its configured default order, or ASC when it has none
            // or is not configured. E.g. "sender.x" looks up "SENDER".
            if (order == null) {
	            order = SORT_ORDER_ASC;
            }
            return order;
        }
    }
    
    /**
     * execute always uses the adapter registry. The controller, the delete, resend and retry
     * actions and the adapter service are used only by the batch branches, so they must be set
     * before such requests arrive.
     */
    public void setBatchOperationThreadController(BatchOperationThreadController batchOperationThreadController) {
        _batchOperationThreadController = batchOperationThreadController;
    }

	public void setMessageDeleteAction(MessageDeleteAction messageDeleteAction) {
		_messageDeleteAction = messageDeleteAction;
	}

	public void setMessageResendAction(MessageResendAction messageResendAction) {
		_messageResendAction = messageResendAction;
	}

    public void setMessageRetryAction(MessageRetryAction messageRetryAction) {
        _messageRetryAction = messageRetryAction;
    }

    public IAdapterRegistry getAdapterRegistry() {
        return _adapterRegistry;
    }

    public void setAdapterRegistry(IAdapterRegistry adapterRegistry) {
        _adapterRegistry = adapterRegistry;
    }

	public IAdapterService getAdapterService() {
		return _adapterService;
	}

	public void setAdapterService(IAdapterService adapterService) {
		_adapterService = adapterService;
	}
}
