/*
 * Handles the page that requests a new partner certificate. It generates a key pair of the chosen
 * algorithm and builds a signing request from the form's subject fields. It then stores the
 * private key in the local partner profile, protected by the form password, and either mails the
 * request to the configured CA address or puts the request text back on the form for the user to
 * copy. The collaborators come in through the setters. Helper failures are wrapped as
 * InstallCertException with numeric codes and lead to the "all" forward with an error; success
 * leads to "success".
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.OperatorCreationException;

public class RequestCert extends XmlPipeAction
{
	/**
	 * Subject line of every request mail sent by sendCertificateRequest.
	 */
	private static final String MAIL_SUBJECT = "Callalor XP - Request for new Certificate";

	/**
	 * These are injected through the setters below. execute uses them for SMTP settings, licence
	 * state, the mail sender, partner profiles, and key and certificate generation, rather than
	 * creating its own.
	 */
	private IMessengerConfig 	_messengerConfig;
	private IActivationControl 	_activationControl;
	private ISmtpSenderFactory 	_smtpSenderFactory;
	private IProfiles profiles;
	private Certificate _certificate;


	public ActionForward execute(	ActionMapping actionMapping,
	 								ActionForm actionForm,
	 								HttpServletRequest httpServletRequest,
	 								HttpServletResponse httpServletResponse
								) throws Exception
	{
		super.execute(actionMapping,actionForm,httpServletRequest,httpServletResponse);

		RequestCertForm form = (RequestCertForm) actionForm;

		String localID  = form.getLocalID();
		String password = form.getPassword();
		// A key is generated only when the inherited check passes; otherwise the page is shown
		// again through "all" without touching any profile.
		if(isRequestOk())
		{
			try
			{
				// The form's key pair name (RSA_2048 unless the user chose another) is resolved to
				// an algorithm name and a key length.
				KeyPairAlgorithm keyPairAlgorithm = KeyPairAlgorithm.valueOf(form.getKeyPair());

				KeyPair keyPair = null;

				keyPair = _certificate.generateKeyPair(keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength());

				//
				// create the request
				//
				CertificateRequest certRequest = createCertificateRequest(keyPair, form);

				//
				// store the key pair
				//
				storeTempKeyPair(localID, password, keyPair, form);


				// The request is built and the private key saved before this branch, so the key is
				// in the profile whether the request is mailed or only shown. If storing fails,
				// nothing is sent.
				if (form.getSendToCA())
				{
					//
					// send the request to the Cert-Auth
					//
					sendCertificateRequest(certRequest, form);

					//
					// inform user about pkcs#10 request
					//
					httpServletRequest.setAttribute("mail", "");
				}
				else
				{
					// Without mailing, the subject and PEM text are joined by a blank line and set
					// on the form. A percent-encoded copy goes into the request for the page.
					StringBuffer tempText = new StringBuffer();

					tempText.append(certRequest.getSubject());
					tempText.append("\n\n");
					tempText.append(certRequest.getPEM());

					form.setCertReq(tempText.toString());

					// inform user about pkcs#10 request
					httpServletRequest.setAttribute("filteredCertRequest", form.getFilteredCertReq());
					httpServletRequest.setAttribute("nomail", "");
				}
			}
			catch(InstallCertException ice)
			{
				// Only these two exception types become page errors here; any other exception
				// propagates out of execute.
				addError(ice);
				return actionMapping.findForward("all");
			}
			catch(GeneralSecurityException gse)
			{
				addError(gse);
				return actionMapping.findForward("all");
			}

			return actionMapping.findForward("success");
		}
		else
		{
			return actionMapping.findForward("all");
		}
	}



	/**
	 * The subject DN is built in the order CN, OU, O, optional L and ST, C, e-mail, optional
	 * telephone. An optional part is added only when non-blank, so an empty locality yields no L
	 * entry at all. Extensions are passed only when the form asks for them, otherwise null. Key
	 * and builder errors become error 32013, keeping the original message and stack trace.
	 */
	private CertificateRequest createCertificateRequest(KeyPair keyPair, RequestCertForm form) throws InstallCertException
	{
		try {
			X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
			nameBuilder.addRDN(BCStyle.CN, form.getCn());
			nameBuilder.addRDN(BCStyle.OU, form.getOu());
			nameBuilder.addRDN(BCStyle.O, form.getO());
			if(StringUtils.isNotBlank(form.getL())) {
				nameBuilder.addRDN(BCStyle.L, form.getL());
			}
			if(StringUtils.isNotBlank(form.getSt())) {
				nameBuilder.addRDN(BCStyle.ST, form.getSt());
			}
			nameBuilder.addRDN(BCStyle.C, form.getC());
			nameBuilder.addRDN(BCStyle.EmailAddress, form.getEmail());
			if(StringUtils.isNotBlank(form.getPhone())) {
				nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, form.getPhone());
			}
			X500Name subject = nameBuilder.build();
			Map<String, String> extensions = null;
			if(form.getExtensions()) {
				extensions = buildExtensions();
			}
			return new CertificateRequest(subject, extensions, keyPair.getPublic(), keyPair.getPrivate());
		}
		catch (GeneralSecurityException | OperatorCreationException gse)
		{
			InstallCertException ce = new InstallCertException(32013, new String[]{gse.getMessage()}, gse.getMessage());
			ce.setStackTrace(gse.getStackTrace());
			throw ce;
		}
	}


	/**
	 * Returns three string extensions: the product version, a test flag and the type "partner".
	 * The flag is the inverse of the licence state, so a licensed installation gives "false" and
	 * an unlicensed one gives "true".
	 */
	private Map<String, String> buildExtensions()
	{
		Map<String, String> extensions = new HashMap<>(3);
		extensions.put("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION());
		String testValue = _activationControl.isLicensed()?"false":"true";
		extensions.put("1.3.6.1.4.1.14136.3.2",testValue);
		extensions.put("1.3.6.1.4.1.14136.3.3","partner");
		return extensions;
	}

	/**
	 * Writes the request's DER bytes to req-<CN>.csr in the JVM temp directory, with spaces turned
	 * into underscores; a CN of "Order Gateway" gives req-Order_Gateway.csr. Any existing file of
	 * that name is overwritten. The canonical parent must equal the canonical temp directory, so a
	 * CN containing a path separator is rejected. That rejection, like any write failure, becomes
	 * error 32011.
	 */
	private File writeCertificateRequestToDisk(CertificateRequest certReq) throws InstallCertException
	{
		String tempDir = System.getProperty("java.io.tmpdir");
		String cn = certReq.getSubjectCN();
		File tmpRequest = new File(tempDir + File.separator +
									"req-"+
									cn.replace(' ', '_')+".csr");
		try
		{
			File requestFolder = tmpRequest.getCanonicalFile().getParentFile();
			if (requestFolder == null || !requestFolder.equals(new File(tempDir).getCanonicalFile()))
			{
				throw new IOException("Invalid common name for certificate request file: " + cn);
			}
			try (FileOutputStream fos = new FileOutputStream(tmpRequest, false)) {
				fos.write(certReq.getDER());
			}
			return tmpRequest;
		}
		catch(IOException ioe)
		{
			InstallCertException ce = new InstallCertException(32011, new String[]{ioe.getMessage()}, ioe.getMessage());
			ce.setStackTrace(ioe.getStackTrace());
			throw ce;
		}

	}

	/**
	 * Settings read failures become error 32008, and any null or empty value becomes 32009. Both
	 * checks come before anything is written to disk.
	 */
	private void sendCertificateRequest(CertificateRequest certReq, RequestCertForm form) throws InstallCertException, IOException
	{
		String fromAddress;
		String smtpServer;
		String centralService;
		try
		{
			fromAddress = _messengerConfig.getSmtpFromAddress();
			smtpServer = _messengerConfig.getSmtpServerHost();
			centralService = _messengerConfig.getCertificateRequestEmail();
		}
		catch (JAXBException ce)
		{
			InstallCertException ice = new InstallCertException(32008, new String[]{ce.getMessage()}, ce.getMessage());
			ice.setStackTrace(ce.getStackTrace());
			throw ice;
		}

		if(		fromAddress == null	||	fromAddress.length() == 0	||
				smtpServer == null	||	smtpServer.length() == 0	||
				centralService == null	||	centralService.length() == 0	 )
		{
			throw new InstallCertException(	32009,
							"To send certificate request to CA you must configure 'eMail' and 'Default CA' before.");
		}


		// Besides the form's subject fields and the sender, the body repeats the version, test and
		// type values that buildExtensions puts into the request, followed by the PEM text.
		StringBuffer messageBody = new StringBuffer("Request for new certificate from:\n\n");
		messageBody.append("Common name         : "+form.getCn()+"\n");
		messageBody.append("Organizational unit : "+form.getOu()+"\n");
		messageBody.append("Organization        : "+form.getO()+"\n");
		messageBody.append("Country             : "+form.getC()+"\n");
		messageBody.append("Email               : "+form.getEmail()+"\n");
		messageBody.append("Telephone           : "+form.getPhone()+"\n");
		messageBody.append("Fax                 : "+form.getFax()+"\n\n");
		messageBody.append("Sender              : "+fromAddress+"\n\n");
		messageBody.append("XP Version          : "+ Constants.getXP_VERSION() +"\n");
		messageBody.append("Test Version        : "+(!_activationControl.isLicensed())+"\n");
		messageBody.append("Certificate Typ     : partner\n\n");
		messageBody.append(certReq.getPEM());

		File certRequestFile = writeCertificateRequestToDisk(certReq);

		//
		// create mail
		//
		try
		{
			// The sender is obtained for the requester's e-mail address from the form, and the DER
			// file is attached. Any failure here becomes error 32012.
			SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender(form.getEmail());
			smtpSender.sendMessage(centralService, MAIL_SUBJECT, messageBody.toString(), certRequestFile);
		}catch(Exception e)
		{
			InstallCertException ce = new InstallCertException(32012, new String[]{e.getMessage()}, e.getMessage());
			ce.setStackTrace(e.getStackTrace());
			throw ce;
		}finally
		{
			// Deletion of the request file is attempted whether or not sending succeeded.
			certRequestFile.delete();
		}
	}

	/**
	 * Creates a self-signed certificate for the new key pair with a DN of CN, OU, O and C only. It
	 * then adds the private key, under the form password, as a temporary key to the profile of the
	 * given local ID and saves that profile.
	 */
	private void storeTempKeyPair(String localID, String password, KeyPair keyPair,
								  RequestCertForm form) throws GeneralSecurityException, ProfileNotFoundException, ProfileException, OperatorCreationException
	{

		X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
		nameBuilder.addRDN(BCStyle.CN, form.getCn());
		nameBuilder.addRDN(BCStyle.OU, form.getOu());
		nameBuilder.addRDN(BCStyle.O, form.getO());
		nameBuilder.addRDN(BCStyle.C, form.getC());
		X500Name issuer = nameBuilder.build();

		PublicKey publicKey = keyPair.getPublic();
		PrivateKey privateKey = keyPair.getPrivate();

		_certificate.createSelfSignedCertificate(issuer, publicKey, privateKey);

		ICppPartner partner = profiles.getProfileForLocalId(localID);

		//
		// add the temporary private key, protected by the password
		//
		partner.addTemporaryPrivateKey(privateKey, password);

		//
		// save
		//
		partner.save(false, false, false, false, false);
	}


	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	public void setActivationControl(IActivationControl activationControl) {
		_activationControl = activationControl;
	}

	public void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory) {
		_smtpSenderFactory = smtpSenderFactory;
	}

	public void setProfiles(IProfiles profiles) {
		this.profiles = profiles;
	}

	public void setCertificate(Certificate certificate) {
		_certificate = certificate;
	}
}
