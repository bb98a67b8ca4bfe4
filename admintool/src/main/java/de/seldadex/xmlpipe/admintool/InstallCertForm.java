package de.seldadex.xmlpipe.admintool;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Class for Install Certificate Page
 *
 *
 */
public class InstallCertForm extends XmlPipeForm
{

	private static final long serialVersionUID = -6049444723811475959L;
	
	/**
	 * Every kept line of the certificate ends with CRLF.
	 */
	private static final String LINE_BREAK = "\r\n";
	
	private String _localID;
	private String _cert;
	private boolean _own;
	private boolean _isCA;
	private boolean _isSMIME;
	private String _password;
	
	public String getLocalID() {return _localID;}
	public void setLocalID(String localID) {_localID = localID != null ? localID.trim() : null;}
	
	public String getCert() {return _cert;}
	/**
	 * Each line is trimmed, blank lines are dropped and every kept line gets CRLF, so " A \n\n B"
	 * becomes "A\r\nB\r\n". On any exception the certificate becomes "", and validate() reports
	 * that.
	 */
	public void setCert(String cert) {
		LineNumberReader lr = new LineNumberReader(new StringReader(cert));
		String line = null;
		try {
			StringBuffer newCert = new StringBuffer();
			while ((line = lr.readLine()) != null) {
				line = line.trim();
				if (line.length() != 0) {
					newCert.append(line);
					newCert.append(LINE_BREAK);
				}
			}
			_cert = newCert.toString();
		} catch (Exception e) {
			_cert = "";
		}  
	}
	
	public boolean getOwn() {return _own;}
	public void setOwn(boolean own) {_own = own;}
	
	public boolean getCa() {return _isCA;}
	public void setCa(boolean isCA) {_isCA = isCA;}
	
	public boolean getSmime() {return _isSMIME;}
	public void setSmime(boolean isSMIME) {_isSMIME = isSMIME;}
	
	public String getPassword() {return _password;}
	public void setPassword(String password) {_password = password != null ? password.trim() : null;}
	
	/**
	 * Validate user input of form. Makes sure that 
	 *<ul>
	 *<li>an import certificate's Local Id is given</li>
	 *<li>the certificate data is set to the parameter cert by using {@link #setCert(String)}</li>
	 *<li>if an own certificate will be imported the passwort of the keystore file is given.</li>
	 *</ul>
	 * @param mapping
	 * @param request
	 * @return
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		// Each failed check below adds its own error, so all problems are reported together.
		super.validate(mapping, request);

		 // A CA or S/MIME certificate needs no Local Id; every other import does.
		 if(!_isCA && !_isSMIME && (_localID == null || _localID.length() == 0)) {
			 addError(
					 getMessage(_label_pmr, "local.id"),
					 getMessage(_messages_for_jsp_pmr, "missing.local.id")
			 );
		 }
		 
		// This also catches the "" that setCert leaves after all-blank input or a read failure.
		if (_cert == null || _cert.length() == 0)
		{
			addError(
					getMessage(_label_pmr, "certificate"),
					getMessage(_messages_for_jsp_pmr, "paste.certificate.in.input.field")
			);
		}
		
		if (_own)
		{
			if (_password == null || _password.length() == 0)
			{
				addError(
						getMessage(_label_pmr, "password"),
						getMessage(_messages_for_jsp_pmr, "to.install.own.certificate.password.required")
				);
			}
		}
		
		return getErrors();
	}
	
	/**
	 * Reset all boolean properties to false
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only the booleans are cleared, because an unchecked box sends no parameter and a
		// previous true would otherwise stay. Text fields keep their values.
		_own = false;
		_isCA = false;
		_isSMIME = false;
	}

}
