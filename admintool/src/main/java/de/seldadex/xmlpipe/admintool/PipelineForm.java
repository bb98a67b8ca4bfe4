/*
 * Struts form for a pipeline's processing options: eight independent flags for validate, sign,
 * compress and encrypt in the In and Out direction, each with a plain getter and setter. Field
 * initializers give a new instance the defaults, but reset clears every flag before the request is
 * applied. After population only flags present in the request are true. Validation adds no rules
 * beyond those of XmlPipeForm.
 */
package de.seldadex.xmlpipe.admintool;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Class for PipelineTypeAction.
 * 
 */
public class PipelineForm extends XmlPipeForm
{
	private static final long serialVersionUID = -6049444723811475959L;
	
	/**
	 * These defaults hold only until reset runs; a form that Struts resets and then populates
	 * starts from false instead.
	 */
	private static final boolean DEFAULT_VALIDATE_IN = false;
	private static final boolean DEFAULT_VALIDATE_OUT = true;
	private static final boolean DEFAULT_SIGN_IN = true;
	private static final boolean DEFAULT_SIGN_OUT = true;
	private static final boolean DEFAULT_COMPRESS_IN = false;
	private static final boolean DEFAULT_COMPRESS_OUT = false;
	private static final boolean DEFAULT_ENCRYPT_IN = true;
	private static final boolean DEFAULT_ENCRYPT_OUT = true;
	
	private boolean _validateIn = DEFAULT_VALIDATE_IN;
	private boolean _validateOut= DEFAULT_VALIDATE_OUT;
	private boolean _signIn= DEFAULT_SIGN_IN;
	private boolean _signOut= DEFAULT_SIGN_OUT;
	private boolean _compressIn= DEFAULT_COMPRESS_IN;
	private boolean _compressOut= DEFAULT_COMPRESS_OUT;
	private boolean _encryptIn= DEFAULT_ENCRYPT_IN;
	private boolean _encryptOut= DEFAULT_ENCRYPT_OUT;
	
	public boolean getValidateIn() {return _validateIn;}
	public void setValidateIn(boolean validate) {_validateIn = validate;}

	public boolean getSignIn() {return _signIn;}
	public void setSignIn(boolean sign) {_signIn = sign;}

	public boolean getCompressIn() {return _compressIn;}
	public void setCompressIn(boolean compress) {_compressIn = compress;}

	public boolean getEncryptIn() {return _encryptIn;}
	public void setEncryptIn(boolean encrypt) {_encryptIn = encrypt;}

	public boolean getValidateOut() {return _validateOut;}
	public void setValidateOut(boolean validate) {_validateOut = validate;}

	public boolean getSignOut() {return _signOut;}
	public void setSignOut(boolean sign) {_signOut = sign;}

	public boolean getCompressOut() {return _compressOut;}
	public void setCompressOut(boolean compress) {_compressOut = compress;}

	public boolean getEncryptOut() {return _encryptOut;}
	public void setEncryptOut(boolean encrypt) {_encryptOut = encrypt;}
	
	
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		// Only the errors recorded by the superclass check are returned; the flags themselves need
		// no validation.
		super.validate(mapping, request);
		return getErrors();
	}
	
	/**
	 * Reset all boolean properties to false
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before copying request parameters. A flag missing from the request,
		// as an unticked checkbox is, therefore stays false instead of keeping a stale true.
		_validateIn = false;
		_signIn = false;
		_compressIn = false;
		_encryptIn = false;
	
		_validateOut = false;
		_signOut = false;
		_compressOut = false;
		_encryptOut = false;
		
	}

}
