package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.config.messagemonitor.Column;

import java.util.List;

import jakarta.xml.bind.JAXBException;

/**
 * Settings of the message monitor, held in an XML configuration accessed through JAXB, which is
 * why getters throw JAXBException too. save persists the adjustments. getMaxLines caps the rows of
 * one query, while getLinesPerPage only splits them into pages; for example a cap of 1000 with 50
 * per page gives at most 20 pages.
 */
public interface IMessageMonitorConfiguration {

    /**
     * Saves config adjustments.
     *
     * @throws JAXBException
     *             The xml configuration could not be modified.
     */
    void save() throws JAXBException;

    /**
     * Returns the nuber of message lines per result page.
     *
     * @return the number of message lines per result page
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    int getLinesPerPage() throws JAXBException;

    /**
     * Returns the maximum number of message lines returned by a single user query.
     *
     * @return the maximum number of message lines
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    int getMaxLines() throws JAXBException;

    /**
     * Sets the nuber of message lines per result page.
     *
     * @param linesPerPage
     *            the new linesPerPage value
     * @throws JAXBException
     *             - if an error has occured while changing config
     */
    void setLinesPerPage(int linesPerPage) throws JAXBException;

    /**
     * returns the current log-level configured for the messageMonitor.
     *
     * @return the log-level for messageMonitor
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    String getLogLevel() throws JAXBException;

    /**
     * sets the log-level for the messageMonitor.
     *
     * @param logLevel
     *            from the supported options
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    void setLogLevel(String logLevel) throws JAXBException;

    /**
     * returns the config value for the XSL transform caching.
     *
     * @return true if caching has been activated.
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    boolean doXSLCaching() throws JAXBException;

    /**
     * sets the config value for the XSL transform caching.
     *
     * @param enabled
     *            true if caching should be activated.
     * @throws JAXBException
     *             Thrown if an issue with access to the xml configuration occurred.
     */
    void setXSLCaching(boolean enabled) throws JAXBException;

    /**
     * Returns the table columns as set in the config.
     *
     * @return the table columns
     */
    List<Column> getColumns();
}
