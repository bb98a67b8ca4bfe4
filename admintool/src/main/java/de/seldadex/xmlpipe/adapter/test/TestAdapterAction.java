package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.common.StringComperator;
import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.message.ZipXslTransformer;
import de.seldadex.xmlpipe.messagemonitor.PartnersBean;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Handles all actions for the testing tool for adapters.
 */

public class TestAdapterAction extends XmlPipeAction implements ITestAdapterAction {

  /**
   * name of the session attribute <code>sender</code> (<code>String</code>)
   */
  private static final String SESSION_ATTR_SENDER = "sender";

  /**
   * name of the session attribute <code>receiver</code> (<code>String</code>)
   */
  private static final String SESSION_ATTR_RECEIVER = "receiver";

  /**
   * name of the session attribute <code>samplefiles</code> (<code>String</code>)
   */
  private static final String SESSION_ATTR_SAMPLEFILES = "samplefiles";

  /**
   * name of the request parameter <code>selectedsender</code> (<code>String</code>)
   */
  private static final String REQ_PARAM_SELECTED_SENDER = "selectedsender";

  /**
   * name of the request parameter <code>csrfToken</code> (<code>String</code>)
   */
  private static final String REQ_ATTR_CSRF_TOKEN = "csrfToken";

  /**
   * Name of the request parameter to request a status for one or more messages.
   */
  public static final String REQ_PARAM_SEND_STATUS_REQUEST = "sendStatusRequest.x";

  /**
   * to interact with the test adapter
   */
  private TestAdapter _testAdapter = null;

  /**
   * to get parameters regarding the schemaFiles, path names, etc.
   */
  private ISchemataConfig _schemataConfig = null;

  /**
   * to get the message-type
   */
  private IProfiles _profiles = null;

  /**
   * provides CPA data
   */
  private IAgreements _agreements = null;

  /**
   * the reference date task
   */
  private IReferenceDateTask referenceDateTask = null;

  /**
   * this transforms XML files with a given XSL file and pumps it into an
   * OutputStream
   */
  private ZipXslTransformer zipXslTransformer = null;

  /**
   * Process the specified HTTP request, and create the corresponding HTTP
   * response (or forward to another web component that will create it). Return
   * an <code>ActionForward</code> instance describing where and how control
   * should be forwarded, or <code>null</code> if the response has already been
   * completed.
   *
   * @param actionMapping The ActionMapping used to select this instance
   * @param actionForm    The optional ActionForm bean for this request (if any)
   * @param request       The HTTP request we are processing
   * @param response      The HTTP response we are creating
   * @throws Exception if the application business logic throws an exception
   */
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
    HttpServletRequest request, HttpServletResponse response) throws Exception {
    super.execute(actionMapping, actionForm, request, response);

    TestAdapterForm form = (TestAdapterForm) actionForm;
    ServletContext application = servlet.getServletContext();
    HttpSession session = request.getSession();

    // initialize the test adapter and all helper values
    _testAdapter.start();

    // initialize the contents of the session and application beans
    application.setAttribute("testadapter.messages", new ArrayList<>());
    // Receivers stay empty unless a sender is selected below.
    session.setAttribute(SESSION_ATTR_SENDER, new PartnersBean(new TreeMap<String, String>()));
    session.setAttribute(SESSION_ATTR_RECEIVER, new PartnersBean(new TreeMap<String, String>()));
    // If retrieveSampleFiles fails below, this empty bean is what the page gets, never the list
    // from an earlier request.
    session.setAttribute(SESSION_ATTR_SAMPLEFILES, new SampleFilesBean(new TreeMap<>()));

    // A sender sent with the request wins. Otherwise a sender is preselected only when exactly one
    // local partner has agreements; with zero or several, the form's sender is left unchanged.
    String selectedSender = request.getParameter(REQ_PARAM_SELECTED_SENDER);
    PartnersBean sender = getSenders();
    session.setAttribute(SESSION_ATTR_SENDER, sender);
    if (selectedSender != null) {
      form.setSender(selectedSender);
    }
    else {
      Collection<String> senderIds = sender.getIds();
      if (senderIds.size() == 1) {
        selectedSender = senderIds.iterator().next();
        form.setSender(selectedSender);
      }
    }

    // retrieve the list of receiver partners from the CPA
    if (selectedSender != null && !selectedSender.trim().equals("")) {
      // Receivers are looked up only for a non-blank sender, so a sender made of spaces gives
      // none. A single receiver is preselected the same way.
      PartnersBean receiver = getReceivers(selectedSender);
      session.setAttribute(SESSION_ATTR_RECEIVER, receiver);

      Collection<String> receiverIds = receiver.getIds();
      if (receiverIds.size() == 1) {
        String selectedReceiver = receiverIds.iterator().next();
        form.setReceiver(selectedReceiver);
      }

    }

    // The file names of the samples are unique, they are taken
    // for both the key and the value of the TreeMap.
    // TODO make several categories of test files
    try {
      session.setAttribute(SESSION_ATTR_SAMPLEFILES, retrieveSampleFiles(_testAdapter));
    }
    catch (AdapterException ae) {
      addError(ae);
    }

    // Fill the application bean with all messages with their state
    application.setAttribute("testadapter.messages", getMessages());

    // Check whether anything should to be done.
    // This is necessary for two circumstances:
    // 1) The action should not process any requests when the page is shown,
    //    so all parameters are dropped.
    if (request.getParameter("show.x") != null || !request.getParameterNames().hasMoreElements()) {
      // 2) The send action was previously submitted and executed, and the
      //    URL was bookmarked. When the bookmark is resubmitted the action
      //    is executed once again: prevent this by checking the CSRF token.
      request.setAttribute(REQ_ATTR_CSRF_TOKEN,
        getCsrfTokenManager().createCsrfToken(request.getSession().getId()));
      // Showing the page ends here, so a request with no parameters or with show.x never sends
      // anything, whatever the form holds.
      return actionMapping.findForward("all");
    }

    /*
     * SEND MESSAGE OR PING
     */
    if (form != null && form.isSendMessage()) {
      try {
        // The form carries local IDs; both are mapped to internal IDs before sending.
        ICppPartner localPartner = _profiles.getProfileForLocalId(form.getSender());
        String from = localPartner.getInternalId();
        String to = _profiles.getProfileForLocalId(form.getReceiver()).getInternalId();

        switch (form.getSend()) {
          // send the selected file from the server
          case TestAdapterForm.SEND_SERVER_FILE:
            String filename = form.getFilename();
            // The sample URL is resolved with the plain name before the prefix is added. The
            // prefixed name, e.g. "1234-order.xml" for reference time 1234, is only the name
            // handed to the adapter.
            URL url = _testAdapter.getSampleFileURL(filename);
            filename = referenceDateTask.getReferenceCurrentTimeMillis() + "-" + filename;
            sendMessage(url, filename, from, to, form.getTest());
            break;
          case TestAdapterForm.SEND_LOCAL_FILE:
            File source = uploadFile(form.getUploadFile());
            try {
              sendMessage(source.toURI().toURL(), source.getName(), from, to, form.getTest());
            }
            finally {
              // clean up
              Files.delete(source.toPath());
            }
            break;
          // Must match TestAdapterForm.SEND_PING, which is spelled here as a literal.
          case "Ping":
            sendPing(from, to);
            break;
          default:
            // This is not an AdapterException, so it is not turned into a page error and leaves
            // execute.
            throw new IllegalStateException("Unexpected value: " + form.getSend());
        }
      }
      catch (AdapterException e) {
        // Failures here still reach the "all" page with the error added, not the "failure" page.
        addError(e);
      }
      // Update messages bean on the page, in case anything changed
      application.setAttribute("testadapter.messages", getMessages());
      return actionMapping.findForward("all");
    }
    else {
      /*
       * REQUESTED ACTION FROM THE TESTADAPTER.JSP PAGE
       */
      String viewXML = request.getParameter("viewXML");
      String viewMessage = request.getParameter("viewMessage");
      String sendStatusRequest = request.getParameter(REQ_PARAM_SEND_STATUS_REQUEST);
      // The message ID, and for status requests both internal partner IDs, come from the session,
      // not from request parameters.
      String messageID = (String) session.getAttribute("messageID");

      // Every viewing request needs a message ID in the session. Without one the result is
      // "failure", even if no view parameter was given.
      if (messageID != null && messageID.length() != 0) {
        try {
          // If XML contents was requested, display the raw XML file
          if (viewXML != null) {
            viewRawMessage(messageID, response);
            // The body has been written to the response directly, so null tells Struts not to
            // forward.
            return null;
          }
          // If message contents was requested, then transform the XML file and display it
          // in HTML format.
          else if (viewMessage != null) {
            viewMessage(messageID, response);
            return null;
          }
          else if (sendStatusRequest != null) {
            String senderInternalID = (String) session.getAttribute("senderID");
            // Both partner IDs are checked before any status request goes out; an empty string
            // counts as missing.
            if (senderInternalID == null || senderInternalID.length() == 0) {
              addError(getMessage(_messages_for_jsp_pmr, "missing.sender.id"));
              return actionMapping.findForward("failure");
            }
            String receiverInternalID = (String) session.getAttribute("receiverID");
            if (receiverInternalID == null || receiverInternalID.length() == 0) {
              addError(getMessage(_messages_for_jsp_pmr, "missing.receiver.id"));
              return actionMapping.findForward("failure");
            }
            sendStatusRequest(senderInternalID, receiverInternalID, messageID);

            // Update messages bean on the page, so "STATUS REQUEST SENT" is shown.
            application.setAttribute("testadapter.messages", getMessages());
            // return back to the "all" page
            return actionMapping.findForward("all");
          }
        }
        catch (AdapterException e) {
          addError(e);
          return actionMapping.findForward("failure");
        }
      }
      else {
        addError(getMessage(_messages_for_jsp_pmr, "missing.message.id"));
        return actionMapping.findForward("failure");
      }

      // No known action was requested for the message
      return actionMapping.findForward("failure");
    }
  }

  /**
   * Returns the partners to which a given sender sends messages.
   *
   * @param localPartnerLocalId the local identifier of the sending partner
   * @return a <code>PartnersBean</code> with the partners
   */
  private PartnersBean getReceivers(String localPartnerLocalId) {
    // For each agreement of the given partner the other side is taken: partner2 when partner1
    // equals the given ID, partner1 otherwise. An agreement whose lookup throws is left out.
    IAgreement[] agreements = _agreements.getAgreements(localPartnerLocalId);

    List<ICppPartner> agreementNonLocalPartners = new ArrayList<>();
    for (int i = 0; i < agreements.length; i++) {
      IAgreement agreement = agreements[i];

      try {
        String partner1 = agreement.getPartner1LocalId();
        String partner2 = agreement.getPartner2LocalId();

        String notGivenPartnerLocalId = null;
        if (partner1.equals(localPartnerLocalId)) {
          notGivenPartnerLocalId = partner2;
        }
        else {
          notGivenPartnerLocalId = partner1;
        }
        ICppPartner notGivenPartner = _profiles.getProfileForLocalId(notGivenPartnerLocalId);
        agreementNonLocalPartners.add(notGivenPartner);
      }
      catch (Exception e) {}
    }
    // Partners are kept in agreement order, so a partner with two agreements appears twice in the
    // array.
    return new PartnersBean(agreementNonLocalPartners.toArray(new ICppPartner[0]));
  }

  /**
   * Returns all senders.
   *
   * @return a <code>PartnersBean</code> with the partners
   */
  private PartnersBean getSenders() {
    // retrieve all agreements
    IAgreement[] agreements = _agreements.getAllAgreements();

    // collect all local partners of the agreements
    Set<ICppPartner> agreementLocalPartners = new HashSet<>();
    // Duplicates collapse according to ICppPartner equality. An agreement whose partner access
    // throws is skipped.
    for (IAgreement agreement : agreements) {
      try {
        ICppPartner partner1 = agreement.getFirstLocalPartner();
        ICppPartner partner2 = agreement.getRemoteOrSecondLocalPartner();

        if (partner1.isLocal()) {
          agreementLocalPartners.add(partner1);
        }
        if (partner2.isLocal()) {
          agreementLocalPartners.add(partner2);
        }
      }
      catch (Exception e) {}
    }
    // The array type is CppPartner, so every local partner must be a CppPartner instance; any
    // other ICppPartner implementation makes toArray throw ArrayStoreException.
    return new PartnersBean(agreementLocalPartners.toArray(new CppPartner[agreementLocalPartners.size()]));
  }

  /**
   * Uploads a file to the adapter's work folder and returns it.
   *
   * @param file the file to be uploaded
   * @return the file
   * @throws AdapterException if the file can't be processed
   */
  private File uploadFile(FormFile file) throws AdapterException {
    File workFolder = _testAdapter.getWorkFolder();
    // only the name part of the client's file name is used, so the file stays in the work folder
    File uploadFile = new File(workFolder,
      referenceDateTask.getReferenceCurrentTimeMillis() + "-" + new File(file.getFileName()).getName());

    try (FileOutputStream fileOut = new FileOutputStream(uploadFile);
      InputStream upload = file.getInputStream()) {
      int len;
      // Copying stops once the declared size is reached, reading at most 16 KB per call; for 40000
      // bytes that takes at least three reads. A stream that ends before the declared size is an
      // error, and a size of 0 writes an empty file.
      int length = file.getFileSize();
      byte[] content = new byte[16384];
      int offset = 0;
      for (len = 0; (length - offset) > 0; offset += len) {
        len = upload.read(content, 0, 16384); // max. read 16KB
        if (len < 0) {
          throw new IOException("Premature EOF reading data");
        }
        fileOut.write(content, 0, len);
      }
      return uploadFile;
    }
    catch (FileNotFoundException fnfe) {
      // Raised when the target file cannot be created or opened.
      throw new AdapterException("Could not find the file.", fnfe);
    }
    catch (IOException ioe) {
      throw new AdapterException("Could not upload the file.", ioe);
    }
  }

  /**
   * Retrieves the example XML message files that can be sent.
   *
   * @param testAdapter the given test adapter to retrieve the sample files from
   */
  private SampleFilesBean retrieveSampleFiles(ITestAdapter testAdapter) throws AdapterException {
    // Identical IDs, and IDs the comparator treats as equal, collapse into one entry, keeping the
    // later value.
    TreeMap<String, String> sortedSamples = new TreeMap<>(new StringComperator(true));
    ArrayList<String> samples = testAdapter.getSampleFiles();
    for (String id : samples) {
      String display = id;

      // Add the ID and its displayed form to the tree.
      sortedSamples.put(display, id);
    }
    return new SampleFilesBean(sortedSamples);
  }

  /**
   * Instructs the test adapter to send a message with the given contents.
   *
   * @param fileURL          the URL of the file to be sent
   * @param originalFilename the original filename of the file before it was uploaded
   * @param sender           the sending partner
   * @param receiver         the receiving partner
   * @param test             indicates whether the sent message is for testing only, i.e. it doesn't really get processed
   * @throws AdapterException if the URL can't be opened or the message <code>String</code> can't be parsed
   */
  private void sendMessage(URL fileURL, String originalFilename, String sender, String receiver,
    boolean test) throws AdapterException {
    try {
      _testAdapter.sendMessage(fileURL, originalFilename, sender, receiver, test);
    }
    catch (AdapterException e) {
      // FIXME think of a better way to send that message on
      AdapterException ae = new AdapterException(e.toString());
      // The rethrown exception keeps the original's class name and message through toString, and
      // its stack trace, but carries no cause. sendPing and sendStatusRequest follow the same
      // pattern.
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Sends a pingback message to the desired recipient.
   *
   * @param sender   the local sender agent
   * @param receiver the remote receiver agent
   * @throws AdapterException if an error occurs while creating a workflow
   */
  private void sendPing(String sender, String receiver) throws AdapterException {
    try {
      _testAdapter.sendPing(sender, receiver);
    }
    catch (AdapterException e) {
      // FIXME think of a better way to send that message on
      AdapterException ae = new AdapterException(e.toString());
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Sends a status request to the receiving parter for the given messageId.
   *
   * @param sender    the sender agent
   * @param receiver  the receiving agent
   * @param messageId the ID of the message the status is requested for
   * @throws AdapterException if an error occurs while creating a workflow
   */
  private void sendStatusRequest(String sender, String receiver, String messageId) throws AdapterException {
    try {
      _testAdapter.sendStatusRequest(sender, receiver, messageId);
    }
    catch (AdapterException e) {
      // FIXME think of a better way to send that message on
      AdapterException ae = new AdapterException(e.toString());
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Returns all messages currently known to the test adapter.
   *
   * @return a <code>MessageBean</code> with all message data
   */
  private ArrayList<MessageBean> getMessages() {
    // Get a list of messages
    ArrayList<MessageBean> messageBeans = _testAdapter.getMessageBeans();
    // Returns the adapter's list reversed, so [a, b, c] becomes [c, b, a]. The adapter's own list
    // is not changed.
    int size = messageBeans.size();

    ArrayList<MessageBean> reverseOrder = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      reverseOrder.add(messageBeans.get(size - i - 1));
    }
    return reverseOrder;
  }

  /**
   * Shuts down this enhanced test adapter.
   *
   * @return the result of the test adapter's shutdown
   */
  public String shutdown() {
    return _testAdapter.shutdown();
  }

  /**
   * Gets the appropriate raw XML file from the test adapter and prints it
   * to the stream associated to the given servlet response.
   *
   * @param messageID the messageID of the message to transform
   */
  private void viewRawMessage(String messageID, HttpServletResponse response) throws AdapterException {

    // ".xml" files are sent as "text/xml", all others as "text/plain"
    String messageFilename = _testAdapter.getFilename(messageID);
    String extension;
    // The extension test ignores case, so "Order.XML" is sent as text/xml and downloads as
    // "<messageID>.xml". The download name comes from the message ID, not the stored file name.
    if (messageFilename.toLowerCase().endsWith(".xml") == true) {
      response.setContentType("text/xml");
      extension = ".xml";
    }
    else {
      response.setContentType("text/plain");
      extension = ".txt";
    }

    // Setting the headers in the servlet response to attach the current messageID
    // as a proper filename
    String headerKey = "Content-Disposition";
    String headerValue = String.format("attachment; filename=\"%s\"", (messageID + extension));
    response.setHeader(headerKey, headerValue);

    // -------------------------------------------------------------------------
    // Here we retrieve the contents of the selected message file, then we filter
    // out the DOCTYPE, and then we stream the result to the given servlet response
    // -------------------------------------------------------------------------
    // Get the output stream from the servlet in order to generate a valid HTTP msg
    try (OutputStream out = response.getOutputStream();
      BufferedInputStream xmlIn = new BufferedInputStream(new FileInputStream(messageFilename));
      DtdFilterStream dfs = new DtdFilterStream(xmlIn)) {

      byte[] buffer = new byte[16384];
      int length = 0;
      while ((length = dfs.read(buffer)) != -1) {
        out.write(buffer, 0, length);
      }
    }
    catch (IOException e) {
      // When file can not be retrieved, reset the response and inform the UI (prevent 500 error)
      if (response.isCommitted() == false) {
        // Headers can only be cleared while nothing has been sent. Once the response is committed,
        // the client keeps the partial body and the error is still raised.
        response.reset();
      }
      // Always throws, so this method never returns normally after a read failure.
      buildAndThrowAdapterException(e, "Error while viewing raw message file");
    }
  }

  /**
   * Gets the appropriate XML file from the test adapter and transforms it
   * with the appropriate XSL file. Finally, it prints the resulting HTML
   * file to the stream associated to the given servlet response.
   *
   * @param messageID the messageID of the message to transform
   */
  private void viewMessage(String messageID, HttpServletResponse response) throws AdapterException {

    String messageFilename = _testAdapter.getFilename(messageID);

    // Handle the cases in which the user wants to view a message created from a ZIP file
    // as XML but it isn't actually an XML, but a ZIP file => see the raw file instead!
    if (messageFilename.toLowerCase().endsWith(".xml") == false) {
      // Any non-.xml file, such as a ZIP, is offered as a raw download instead of being
      // transformed.
      viewRawMessage(messageID, response);
      return;
    }

    File xmlFile = new File(messageFilename);
    try {
      File xslFile = retrieveXSL(messageID);
      // stream the transformed message directly to the client
      zipXslTransformer.transform(xmlFile, xslFile, response.getOutputStream());
    }
    catch (IOException e) {
      buildAndThrowAdapterException(e, "Error while transforming XML file");
    }

  }

  /**
   * Always throws. The message is the description plus ": " and the cause's message, or a trailing
   * "." when that is null or empty, e.g. "Error while transforming XML file: disk full" or "Error
   * while transforming XML file.". The stack trace is copied; no cause is attached.
   */
  private void buildAndThrowAdapterException(IOException e, String description) throws AdapterException {
    String msg = e.getMessage();
    // IMPROVE: review (english) and improve, use a message property
    // for all messages
    msg = msg == null || msg.length() == 0 ? "." : ": " + msg;
    msg = description + msg;
    AdapterException ae = new AdapterException(msg);
    ae.setStackTrace(e.getStackTrace());
    throw ae;
  }

  /**
   * Retrieves the appropriate XSL file from the test adapter.
   *
   * @param messageID the message-ID to get the type of
   * @return the appropriate <code>File</code> to transform the message with or
   * the default XSL file if none could be determined
   */
  private File retrieveXSL(String messageID) throws AdapterException {
    // retrieve the messagebean by messageid
    MessageBean mBean = _testAdapter.getMessageBean(messageID);

    String messageType = mBean.getMessageType();
    String schemaVersion = mBean.getSchemaVersion();
    String schemaSet = mBean.getSchemaSet();
    // Without a type or version the generic stylesheet is used. The schema set may be null and is
    // passed on as it is.
    if (messageType == null || schemaVersion == null) {
      return retrieveDefaultXSL();
    }
    // retrieve SchemaBean from schemata.xml
    SchemaData schemaData = _schemataConfig.getSchemaBySetTypeVersion(schemaSet, messageType, schemaVersion);
    // retrieve XSL file
    if (schemaData == null || schemaData.getXslFile() == null) {
      // Also falls back when schemata.xml has no entry for this set, type and version, or when the
      // entry names no XSL file.
      return retrieveDefaultXSL();
    }
    return schemaData.getXslFile();
  }

  /**
   * Retrieves the default XSL file from the schemata configuration.
   *
   * @return the File object representing the default XSL
   */
  private File retrieveDefaultXSL() {
    // The generic stylesheet is expected in the configured XSL folder; its existence is not
    // checked here.
    return new File(_schemataConfig.getXslFolder(), "genericHtmlOutput.xsl");
  }

  /**
   * Set the configuration reader for schemata
   *
   * @param schemata schema definitions configuration
   */
  public void setSchemataConfig(ISchemataConfig schemata) {
    this._schemataConfig = schemata;
  }

  /**
   * Set the profiles used to retrieve information from the chosen profile
   *
   * @param profiles profile information
   */
  public void setProfiles(IProfiles profiles) {
    this._profiles = profiles;
  }

  /**
   * Sets the reference date task
   *
   * @param referenceDateTask the reference date task
   */
  public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
    this.referenceDateTask = referenceDateTask;
  }

  /**
   * Required method injection for testAdapter.
   *
   * @param testAdapter the new test adapter
   */
  public void setTestAdapter(TestAdapter testAdapter) {
    this._testAdapter = testAdapter;
  }

  /**
   * Required method injection for agreements.
   *
   * @param agreements the new agreements
   */
  public void setAgreements(IAgreements agreements) {
    this._agreements = agreements;
  }

  /**
   * Required method injection for zipXslTransformer
   *
   * @param zxp the new zipXslTransformer
   */
  public void setZipXslTransformer(ZipXslTransformer zxp) {
    this.zipXslTransformer = zxp;
  }
}
