package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * This <code>ActionForm</code> holds the data of the test adapter page,
 * like sender, receiver and the message to be sent.
 */
public class TestAdapterForm extends XmlPipeForm {

  private static final long serialVersionUID = -2247748952540242714L;

  /**
   * Possible choices for "send"
   */
  protected static final String SEND_SERVER_FILE = "Server";
  protected static final String SEND_LOCAL_FILE = "Local";
  /**
   * execute compares against the literal "Ping" rather than this constant, so both must change
   * together.
   */
  protected static final String SEND_PING = "Ping";

  /**
   * <code>String</code> determining if the message is sent from a server file,
   * an uploaded file or as Ping. If <code>null</code> or empty,
   * no message will be sent
   */
  private String _send;

  /**
   * <code>String</code> identifying the sender
   */
  private String _sender;

  /**
   * <code>String</code> identifying the receiver
   */
  private String _receiver;

  /**
   * <code>String</code> referencing the filename
   */
  private String _filename;

  /**
   * <code>boolean</code> indicating if the message is a test message or not
   */
  private boolean _test;

  /**
   * the file to be uploaded
   */
  private FormFile _uploadFile;

  /**
   * Sets how the message is sent: Server, Local or Ping.
   *
   * @param send the kind of sending
   */
  public void setSend(String send) {
    _send = send;
  }

  /**
   * Sets the sender <code>String</code>
   *
   * @param sender the sender <code>String</code>
   */
  public void setSender(String sender) {
    _sender = sender;
  }

  /**
   * Sets the receiver <code>String</code>
   *
   * @param receiver the receiver <code>String</code>
   */
  public void setReceiver(String receiver) {
    _receiver = receiver;
  }

  /**
   * Sets the filename <code>String</code>
   *
   * @param filename the name of the detail file to be sent
   */
  public void setFilename(String filename) {
    _filename = filename;
  }

  /**
   * Sets if a message is also a test message
   *
   * @param test true if message is a test message
   */
  public void setTest(boolean test) {
    _test = test;
  }

  /**
   * Gets how the message is sent: Server, Local or Ping.
   *
   * @return the kind of sending
   */
  public String getSend() {
    return _send;
  }

  /**
   * Retrieves the sender <code>String</code>
   *
   * @return the sender
   */
  public String getSender() {
    return _sender;
  }

  /**
   * Retrieves the receiver <code>String</code>
   *
   * @return the receiver
   */
  public String getReceiver() {
    return _receiver;
  }

  /**
   * Retrieves the filename <code>String</code>
   *
   * @return the name of the detail file
   */
  public String getFilename() {
    return _filename;
  }

  /**
   * Retrieves if a message is also a test message
   *
   * @return test true if message is a test message
   */
  public boolean getTest() {
    return _test;
  }

  /**
   * Check if we want to send a message.
   *
   * @return true if it is a message to be sent
   */
  boolean isSendMessage() {
    return _send != null && _send.length() != 0;
  }

  /**
   * Getter for the file to be uploaded
   *
   * @return the file to be uploaded
   */
  public FormFile getUploadFile() {
    return _uploadFile;
  }

  /**
   * Setter for the file to be uploaded
   *
   * @param uploadFile the file to be uploaded
   */
  public void setUploadFile(FormFile uploadFile) {
    this._uploadFile = uploadFile;
  }

  /**
   * Validate the properties that have been set from this HTTP request, and
   * return an <code>ActionErrors</code> object that encapsulates any validation
   * errors that have been found.
   *
   * @param mapping the action mapping used to select this instance
   * @param request the servlet request we are processing
   */
  @Override
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);

    // Get the button that was clicked and set the _send variable
    if (request.getParameter("sendServer.x") != null) {
      // The buttons are image inputs, so only the ".x" coordinate parameter tells which one was
      // clicked. If several are present, Server wins over Local and Local over Ping. If none is
      // present, _send keeps whatever value population gave it.
      this.setSend(SEND_SERVER_FILE);
    }
    else if (request.getParameter("sendLocal.x") != null) {
      this.setSend(SEND_LOCAL_FILE);
    }
    else if (request.getParameter("sendPing.x") != null) {
      this.setSend(SEND_PING);
    }

    // check if we have to send a message
    if (isSendMessage()) {
      // check the sender
      if (_sender == null || _sender.length() == 0) {
        // Sender and receiver are checked independently, so both errors can be reported at once.
        addError(getMessage(_label_pmr, "sender"), getMessage(_messages_for_jsp_pmr, "missing.message.sender"));
      }
      if (_receiver == null || _receiver.length() == 0) {
        addError(getMessage(_label_pmr, "receiver"), getMessage(_messages_for_jsp_pmr, "missing.message.receiver"));
      }
      // Any value other than Local or Ping, including an unknown one, is checked as a server send
      // and needs a file name.
      if (_send.equals(SEND_LOCAL_FILE)) {
        // check the uploaded file
        if (_uploadFile == null || _uploadFile.getFileName().length() == 0) {
          // A FormFile with an empty name counts as no upload.
          addError(getMessage(_label_pmr, "file"), getMessage(_messages_for_jsp_pmr, "missing.message.file"));
        }
      }
      else if (!_send.equals(SEND_PING)) {
        // check the name of the detail file on the server
        if (_filename == null || _filename.length() == 0) {
          addError(getMessage(_label_pmr, "file"), getMessage(_messages_for_jsp_pmr, "missing.message.file"));
        }
      }
    }

    return this.getErrors();
  }

  /**
   * Reset all properties to their default values.
   *
   * @param mapping the mapping used to select this instance
   * @param request the servlet request we are processing
   */
  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    super.reset(mapping, request);
    // Browsers omit unchecked checkboxes, so setTest is never called for them. Resetting to false
    // here keeps an earlier true from sticking.
    this._test = false;
  }
}
