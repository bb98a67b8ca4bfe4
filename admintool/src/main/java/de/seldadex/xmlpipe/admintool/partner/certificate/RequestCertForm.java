/*
 * Carries the certificate request page's input between the browser and RequestCert: subject parts,
 * the key pair choice, the password for the temporary private key, the send-to-CA and extensions
 * switches, and the generated request text. Every string setter except setCertReq and setKeyPair
 * trims its input and keeps null as null, so validate and RequestCert see trimmed values. validate
 * checks the mandatory fields and that the passwords match. reset clears the send-to-CA switch
 * before each population.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.IRequestCertBean;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class RequestCertForm extends XmlPipeCertificateForm implements IRequestCertBean
{
	private static final long serialVersionUID = -1196156510502966433L;

	private String  _localID;

    private String _cn;
    private String _ou;
    private String _o;
    private String _l;
    private String _st;
    private String _c;
    private String _email;
    private String _fax;
    private String _phone;

    private String _password;
    private String _password2;

    private boolean _sendToCA;

    private String _certificateRequest;

    private String _caEMail;

	private boolean _extensions;

	/**
	 * Default key pair name, used unless the page submits another; RequestCert resolves it with
	 * KeyPairAlgorithm.valueOf.
	 */
	private String keyPair = "RSA_2048";


    public String getLocalID()
    {
    	return _localID;
    }

    public void setLocalID(String localID)
    {
    	_localID = localID!=null?localID.trim():null;
    }

    public String getCn()
    {
        return _cn;
    }


    public void setCn( String cn )
    {
        _cn = cn!=null?cn.trim():null;
    }


    public String getOu()
    {
        return _ou;
    }


    public void setOu( String ou )
    {
        _ou = ou!=null?ou.trim():null;
    }


    public String getO()
    {
        return _o;
    }


    public void setO( String o )
    {
        _o = o!=null?o.trim():null;
    }


    public String getL()
    {
        return _l;
    }


    public void setL( String l )
    {
        _l = l!=null?l.trim():null;
    }


    public String getSt()
    {
        return _st;
    }


    public void setSt( String st )
    {
        _st = st!=null?st.trim():null;
    }


    public String getC()
    {
        return _c;
    }


    public void setC( String c )
    {
        _c = c!=null?c.trim():null;
    }


    public String getEmail()
    {
        return _email;
    }


    public void setEmail( String email )
    {
        _email = email!=null?email.trim():null;
    }


    public String getFax()
    {
        return _fax;
    }


    public void setFax( String fax )
    {
        _fax = fax!=null?fax.trim():null;
    }


    public String getPhone()
    {
        return _phone;
    }


    public void setPhone( String phone )
    {
        _phone = phone!=null?phone.trim():null;
    }


    public String getPassword()
    {
        return _password;
    }


    public void setPassword( String password )
    {
        // The password is trimmed as well, so leading and trailing spaces never become part of the
        // key password.
        _password = password!=null?password.trim():null;
    }


    public String getPassword2()
    {
        return _password2;
    }


    public void setPassword2( String password2 )
    {
        _password2 = password2!=null?password2.trim():null;
    }

    public boolean getSendToCA()
    {
        return _sendToCA;
    }


    public void setSendToCA( boolean sendToCA )
    {
        _sendToCA = sendToCA;
    }

    public String getCertReq()
    {
        return _certificateRequest;
    }


    /**
     * Stored without trimming, so the subject and PEM text keep their line layout.
     */
    public void setCertReq( String certReq )
    {
        _certificateRequest = certReq;
    }

    public String getCaEMail()
    {
        return _caEMail;
    }


    public void setCaEMail( String caEMail )
    {
        _caEMail = caEMail!=null?caEMail.trim():null;
    }

	public boolean getExtensions() {
		return _extensions;
	}

	public void setExtensions(boolean extensions) {
		this._extensions = extensions;
	}

	/**
	 * Percent-encodes double quote, equals sign, line feed and carriage return, leaving all other
	 * characters as they are. For example, the text a=b followed by a newline becomes a%3Db%0A.
	 * None of the patterns holds a regex metacharacter, so replaceAll acts as a plain replacement.
	 */
	public String getFilteredCertReq() {
		String cert = getCertReq();
		cert = cert.replaceAll("\"", "%22");
		cert = cert.replaceAll("=" , "%3D");
		cert = cert.replaceAll("\n", "%0A");
		cert = cert.replaceAll("\r", "%0D");
		return cert;
	}


	/**
	 * Validates this form.
	 * <li>localID is mandatory</li>
	 * <li>cn is mandatory</li>
	 * <li>ou is mandatory</li>
	 * <li>o is mandatory</li>
	 * <li>email is mandatory</li>
	 * <li>password is mandatory</li>
	 * <li>password and password2 must be equal</li>
	 *
	 * @param mapping Mapping
	 * @param request HttpServletRequest
	 * @return ActionErrors
	 */
	public ActionErrors validate( ActionMapping mapping, javax.servlet.http.HttpServletRequest request )
	{
		// The parent's checks run first and errors accumulate, so every failing field is reported
		// in one pass. Locality, state, country, phone and fax are optional. The name is checked
		// for allowed characters, and the e-mail address for its format, only when non-empty.
		super.validate( mapping, request );

		if( _localID == null || _localID.length() == 0 )
		{
			addError(getMessage( _label_pmr, "local.id" ),getMessage( _messages_for_jsp_pmr, "missing.local.id" ) );
		}

		if( _cn == null || _cn.length() == 0 )
		{
			addError(getMessage( _label_pmr, "name" ),getMessage( _messages_for_jsp_pmr, "missing.name" ) );
		}
		else
		{
			checkInputChars( "name", _cn );
		}

		if( _ou == null || _ou.length() == 0 )
		{
			addError(getMessage( _label_pmr, "department" ),getMessage( _messages_for_jsp_pmr, "missing.department" ) );
		}

		if( _o == null || _o.length() == 0 )
		{
			addError(getMessage( _label_pmr, "organization" ),getMessage( _messages_for_jsp_pmr, "missing.organization" ) );
		}

		if( _email == null || _email.length() == 0)
		{
			addError(getMessage( _label_pmr, "email" ),getMessage( _messages_for_jsp_pmr, "missing.email" ));
		}
		else
		{
			checkEmailAddress( "eMail", _email );
		}

		if( _password == null || _password.length() == 0)
		{
			addError(getMessage( _label_pmr, "password" ),getMessage( _messages_for_jsp_pmr, "missing.private.key.password" ) );
		}
		// Only a null password skips this check. An empty password with a non-empty confirmation
		// therefore reports both the missing and the mismatch error, while two empty values report
		// only the missing one.
		if( _password != null && !_password.equals(_password2) )
		{
			addError(getMessage( _label_pmr, "password" ),getMessage( _messages_for_jsp_pmr, "passwords.not.identical" ));
		}
		return getErrors();
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// An unchecked box is not submitted, so without clearing it here a previous true value
		// would survive into the next request. All other fields keep their values.
		_sendToCA = false;
	}

	public String getKeyPair() {
		return keyPair;
	}

	public void setKeyPair(String keyPair) {
		this.keyPair = keyPair;
	}

}
