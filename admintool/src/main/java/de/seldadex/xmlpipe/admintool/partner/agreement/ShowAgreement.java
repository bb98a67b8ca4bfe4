/*
 * Struts action that prepares one tab of the page showing the agreement between two partners.
 * execute loads both partner profiles from the request and orders them as sender and receiver
 * according to the page type. It then loads the agreement and fills the form and session for
 * whichever tab flags the form has set: communication, packaging or schema sets. Last, it stores a
 * validation result on the form. Session attributes are cleared first, so data from an earlier tab
 * does not linger. execute sets the fields _agreement and _pageType, which the tool-tip and option
 * helpers read, so those helpers need execute to have run first.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.admintool.LocalizedMessage;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidator;
import de.seldadex.xmlpipe.cpa.validator.PackagingValidator;
import de.seldadex.xmlpipe.cpa.validator.ProcessingValidator;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowAgreement extends AgreementAction {

	private static final Log _log = LogFactory.getLog("Messenger.ShowAgreement");

	public static final String REQ_PARAM_PACKAGE_ID = "packageId";

	/**
	 * Session keys for the transport rows shown on the communication tab and for their count,
	 * which is stored as a string.
	 */
	protected static final String SESSION_ATTR_TRANSPORTS = "transports";
	protected static final String SESSION_ATTR_TRANSPORTS_LENGTH = "transports_length";

	protected static final String REQ_ATTR_ACTIVE_PCKG = "activePackage";

	public static final String SESSION_ATTR_PCKG_OPTIONS = "packageOptions";

	protected static final String REQ_ATTR_ACTIVE_PIPELINE = "activePipeline";
	protected static final String SESSION_ATTR_AGREEMENT_PIPELINE_OPTIONS = "pipelineOptions";
	/**
	 * Session keys for the certificate beans of each partner, built for the agreement's active
	 * package.
	 */
	protected static final String SESSION_ATTR_AGREEMENT_RECEIVER_PIPLINE_CERTS = "agreement.receiverPipelineCerts";
	protected static final String SESSION_ATTR_AGREEMENT_SENDER_PIPLINE_CERTS = "agreement.senderPipelineCerts";
	private static final String SESSION_ATTR_ADAPTERS = "adapters";

	public static final String REQ_PARAM_LOCALID = "localID";
	public static final String REQ_PARAM_NONLOCALID = "nonLocalID";
	public static final String REQ_PARAM_PAGETYPE = "pageType";

	public static final String TAB_NAME_COMMUNICATION = "communication";
	public static final String TAB_NAME_PROCESSING = "processing";
	public static final String TAB_NAME_PACKAGING = "packaging";
	public static final String TAB_NAME_SCHEMASETS = "schemasets";

	public static final String SESSION_ATTR_AGREEMENT_SCHEMASETS = "agreementschemasets";

	/**
	 * Collaborators set through the setters at the end of the class; execute uses them without
	 * null checks.
	 */
	private IAgreements _agreements;
	private IProfiles _profiles;
	private ISchemataConfig _schemataConfig;
	private IPackagingManager _packagingManager;
	private IAdapterRegistry _adapterRegistry;
	private IEventLogDAO _eventLogDAO;
	
	private CertificateUtility certificateUtility;

	/**
	 * Set on each call of execute and read afterwards by the schema-set and option tool-tip
	 * helpers, which call getFirstLocalPartner and getRemoteOrSecondLocalPartner on it.
	 */
	protected IAgreement _agreement = null;

	/**
	 * Holds "send", "receive" or "global" once execute has got past partner resolution;
	 * createUIOptions uses it to filter options by inbound or outbound visibility.
	 */
	private String _pageType;
	
	/**
	 * Runs only the parent's execute, without any of the agreement loading or form filling done by
	 * the override below.
	 */
	public ActionForward superExecute(ActionMapping actionMapping, ActionForm actionForm,
									  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return super.execute(actionMapping, actionForm, request, response);
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// The parent runs first and its forward is ignored; this method always picks its own
		// forward.
		super.execute(actionMapping, actionForm, request, response);

		HttpSession session = request.getSession();
		AgreementForm form = (AgreementForm) actionForm;

		// Records the tab and sub-tab on the page bean before any early return, so they are set
		// even when loading fails later.
		updateAgreementPage(form);

		Locale locale = this.getLocale();

		// Resets all tab-related session attributes to empty values; only the tab handled below
		// fills its own again.
		this.initBasisAttributes(session, request);

		String pageType = request.getParameter(REQ_PARAM_PAGETYPE);

		// get local and remote partners
		String partner1LocalId = getRequestParameter(REQ_PARAM_LOCALID);
		String partner2LocalId = getRequestParameter(REQ_PARAM_NONLOCALID);

		// A blank local id adds an error and leaves at once; no profile lookup is attempted.
		if (StringUtils.isBlank(partner1LocalId)) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.local.id"));
			return actionMapping.findForward("all");
		}

		// get object from partner db
		ICppPartner partner1 = null;
		try {
			// A profile that is not found gets a message naming the id; any other profile failure
			// shows the exception's localized user message.
			partner1 = _profiles.getProfileForLocalId(partner1LocalId);
		} catch (ProfileNotFoundException e) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.profile.for.partner", partner1LocalId));
			return actionMapping.findForward("all");
		} catch (ProfileException e) {
			addError(LocalizedException.getUserMessage(e, _error_messages,
					locale));
			return actionMapping.findForward("all");
		}

		// The second id is checked only after the first profile has loaded, so with both ids bad
		// the user sees only the first error.
		if (StringUtils.isBlank(partner2LocalId)) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.local.id"));
			return actionMapping.findForward("all");
		}

		// get object from partner db
		ICppPartner partner2 = null;
		try {
			partner2 = _profiles.getProfileForLocalId(partner2LocalId);
		} catch (ProfileNotFoundException e) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.profile.for.partner", partner2LocalId));
			return actionMapping.findForward("all");
		} catch (ProfileException e) {
			addError(LocalizedException.getUserMessage(e, _error_messages,
					locale));
			return actionMapping.findForward("all");
		}

		// resolve sender and receiver according to the page type
		String senderId = null;
		String receiverId = null;
		ICppPartner sender = null;
		ICppPartner receiver = null;

		// distinguish the 2 directions
		if ("send".equals(pageType)) {
			senderId = partner1LocalId;
			receiverId = partner2LocalId;
			sender = partner1;
			receiver = partner2;
		} else if ("receive".equals(pageType)) {
			senderId = partner2LocalId;
			receiverId = partner1LocalId;
			sender = partner2;
			receiver = partner1;
		} else if ("global".equals(pageType)) {
			senderId = partner1LocalId;
			receiverId = partner2LocalId;
			sender = partner1;
			receiver = partner2;
		}

		if (sender == null) {
			return actionMapping.findForward("all");
		}

		// Stored only once the page type has been recognised.
		this._pageType = pageType;
		form.setSenderLocalPartner(sender.isLocal());
		form.setReceiverLocalPartner(receiver.isLocal());

		// One-element array handed to the agreement lookups as an out parameter for a localized
		// error message.
		String[] localizedErrorMsgHolder = new String[1];

		// get agreement per sender and receiver (local or remote)
		this._agreement = this._agreements.getAgreement(this, senderId,
				receiverId, locale, localizedErrorMsgHolder);

		// No agreement means no tab is filled; this method adds no error of its own here.
		if (_agreement == null) {
			return actionMapping.findForward("all");
		}

		// put the communication section in
		if (form.getCommunication()) {

			// Looked up with the sender and receiver order chosen above, so "receive" reads the
			// reversed direction.
			ICommunication comm = this._agreement.getCommunication(this,
					senderId, receiverId, locale, localizedErrorMsgHolder);

			if (comm == null) {
				return actionMapping.findForward("all");
			}

			// set fallback url
			form.setFallbackId(comm.getTransportFallbackURL());

			// receiver or sender configuration depending on pagetype
			if ("receive".equals(pageType)) {
				// set adapter
				form.setDefaultAdapterId(_agreement.getDefaultAdapterId());
				String adapter = form.getDefaultAdapterId();
				List<String> adapters = _adapterRegistry.getAdapters();
				
				// remove non start adapters from the adapter registry list
				adapters.remove("PingAll");
				adapters.remove("AS4CertificateUpdateAdapter");

				if (!adapters.contains(adapter)) {
					adapters.add(0, adapter);
				}
				session.setAttribute(SESSION_ATTR_ADAPTERS, adapters);
			}

			// set communication fields
			String[] transports = receiver.getTransportIds();
			String agreementTransPr = comm.getTransportId();
			String agreementUrl = comm.getTransportURL();
			UITransportProtocol[] uiTransProtocols = this
					.getUITransportProtocols(transports == null ? new String[0]
							: transports, agreementTransPr,
							agreementUrl, receiver);

			// This branch only decides the messages and whether rows are stored. The count itself
			// is written for every case after the branch.
			if (transports == null) {
				session.setAttribute(SESSION_ATTR_TRANSPORTS_LENGTH, String
						.valueOf(0));
			} else if (transports.length == 0) {
				// Rows are still stored when the receiver offers no transports, because the
				// agreement's own protocol may have been added as an unsupported row. The
				// receiving page gets a warning, while the other page types get an error.
				session.setAttribute(SESSION_ATTR_TRANSPORTS,
						uiTransProtocols);
				String link = "../partners/";
				link += receiver.isRemote() ? "ShowNonLocalPartners.do"
						: "ShowLocalPartners.do";
				link += "?localID=" + receiver.getLocalId() + "&tabName="
						+ TAB_NAME_COMMUNICATION;
				if ("receive".equals(pageType)) {
					this.setWarning(getMessage(_messages_for_jsp_pmr,
							"no.protocols.are.supported.by.receiver",
							receiver.getDisplayName())
							+ getMessage(_messages_for_jsp_pmr,
							"agreement.couldnt_export"));
				} else {
					addError(getMessage(_messages_for_jsp_pmr,
							"no.protocols.are.supported.by.receiver",
							receiver.getDisplayName()));
				}
			} else {
				session.setAttribute(SESSION_ATTR_TRANSPORTS,
						uiTransProtocols);
			}

			// The count is the number of UI rows, so it can be 1 even when the receiver has no
			// transports, namely when the agreement's protocol was appended.
			session.setAttribute(SESSION_ATTR_TRANSPORTS_LENGTH, String
					.valueOf(uiTransProtocols.length));

			// With no authentication the user and password fields keep their earlier form values.
			Authentication auth = comm.getTransportAuthentication();
			if (auth != null) {
				form.setTransportUser(auth.getUser());
				// The real password is not put on the form: a set password shows as a fixed mask,
				// and a null or empty one as an empty string.
				String password = auth.getPassword();
				if (password != null && password.length() != 0) {
					form.setTransportPassword("*********");
				} else {
					form.setTransportPassword("");
				}
			}

			form.setTransportId(agreementTransPr);
			form.setRetries(String
					.valueOf(comm.getNumberOfRetries()));
			List<Integer> retryIntervals = comm.getRetryIntervals();
			// The form has five interval slots and unused ones stay empty. For example, intervals
			// [60, 300] give {"60","300","","",""}. The list must therefore hold at most five
			// entries.
			String[] retryIntervalsAsString = new String[] { "", "", "", "",
					"" };
			for (int i = 0; i < retryIntervals.size(); i++) {
				retryIntervalsAsString[i] = String
						.valueOf(retryIntervals.get(i));
			}
			form.setIntervals(retryIntervalsAsString);
			// The TTL shown is derived by Util from the retry count and the interval list.
			form.setTtl(Util.calculateTTL(comm.getNumberOfRetries(),
					retryIntervals));
			form.setParallelDeliveries(String.valueOf(comm
					.getNumberOfParallelDeliveries()));
			
			form.setPingAllEnabled(_agreement.isPingAllEnabled());
		}

		// put the packaging section in
		if (form.getPackaging()) {

			// get packaging id from request
			String packageId = request.getParameter(REQ_PARAM_PACKAGE_ID);

			// get packaging id from agreement
			ICommunication comm = this._agreement.getCommunication(this,
					senderId, receiverId, locale, localizedErrorMsgHolder);

			if (comm == null) {
				return actionMapping.findForward("all");
			}

			// The agreement's active package goes both on the form and into a request attribute
			// for the page.
			form.setActivePackage(comm.getPackagingId());
			request.setAttribute(REQ_ATTR_ACTIVE_PCKG, comm.getPackagingId());

			// get all options
			UIOption[] uiOptions = this._packagingManager
					.getPackagingOptions(packageId);
			// A package with no options gives an empty array, so the code below does not need null
			// checks.
			if (uiOptions == null) {
				uiOptions = new UIOption[0];
			}

			UIOption[] uiOptionsForGUI = createUIOptions(
					TAB_NAME_PACKAGING, uiOptions, comm, sender, receiver,
					packageId);

			uiOptionsForGUI = deleteMissedParentOptions(
					TAB_NAME_PROCESSING, null, uiOptionsForGUI,
					this._messages_for_jsp_pmr, this.getLocale());

			// need to update the certificates for the package
			session.setAttribute(SESSION_ATTR_AGREEMENT_SENDER_PIPLINE_CERTS,
					getPartnerCertificateBeans(sender,
							getDefaultPackagingCertId(sender, form.getActivePackage()),
							this.certificateUtility));
			session.setAttribute(SESSION_ATTR_AGREEMENT_RECEIVER_PIPLINE_CERTS,
					getPartnerCertificateBeans(receiver,
							getDefaultPackagingCertId(receiver, form.getActivePackage()),
							this.certificateUtility));

			// on expert mod the options must not be sorted and valued
			if (!this._uiConfig.isExpertModus(request))
				updateUIOptions(TAB_NAME_PACKAGING, packageId,
						uiOptionsForGUI);

			// The same option array is stored twice: as an ordered array and as a map keyed by
			// option path, for lookups from the page.
			session.setAttribute(SESSION_ATTR_PCKG_OPTIONS, uiOptionsForGUI);
			session.setAttribute("packageOptionsMap",
					createUIOptionMap(uiOptionsForGUI));

		}

		// put the schemasets section in
		if (form.getSchemaSets()) {

			// get all schemasets
			Map<String, List<DocumentType>> senderSS = sender.getSchemaSets();
			// Each map goes from schema-set name to that party's document types.
			Map<String, List<DocumentType>> receiverSS = receiver
					.getSchemaSets();
			Map<String, List<DocumentType>> agreementSS = this._agreement
					.getSchemaSets();

			// set list of schemasets to session
			session.setAttribute(SESSION_ATTR_AGREEMENT_SCHEMASETS,
					initAgreementSchemaSets(senderSS, receiverSS, agreementSS,
							session));

			// set dtd sets to form
			List<String> agreementSchemaSets = new ArrayList<String>(agreementSS
					.keySet());
			form.setDtdSets(agreementSchemaSets
					.toArray(new String[agreementSchemaSets.size()]));
		}

		if (form.getProcessing()) {
		}

		// check for conflicts
		form.setValid(validateAgreement(this._agreement, partner1, partner2, null));

		return actionMapping.findForward("all");
	}

	/**
	 * creates the different agreement TransportProtocols
	 * 
	 * @param commonTransProtocols
	 *            transport protocol common in both agreements
	 * @param agreementTransProtocol
	 *            transport protocol agreement (not supported)
	 * @param agreementUrl
	 *            url, if there is one, and the agreement is not supported
	 * @param receiver
	 *            receiver
	 * @return ui object Transport Protocol created
	 */
	private UITransportProtocol[] getUITransportProtocols(
			String[] commonTransProtocols, String agreementTransProtocol,
			String agreementUrl, ICppPartner receiver) {

		// Rows are collected in order: first one per receiver transport, then at most one for the
		// agreement's own protocol.
		List<UITransportProtocol> tempList = new ArrayList<UITransportProtocol>();
		String preferredId = receiver.getPreferredTransportId();
		UITransportProtocol uiTransPr = null;

		// create transport protocol object for the common transport protocols
		// and set the url
		for (int i = 0; i < commonTransProtocols.length; i++) {

			// Each receiver transport becomes a row marked supported and up to date, with its URL
			// taken from the receiver's profile.
			uiTransPr = new UITransportProtocol(commonTransProtocols[i]);
			try {
				uiTransPr.setProtocolURI(receiver
						.getTransportUrl(commonTransProtocols[i]));
			} catch (TransportIdNotFoundException tinfe) {
				// The exception is logged and the row is kept without a URI.
				_log.error(MessageFormat.format("This should never occur: {0}",
						tinfe.getMessage()));
			}
			uiTransPr.setSupported(true);
			uiTransPr.setUptodate(true);

			// set preferred id true
			uiTransPr.setPreferred(preferredId != null
					&& preferredId.equals(uiTransPr.getProtocol()));

			// set fallback
			String transportID = commonTransProtocols[i];
			// The fallback flag comes from the first transport in the receiver's list with the
			// same id; with no match the flag is left unset.
			Optional<Transport> first = receiver.getTransportList().stream()
					.filter(e -> e.getId().equals(transportID)).findFirst();

			if (first.isPresent()) {
				uiTransPr.setFallback(first.get().isFallback());
			}

			// set tool tips
			setPreferredIdToolTip(uiTransPr, receiver);

			tempList.add(uiTransPr);
		}

		// create transport object for the agreement transport protocol and set
		// the url
		if (agreementTransProtocol != null
				&& !agreementTransProtocol.equals("")
				&& !Arrays.asList(commonTransProtocols).contains(
						agreementTransProtocol)) {

			uiTransPr = new UITransportProtocol(agreementTransProtocol);
			uiTransPr.setProtocolURI(agreementUrl);
			uiTransPr.setSupported(false);
			uiTransPr.setUptodate(false);

			// set tool tips
			setErrorToolTips(uiTransPr, receiver);

			tempList.add(uiTransPr);
		}

		return tempList
				.toArray(new UITransportProtocol[tempList.size()]);
	}

	/**
	 * set the preferred or fallback tool tip for the transport protocol
	 * 
	 * @param uiTransProtocol
	 *            ui object of the transport protocol
	 * @param receiver
	 *            receiver
	 */
	private void setPreferredIdToolTip(UITransportProtocol uiTransProtocol,
			ICppPartner receiver) {

		String toolTip = null;
		if (uiTransProtocol.isPreferred()) {
			toolTip = getMessage(
					this._applicationResources,
					"agreement.transport.protocol.preferred.by.receiver",
					new String[] { receiver.getDisplayName() });
		} else if (uiTransProtocol.isFallback()) {
			toolTip = getMessage(
					this._applicationResources,
					"agreement.transport.protocol.fallback.by.receiver",
					new String[] { receiver.getDisplayName() });
		}

		// set tool tip
		uiTransProtocol.setToolTip(toolTip);
	}

	/**
	 * set the error tool tips for the transport protocol
	 * 
	 * @param uiTransProtocol
	 *            ui object of the transport protocol
	 * @param receiver
	 *            receiver
	 */
	private void setErrorToolTips(UITransportProtocol uiTransProtocol,
			ICppPartner receiver) {

		// get error tool tip if there are any
		String toolTip = null;
		// The condition is true when the protocol is supported or not up to date. The only caller
		// passes the appended row, which is unsupported and out of date, so that row always gets
		// the message.
		if (uiTransProtocol.isSupported()
				|| (!uiTransProtocol.isSupported() && !uiTransProtocol
						.isUptodate())) {
			toolTip = getMessage(
					this._applicationResources,
					"agreement.transport.protocol.not.supported.for.receiver",
					new String[] { receiver.getDisplayName() });
		}

		// set tool tip
		uiTransProtocol.setToolTip(toolTip);
	}

	/**
	 * convert the list of ui options to an map
	 * 
	 * @param options
	 *            list of ui options
	 * @return map with the ui options
	 */
	protected Map<String, UIOption> createUIOptionMap(UIOption[] options) {
		// Keyed by option path; when two options share a path, the later one replaces the earlier.
		Map<String, UIOption> dic = new HashMap<String, UIOption>();
		UIOption tempOption = null;
		for (int i = 0; i < options.length; i++) {
			tempOption = options[i];
			dic.put(tempOption.getOptionPath(), tempOption);
		}
		return dic;
	}

	private void initBasisAttributes(HttpSession session,
			HttpServletRequest httpServletRequest) {

		// reset the communication part
		// set transport protocols to empty array
		session.setAttribute(SESSION_ATTR_TRANSPORTS, new String[0]);
		session.setAttribute(SESSION_ATTR_TRANSPORTS_LENGTH, String
				.valueOf(0));

		// reset the packaging part
		session.setAttribute(SESSION_ATTR_PCKG_OPTIONS, new UIOption[0]);

		// reset the pipeline part
		session.setAttribute(SESSION_ATTR_AGREEMENT_PIPELINE_OPTIONS,
				new UIOption[0]);

		// reset the schemasets part
		session.setAttribute(SESSION_ATTR_AGREEMENT_SCHEMASETS,
				new ArrayList<AgreementSchemaSet>());
		// Uses the same session as the other resets, reached through the request.
		httpServletRequest.getSession().setAttribute("packageOptionsMap",
				new HashMap<String, String>());
	}

	/**
	 * Initialises the schemasets
	 * 
	 * @param senderSS
	 *            Schemasets of the sender
	 * @param receiverSS
	 *            Schemasets of the receiver
	 * @param agreementSS
	 *            Schemasets which should be in agreement
	 * @param session
	 *            session
	 * @return List of agreement schemasets
	 */
	private List<AgreementSchemaSet> initAgreementSchemaSets(
			Map<String, List<DocumentType>> senderSS,
			Map<String, List<DocumentType>> receiverSS,
			Map<String, List<DocumentType>> agreementSS, HttpSession session) {

		// get all schema sets
		List<String> senderSchemaSets = new ArrayList<String>(senderSS.keySet());
		List<String> receiverSchemaSets = new ArrayList<String>(receiverSS
				.keySet());
		List<String> agreementSchemaSets = new ArrayList<String>(agreementSS
				.keySet());

		List<AgreementSchemaSet> allAgreementSchemaSets = new ArrayList<AgreementSchemaSet>();
		List<String> conflictingSchemaSets = new ArrayList<String>();

		// search for conflicting schemasets
		if (Messenger.isEFETSchemaSetValidation()) {
			for (int i = 0; i < agreementSchemaSets.size(); i++) {

				String schemaSet = agreementSchemaSets.get(i);

				// add schemasets only once and only if they are efet or ecm
				if (schemaSet != null
						&& (schemaSet.toLowerCase().startsWith("efet") || schemaSet
								.toLowerCase().startsWith("ecm"))
						&& !conflictingSchemaSets.contains(schemaSet)) {

					conflictingSchemaSets.add(schemaSet);
				}
			}
		}

		try {
			// all schemasets the system support
			for (String schemaSetName : _schemataConfig.getSchemaSetNames()) {

				// get all messages for the schemaset
				List<SchemaSet.Schema> allSchemaTypes = Arrays
						.asList(_schemataConfig.getSchemaTypesFor(schemaSetName));

				// get the messages of the sets for the schema location
				List<DocumentType> senderDocumentTypes = (List<DocumentType>) senderSS
						.get(schemaSetName);
				// A set that a party lacks is treated as an empty document list, so the schema
				// checks need no null handling.
				if (senderDocumentTypes == null) {
					senderDocumentTypes = new ArrayList<DocumentType>();
				}
				List<DocumentType> receiverDocumentTypes = (List<DocumentType>) receiverSS
						.get(schemaSetName);
				if (receiverDocumentTypes == null) {
					receiverDocumentTypes = new ArrayList<DocumentType>();
				}
				List<DocumentType> agreementDocumentTypes = (List<DocumentType>) agreementSS
						.get(schemaSetName);
				if (agreementDocumentTypes == null) {
					agreementDocumentTypes = new ArrayList<DocumentType>();
				}

				AgreementSchemaSet agreementSchemaSet = new AgreementSchemaSet(
						schemaSetName);

				// set boolean values according to the schemaset
				boolean error = true;
				boolean exist = true;
				if (senderSchemaSets.contains(schemaSetName)
						&& receiverSchemaSets.contains(schemaSetName)) {
					error = false;

					if (!agreementSchemaSets.contains(schemaSetName)) {
						exist = false;
					}
				}

				// init the agreement schemas
				Object[] params = initAgreementSchemas(schemaSetName, exist,
						allSchemaTypes, senderDocumentTypes,
						receiverDocumentTypes, agreementDocumentTypes, session);
				// The helper returns its two results as a Boolean and an Integer in a two-element
				// array.
				boolean uptodate = ((Boolean) params[0]).booleanValue();
				int selectedSchemas = ((Integer) params[1]).intValue();

				// handle version conflicts
				if (uptodate && conflictingSchemaSets.size() > 1
						&& conflictingSchemaSets.contains(agreementSchemaSet
								.getName())) {
					uptodate = false;
				}

				// set schemaset parameter
				agreementSchemaSet
						.setSupportable(error == false || uptodate == false);
				agreementSchemaSet.setUptodate(uptodate);
				agreementSchemaSet.setAllSchemas(allSchemaTypes.size());
				agreementSchemaSet.setSelectedSchemas(selectedSchemas);

				// set error tool tips
				setErrorToolTips(agreementSchemaSet, conflictingSchemaSets,
						this._agreement.getFirstLocalPartner(), this._agreement
								.getRemoteOrSecondLocalPartner());

				// add schemaset to the list
				allAgreementSchemaSets.add(agreementSchemaSet);
			}
		} catch (Exception e) {

			// Any exception stops the loop; the sets built so far are still sorted and returned.
			addError(e);
			_log
					.error("could not init schemasets for agreement", e);
		}

		return sortAgreementSchemaSets(allAgreementSchemaSets);
	}

	private List<AgreementSchemaSet> sortAgreementSchemaSets(
			List<AgreementSchemaSet> list) {

		// Keyed by lower-cased name, so names that differ only in case collapse to the last one.
		// The keys are then sorted in natural string order.
		Map<String, AgreementSchemaSet> map = new HashMap<String, AgreementSchemaSet>();
		for (int i = 0; i < list.size(); i++) {

			AgreementSchemaSet agreementSchemaSet = (AgreementSchemaSet) list
					.get(i);
			map.put(agreementSchemaSet.getName().toLowerCase(),
					agreementSchemaSet);
		}

		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);

		List<AgreementSchemaSet> result = new ArrayList<AgreementSchemaSet>(
				keys.size());
		for (int i = 0; i < keys.size(); i++) {
			result.add(map.get(keys.get(i)));
		}

		return result;
	}

	private Object[] initAgreementSchemas(String schemaSetName, boolean exist,
			List<SchemaSet.Schema> allSchemaTypes,
			List<DocumentType> senderDocumentTypes,
			List<DocumentType> receiverDocumentTypes,
			List<DocumentType> agreementDocumentTypes, HttpSession session)
					throws ProfileNotFoundException, ProfileException {

		// uptodate turns false as soon as one schema is selected in the agreement but not present
		// at both partners.
		boolean uptodate = true;
		int selectedSchemas = 0;
		List<AgreementSchema> allAgreementSchemas = new ArrayList<AgreementSchema>();

		// go through all schema types and create for each an agreement schema
		Iterator<SchemaSet.Schema> iter = allSchemaTypes.iterator();
		while (iter.hasNext()) {
			SchemaSet.Schema schemaType = iter.next();
			String location = schemaType.getName();
			AgreementSchema agreementSchema;

			// Partner checks match the schema location in any schema set. The agreement check must
			// also match this set's name.
			if (containsDocumentType(senderDocumentTypes, location, null)
					&& containsDocumentType(receiverDocumentTypes, location,
							null)) {
				// Present at both partners: listed as supported, and selected and counted when the
				// agreement includes it.
				agreementSchema = new AgreementSchema(location, true);

				if (containsDocumentType(agreementDocumentTypes, location,
						schemaSetName)) {
					agreementSchema.setSelected(true);
					selectedSchemas++;
				}
			} else if (containsDocumentType(agreementDocumentTypes, location,
					schemaSetName)) {
				// Selected in the agreement but missing at a partner: still selected and counted,
				// built with an extra false flag, and the set becomes out of date.
				agreementSchema = new AgreementSchema(location, true, false);
				agreementSchema.setSelected(true);
				selectedSchemas++;
				uptodate = false;
			} else {
				// Neither at both partners nor in the agreement: listed as not supported and not
				// selected.
				agreementSchema = new AgreementSchema(location, false);
			}

			// set namespace
			agreementSchema.setNamespace(schemaType.getNamespace());
			agreementSchema.setVersion(schemaType.getMessageVersion());
			agreementSchema.setType(schemaType.getMessageType());
			agreementSchema.setSchemaSet(schemaSetName);
			agreementSchema.setDtd(schemaType.getDtdFile());
			agreementSchema.setRootElement(schemaType.getRootElement());

			// set error tool tips
			setErrorToolTips(agreementSchema, this._agreement
					.getFirstLocalPartner(), this._agreement
					.getRemoteOrSecondLocalPartner());

			// add agreement schema to the list
			allAgreementSchemas.add(agreementSchema);
		}

		// set sorted agreement schemas to session with schemaset name
		session.setAttribute("agreementschemas_" + schemaSetName,
				sortAgreementSchemas(allAgreementSchemas));

		return new Object[] { new Boolean(uptodate),
				new Integer(selectedSchemas) };
	}

	private List<AgreementSchema> sortAgreementSchemas(
			List<AgreementSchema> agreementSchemas) {

		// Keyed by lower-cased message type, so types equal apart from case keep only the last
		// schema; each type must be non-null.
		Map<String, AgreementSchema> map = new HashMap<String, AgreementSchema>();
		for (int i = 0; i < agreementSchemas.size(); i++) {

			AgreementSchema agreementSchema = (AgreementSchema) agreementSchemas
					.get(i);
			map.put(agreementSchema.getType().toLowerCase(), agreementSchema);
		}

		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);

		List<AgreementSchema> result = new ArrayList<AgreementSchema>(
				keys.size());
		for (int i = 0; i < keys.size(); i++) {
			result.add(map.get(keys.get(i)));
		}

		return result;
	}

	private boolean containsDocumentType(List<DocumentType> documentTypes,
			String location, String schemaSetName) {

		// Returns true on the first document whose schema location equals location. When
		// schemaSetName is null any set matches; otherwise the document's set must equal it.
		// Documents with a null location never match.
		Iterator<DocumentType> iter = documentTypes.iterator();
		while (iter.hasNext()) {
			DocumentType document = iter.next();

			String docLocation = document.getSchemalocation();
			if (docLocation != null && docLocation.equals(location)) {
				if (schemaSetName != null) {
					if (schemaSetName.equals(document.getSchemaSet())) {

						return true;
					}
				} else {
					return true;
				}
			}
		}

		return false;
	}

	private void setErrorToolTips(AgreementSchemaSet schemaSet,
			List<String> conflictingSchemaSets, ICppPartner partner1,
			ICppPartner partner2) {

		String toolTip = null;
		// The version-conflict message takes precedence. Otherwise the second message is set when
		// the set is supportable or not up to date; in any other case the tool tip is cleared to
		// null.
		if (conflictingSchemaSets.size() > 1
				&& conflictingSchemaSets.contains(schemaSet.getName())) {
			toolTip = getMessage(this._applicationResources,
					"agreement.schemaset.conflict", new String[] {
							partner1.getDisplayName(),
							partner2.getDisplayName() });
		} else if (schemaSet.getSupportable()
				|| (!schemaSet.getSupportable() && !schemaSet.getUptodate())) {
			toolTip = getMessage(this._applicationResources,
					"agreement.schemaset.not.supported.for.both.partners",
					new String[] { partner1.getDisplayName(),
							partner2.getDisplayName() });
		}

		schemaSet.setToolTip(toolTip);
	}

	private void setErrorToolTips(AgreementSchema schemaSet,
			ICppPartner partner1, ICppPartner partner2) {

		String toolTip = null;
		// The message is set when the schema is supportable or not up to date; otherwise the tool
		// tip becomes null.
		if (schemaSet.getSupportable()
				|| (!schemaSet.getSupportable() && !schemaSet.getUptodate())) {
			toolTip = getMessage(
					this._applicationResources,
					"agreement.schemalocation.not.supported.for.both.partners",
					new String[] { partner1.getDisplayName(),
							partner2.getDisplayName() });
		}

		schemaSet.setToolTip(toolTip);
	}

	protected UIOption[] createUIOptions(String optionSort,
			UIOption[] uiOptions, ICommunication comm, ICppPartner sender,
			ICppPartner receiver, String id) throws Exception {

		List<UIOption> resultOptions = new ArrayList<UIOption>();
		UIOption uiOption;
		AgreementValidator validator = null;
		boolean activatedPage = true;

		// The validator depends on the tab. If creating it fails, the error is logged, the
		// validator stays null and the options are not validated.
		if (TAB_NAME_PACKAGING.equals(optionSort)) {
			try {
				validator = new PackagingValidator(this._agreement,
						this._eventLogDAO);
				// Stored values are read only when the requested package is the agreement's active
				// one. A null id makes this comparison throw, and then the validator already built
				// is kept and activatedPage stays true.
				activatedPage = id.equals(comm.getPackagingId());
			} catch (Exception e) {
				_log
						.error("could not create packaging validator",
								e);
			}
		} else if (TAB_NAME_PROCESSING.equals(optionSort)) {
			try {
				validator = new ProcessingValidator(this._agreement,
						this._eventLogDAO);
			} catch (Exception e) {
				_log
						.error("could not create processing validator",
								e);
			}
		}

		for (int i = 0; i < uiOptions.length; i++) {

			boolean isAgreementOption = true;

			uiOption = uiOptions[i];

			// set name of option if not exist
			if (uiOption.getName() == null) {
				// Builds a default name from the option path. For example, "/a/B" becomes ".a.B"
				// and then ".a.b", giving "partnerAgreement.a.b".
				uiOption.setName("partnerAgreement"
						+ uiOption.getOptionPath().replaceAll("/", ".")
						.toLowerCase());
			}

			String setOptionValue = null;

			if (activatedPage) {
				try {
					// OptionNotFoundException marks the option as outside the agreement; any other
					// failure only leaves the value null.
					setOptionValue = getOptionValue(optionSort, comm, uiOption
							.getOptionPath());
				} catch (OptionNotFoundException e) {
					isAgreementOption = false;
					setOptionValue = null;
				} catch (Exception e) {
					setOptionValue = null;
				}
			}

			// validate the option to determin the valuesupport
			if (validator != null) {
				// The supported, up-to-date and active flags tested below are read after this
				// validation step.
				validator.validateOption(optionSort,
						id, uiOption, setOptionValue, sender, receiver, comm);
			}

			// An option is kept when it is supported, active, or an agreement option that is both
			// unsupported and out of date. Kept options that are not active take their default
			// value as the active value.
			if (uiOption.getSupported()
					|| uiOption.getActiveOption()
					|| (isAgreementOption && (!uiOption.getSupported() && !uiOption
							.getUptodate()))) {

				if (!uiOption.getActiveOption()) {
					uiOption.setActiveOptionValue(uiOption.getDefaultValue());
				}

				// declare options in GUI (Inbound/Outbound is same
				// as send/receive!)
				if (uiOption.getVisibility() == UIOption.VISIBILITY.BOTH) {
					resultOptions.add(uiOption);
				} else if (uiOption.getVisibility() == UIOption.VISIBILITY.INBOUND
						&& "receive".equals(this._pageType)) {
					resultOptions.add(uiOption);
				} else if (uiOption.getVisibility() == UIOption.VISIBILITY.OUTBOUND
						&& "send".equals(this._pageType)) {
					resultOptions.add(uiOption);
				}
			}

			// set error tool tips
			setErrorToolTips(uiOption, optionSort, sender, receiver);
		}

		return resultOptions.toArray(new UIOption[resultOptions.size()]);
	}

	/**
	 * set the error tool tips for the ui option
	 * 
	 * @param uiOption
	 *            ui option
	 * @param optionSort
	 *            sort (processing or packaging)
	 * @param sender
	 *            sender partner
	 * @param receiver
	 *            receiver partner
	 * @throws Exception
	 */
	protected void setErrorToolTips(UIOption uiOption, String optionSort,
			ICppPartner sender, ICppPartner receiver) throws Exception {

		// get error tool tip if there are any
		String toolTip = null;
		LocalizedMessage tti = uiOption.getToolTipInfo();

		// A tool-tip key carried by the option itself wins over every rule below.
		if (tti != null) {
			toolTip = getMessage(this._applicationResources, tti.getKey(), tti
					.getArguments());
		} else {
			ICppPartner partner1 = this._agreement.getFirstLocalPartner();
			ICppPartner partner2 = this._agreement
					.getRemoteOrSecondLocalPartner();
			// Certificate problems name the receiver when the cert mode is "receiverCertificate"
			// and the sender otherwise. The key follows locality, for example
			// "agreement.packaging.option.cert.not.supported.for.remote.partners".
			if (uiOption.getNeedsCertificate() && !uiOption.isCertSupported()) {
				String key = null;
				ICppPartner partner = null;
				if ("receiverCertificate".equals(uiOption.getCertMode())) {
					partner = receiver;
				} else {
					partner = sender;
				}
				if (partner.isLocal()) {
					key = "agreement." + optionSort
							+ ".option.cert.not.supported.for.local.partners";
				} else {
					key = "agreement." + optionSort
							+ ".option.cert.not.supported.for.remote.partners";
				}
				toolTip = getMessage(this._applicationResources, key,
						new String[] { partner.getLocalId() });
			} else if (!uiOption.getSupported()
					|| (uiOption.getSupported() && !uiOption
							.isListValueSupported())
					|| (!uiOption.getSupported() && !uiOption.getUptodate())) {

				if (UIOption.BOTH_PARTNERS.equals(uiOption.getDependence())) {
					String key = null;
					if (uiOption.isListValueSupported()) {
						key = "agreement." + optionSort
								+ ".option.not.supported.for.both.partners";
					} else {
						key = "agreement." + optionSort
								+ ".option.value.not.supported.for.both.partners";
					}
					toolTip = getMessage(
							this._applicationResources,
							key,
							new String[] { partner1.getDisplayName(),
									partner2.getDisplayName() });
				} else if (UIOption.SENDER.equals(uiOption.getDependence())) {
					String key = null;
					if (uiOption.isListValueSupported()) {
						key = "agreement." + optionSort
								+ ".option.not.supported.for.sender.partner";
					} else {
						key = "agreement." + optionSort
								+ ".option.value.not.supported.for.sender.partner";
					}
					toolTip = getMessage(
							this._applicationResources,
							key,
							new String[] { sender.getDisplayName() });
				} else if (UIOption.RECEIVER.equals(uiOption.getDependence())) {
					String key = null;
					if (uiOption.isListValueSupported()) {
						key = "agreement." + optionSort
								+ ".option.not.supported.for.receiver.partner";
					} else {
						key = "agreement." + optionSort
								+ ".option.value.not.supported.for.receiver.partner";
					}
					toolTip = getMessage(
							this._applicationResources,
							key,
							new String[] { receiver.getDisplayName() });
				} else {
					// With no known dependence, a generic message without arguments is used.
					toolTip = getMessage(this._applicationResources,
							"agreement." + optionSort + ".option.not.supported",
							new String[] {});
				}
			}
		}

		// set tool tip
		uiOption.setToolTip(toolTip);
	}

	@Override
	protected void updateAgreementPage() {

		// Copies the request's direction and partner ids onto the shared page bean.
		String pageType = this._httpServletRequest.getParameter(REQ_PARAM_PAGETYPE);
		String localPartnerId = getRequestParameter(REQ_PARAM_LOCALID);
		String nonLocalPartnerId = getRequestParameter(REQ_PARAM_NONLOCALID);

		AgreementPageBean apb = this.getAgreementPageBean();

		apb.setLocalPartner(localPartnerId);
		apb.setRemotePartner(nonLocalPartnerId);
		apb.setDirection(pageType);
	}

	private void updateAgreementPage(AgreementForm form) {

		// Only the first set flag counts, in the order communication, packaging, processing,
		// schema sets. With none set, the tab is "" and the sub-tab is null.
		String tabName = "";
		String subTabName = null;

		if (form.getCommunication()) {

			tabName = TAB_NAME_COMMUNICATION;
		} else if (form.getPackaging()) {

			tabName = TAB_NAME_PACKAGING;
			// Only the packaging and processing tabs have a sub-tab: the requested package id or
			// the form's current pipeline id.
			subTabName = this._httpServletRequest
					.getParameter(REQ_PARAM_PACKAGE_ID);
		} else if (form.getProcessing()) {

			tabName = TAB_NAME_PROCESSING;
			subTabName = form.getActualPipelineID();
		} else if (form.getSchemaSets()) {

			tabName = TAB_NAME_SCHEMASETS;
		}

		AgreementPageBean apb = this.getAgreementPageBean();

		apb.setTab(tabName);
		apb.setSubTab(subTabName);
	}

	/**
	 * Setters used to supply the collaborators before execute runs.
	 */
	public void setAgreements(IAgreements agreements) {
		this._agreements = agreements;
	}

	public void setProfiles(IProfiles profiles) {
		this._profiles = profiles;
	}

	public void setSchemataConfig(ISchemataConfig schemataConfig) {
		this._schemataConfig = schemataConfig;
	}

	public void setPackagingManager(IPackagingManager packagingManager) {

		this._packagingManager = packagingManager;
	}

	public void setAdapterRegistry(IAdapterRegistry adapterRegistry) {
		_adapterRegistry = adapterRegistry;
	}

	public void setEventLogDAO(IEventLogDAO eventLogDAO) {
		_eventLogDAO = eventLogDAO;
	}

	public CertificateUtility getCertificateUtility() {
		return certificateUtility;
	}

	/**
	 * Returns this, so calls can be chained.
	 */
	public ShowAgreement setCertificateUtility(CertificateUtility certificateUtility) {
		this.certificateUtility = certificateUtility;
		return this;
	}
}
