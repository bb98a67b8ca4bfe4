/*
 * Loads one stored hot folder adapter's settings into the form for the edit page and flags other
 * adapters that share its outbox. execute first calls the parent action, then puts the file
 * processing choices and the sorted local IDs into the session. It then looks up the adapter named
 * by the "adapterID" request parameter, copies its values into the form, and runs the outbox
 * check. Every path ends on the "all" forward, with problems reported through addError.
 * setProfiles must be called before the first request, because execute reads _profiles without a
 * null check.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * <code>Action</code> implementation for displaying the
 * configuration options of a hot folder adapter.
 */
public class ShowHotFolderAdapterConfig extends AbstractHotFolderAction {

	/**
	 * Injected through setProfiles and used only to list local internal IDs; a null here makes
	 * execute throw a NullPointerException.
	 */
	private IProfiles _profiles;

	private static final String FILE_PROCESSINGS = "fileProcessings";

	private static final String LOCAL_I_DS = "localIDs";
	private static final String REQ_PARAM_ADAPTER_ID = "adapterID";

	/** Creates a new instance of ShowHotFolderAdapterConfig */
	public ShowHotFolderAdapterConfig(
			HotFolderConfiguration hotFolderConfiguration) {

		super(hotFolderConfiguration);
	}

	private void initFileProcessings(HttpServletRequest request) {
		List<LabelValueBean> fileProcessings = new ArrayList<LabelValueBean>();

		// Each bean pairs a shown label with a stored value, for example label "EDIFACT" with
		// value "EDI". The list is rebuilt and put into the session on every request.
		fileProcessings.add(new LabelValueBean("autodetect", "AUTODETECT"));
		fileProcessings.add(new LabelValueBean("XML", "XML"));
		fileProcessings.add(new LabelValueBean("EDIFACT", "EDI"));
		fileProcessings.add(new LabelValueBean("ANSI ASC X12", "X12"));
		fileProcessings.add(new LabelValueBean("Binary", "BINARY"));

		request.getSession().setAttribute(FILE_PROCESSINGS, fileProcessings);

	}

	/**
	 * Reads in all configuration options and opens the jsp-file.
	 * 
	 * @param mapping
	 *            Standard parameter of a Struts Action.
	 * @param actionForm
	 *            Standard parameter of a Struts Action.
	 * @param request
	 *            Standard parameter of a Struts Action.
	 * @param response
	 *            Standard parameter of a Struts Action.
	 * @return Target <code>ActionForward</code>.
	 * @throws java.lang.Exception
	 *             Something unforeseen is happening.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		super.execute(mapping, actionForm, request, response);

		initFileProcessings(request);

		String adapterID = request.getParameter(REQ_PARAM_ADAPTER_ID);

		HotFolderAdapterForm form;
		HotFolderCfg hfAdapter;

		// Create a list of local IDs and write it into the session
		request.getSession().setAttribute(LOCAL_I_DS, new ArrayList<String>());

		List<String> localIDs = _profiles.getLocalInternalIds();
		// Sorting a copy leaves the list returned by getLocalInternalIds in its original order.
		List<String> sortedLocalIDs = new ArrayList<String>(localIDs);
		Collections.sort(sortedLocalIDs);

		request.getSession().setAttribute(LOCAL_I_DS, sortedLocalIDs);

		// The session lists are already filled at this point, so the page still has its choices
		// when the ID is missing.
		if (adapterID == null || adapterID.length() == 0) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.adapter.id"));
			return mapping.findForward("all");
		}

		try {
			hfAdapter = _hfc.getHotFolder(adapterID);

			if (hfAdapter == null) {
				// A missing adapter is turned into a JAXBException so it takes the same path as a
				// failed lookup: an error is added and the list page is shown.
				throw new JAXBException("Hot Folder Adapter not found.");
			}
		} catch (JAXBException e) {
			addError(e);

			return mapping.findForward("all");
		}

		form = (HotFolderAdapterForm) actionForm;
		try {
			form.setAdapterID(hfAdapter.getAdapterID());
			int port = hfAdapter.getAdapterPort();
			// A stored port of 0 is shown as an empty field, while 8080 is shown as "8080".
			form.setAdapterPort(port == 0 ? "" : String.valueOf(port));
			form.setFailed(hfAdapter.getFailed());
			form.setInbox(hfAdapter.getInbox());
			form.setNumberOfReceivingThreads(String.valueOf(hfAdapter
					.getNumberOfReceivingThreads()));
			form.setNumberOfSendingThreads(String.valueOf(hfAdapter
					.getNumberOfSendingThreads()));
			form.setOutbox(hfAdapter.getOutbox());
			form.setScanInterval(String.valueOf(hfAdapter.getScanInterval()));
			form.setWork(hfAdapter.getWork());
			form.setUsePartnerSubfolders(hfAdapter.getUsePartnerSubfolders());
			form.setPartner(hfAdapter.getSenderLocalID());
			form.setUseErpAcknowledgement(hfAdapter.isERPAcknowledgementEnabled());
			form.setErpInbox(hfAdapter.getERPInbox());
			form.setSaveBackEndEnvelope(hfAdapter.getSaveWithBackEndEnvelope());
			form.setSupportAttachments(hfAdapter.getSupportsAttachments());
			form.setExtensions(hfAdapter.getAcceptedFileExtensions());
			form.setFilenamePattern(hfAdapter.getFileNamePattern());
			form.setFileProcessing(hfAdapter.getFileProcessing());
			// A null minimum file age stays null in the form instead of becoming the text "null".
			form.setMinFileAge(hfAdapter.getMinFileAge() == null ? null
					: hfAdapter.getMinFileAge().toString());

			// The check runs after the form is filled, so a collision error appears next to the
			// loaded values.
			validateOutboxConfig(hfAdapter);
		} catch (JAXBException e) {
			addError(e);

			return mapping.findForward("all");
		}

		return mapping.findForward("all");
	}

	private void validateOutboxConfig(HotFolderCfg hfAdapter)
			throws JAXBException {

		List<String> adapterIds = _hfc.getAdapterIdsForOutbox(hfAdapter
				.getOutboxFolder());
		// Size 0 means no adapter uses this outbox. Otherwise the adapter's own ID is removed, and
		// any IDs that remain are collisions.
		switch (adapterIds.size()) {
		case 0:
			break;

		default:
			adapterIds.remove(hfAdapter.getAdapterID());
			if (!adapterIds.isEmpty()) {
				// Builds the message argument. For example, if adapters A, B and C share the
				// outbox and A is shown, the argument is "B, C." followed by "<br/>" and the
				// folder's absolute path.
				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < adapterIds.size(); i++) {
					if (i > 0) {
						stringBuilder.append(", ");
					}
					stringBuilder.append(adapterIds.get(i));
				}
				stringBuilder.append(".");

				stringBuilder.append("<br/>"
						+ hfAdapter.getOutboxFolder().getAbsolutePath());

				addError(getMessage(_label_pmr, "hotfolder.outbox"),
						getMessage(_messages_for_jsp_pmr,
								"hotfolder.outbox.collision.error",
								stringBuilder.toString()));
			}
		}
	}

	/**
	 * Sets the profiles used to look up the local IDs.
	 * 
	 * @param profiles
	 *            Reference to the IProfiles object.
	 */
	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
