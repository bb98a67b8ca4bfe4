/*
 * Holds the list page's state that passes between the browser and ListAction. It covers the
 * 1-based current page, two 0-based go-to indices, the sort property and direction, the last
 * direction used for toggling, the result counts, the selected message ids and the adapter choice.
 * ListAction reads the button inputs from it and writes the counts and paging values back before
 * the page is shown. validate and reset only delegate to the superclass, so this class clears and
 * checks nothing.
 */
package de.seldadex.xmlpipe.messagemonitor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ListForm extends XPStrutsActionForm {
    private static final long serialVersionUID = -3359425259215226268L;

    private int _currentPage;
    /**
     * 0-based page indices from the two go-to selectors. ListAction loads getPage(index) and sets
     * currentPage to index + 1.
     */
    private int _nextPage;
    private int _nextPage2;
    /**
     * Until set, the sort uses the searcher property "messageTime" with direction DESC.
     */
    private String _sortBy = "messageTime";
    private String _sortOrder = "DESC";
    /**
     * ListAction flips the direction from this value when the same column is sorted again.
     */
    private String _lastSortOrder;
    private int _numberOfMessages;
    private int _maxNumberOfMessages;
    private int _numberOfPages;

    /**
     * Starts as an empty array, so without a selection the length checks in ListAction report "no
     * message selected".
     */
    private String[] _selectedMessages = new String[0];
    private boolean _actionPermission = false;

    private List<String> _adapters;
    /**
     * Placeholder adapter value; ListAction refuses an adapter resend while the form still holds
     * it.
     */
    public static final String DEFAULT_ADAPTER = "--------";
    private String _adapter = DEFAULT_ADAPTER;

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        return super.validate(mapping, request);
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    public String getSortBy() {
        return _sortBy;
    }

    public String getSortOrder() {
        return _sortOrder;
    }

    public void setSortBy(String sortBy) {
        _sortBy = sortBy;
    }

    public void setSortOrder(String sortOrder) {
        _sortOrder = sortOrder;
    }

    public String getLastSortOrder() {
        return _lastSortOrder;
    }

    public void setLastSortOrder(String lastSortOrder) {
        _lastSortOrder = lastSortOrder;
    }

    public int getCurrentPage() {
        return _currentPage;
    }

    public int getNumberOfMessages() {
        return _numberOfMessages;
    }

    public int getNumberOfPages() {
        return _numberOfPages;
    }

    public void setCurrentPage(int currentPage) {
        _currentPage = currentPage;
    }

    public void setNumberOfMessages(int numberOfMessages) {
        _numberOfMessages = numberOfMessages;
    }

    public void setNumberOfPages(int numberOfPages) {
        _numberOfPages = numberOfPages;
    }

    public int getNextPage() {
        return _nextPage;
    }

    public void setNextPage(int nextPage) {
        _nextPage = nextPage;
    }

    public int getNextPage2() {
        return _nextPage2;
    }

    public void setNextPage2(int nextPage) {
        _nextPage2 = nextPage;
    }

    public String[] getSelectedMessages() {
        return _selectedMessages;
    }

    public void setSelectedMessages(String[] selectedMessages) {
        _selectedMessages = selectedMessages;
    }

    public boolean isActionPermission() {
        return _actionPermission;
    }

    public void setActionPermission(boolean actionPermission) {
        _actionPermission = actionPermission;
    }

    public int getMaxNumberOfMessages() {
        return _maxNumberOfMessages;
    }

    public void setMaxNumberOfMessages(int maxNumberOfMessages) {
        _maxNumberOfMessages = maxNumberOfMessages;
    }

    public List<String> getAdapters() {
        return _adapters;
    }

    public void setAdapters(List<String> adapters) {
        _adapters = adapters;
    }

    public String getAdapter() {
        return _adapter;
    }

    public void setAdapter(String adapter) {
        _adapter = adapter;
    }
}
