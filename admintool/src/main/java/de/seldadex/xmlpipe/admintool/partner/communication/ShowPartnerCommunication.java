/*
 * Struts action that loads a partner profile by local id and prepares the communication page. It
 * clears any partner left in the session, resolves the id from the form or request, and fills the
 * placeholder templates. Each transport URL is then split into a configured prefix and a postfix,
 * and other partners using the same URL are collected. The sorted units go into the form, and the
 * partner is put into the session, where UpdatePartnerCommunication later looks for it. The
 * IProfiles dependency comes in through setProfiles and is used on every request.
 */
package de.seldadex.xmlpipe.admintool.partner.communication;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartnerCommunication extends XmlPipeAction
{
   /**
    * File-name template appended to the FTP placeholders built in initPage.
    */
   private static final String ORIGINAL_FILENAME = "%original_filename%.%original_extension%";
   private static final String REQ_PARAM_LOCAL_ID = "localID";
   private static final String SESSION_ATTR_PARTNER = "cpppartner.config";
   protected static final String SESSION_ATTR_COMMUNICATION_UNITS = "partner.communication.units";
   private IProfiles _profiles;

   public ShowPartnerCommunication()
   {
   }

   /* (non-Javadoc)
    * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   @Override
   public ActionForward execute(ActionMapping actionMapping,
                                ActionForm actionForm,
                                HttpServletRequest httpServletRequest,
                                HttpServletResponse httpServletResponse) throws Exception
   {
      super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
      PartnerCommunicationForm form = (PartnerCommunicationForm) actionForm;

      HttpSession session = httpServletRequest.getSession();
      // The session entry is cleared first, so that a request ending in an error leaves no partner
      // behind for an update to save.
      session.setAttribute(SESSION_ATTR_PARTNER, null);

      String localId = null;
      // An id already bound to the form takes precedence over the "localID" request parameter. A
      // missing or empty parameter ends the request with an error.
      if (form.getLocalID() == null)
      {
         localId = httpServletRequest.getParameter(REQ_PARAM_LOCAL_ID);

         if (localId == null || localId.length() == 0)
         {
            addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
            return actionMapping.findForward("all");
         }
         else
         {
            form.setLocalID(localId);
         }
      }
      else
      {
         localId = form.getLocalID();
      }

      ICppPartner cppPartner = null;
      // A ProfileNotFoundException is swallowed and leaves cppPartner null, which the check below
      // turns into an error message.
      try
      {
         cppPartner = _profiles.getProfileForLocalId(localId);
      }
      catch (ProfileNotFoundException e)
      {
      }

      if (cppPartner == null)
      {
         addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner", localId));
         return actionMapping.findForward("all");
      }

      initPage(form, cppPartner);

      @SuppressWarnings("unchecked")
      List<LabelValueBean> beans = (List<LabelValueBean>) httpServletRequest.getSession().getServletContext().getAttribute("communication.protocols");


      List<Transport> transports = cppPartner.getTransportList();

      List<CommunicationUnit> commUnits = new ArrayList<CommunicationUnit>(transports.size());

      // With no transports an error is added, but processing continues, so the form still receives
      // an empty unit list and the partner is still stored.
      if (transports.size() == 0)
      {
         addError(getMessage(_messages_for_jsp_pmr, "one.uri.must.be.supplied"));
      }
      else
      {
         for (Iterator<Transport> iterator = transports.iterator(); iterator.hasNext();)
         {
            Transport transport = iterator.next();

            CommunicationUnit commUnit = new CommunicationUnit();
            String url = transport.getURL();

            for (Iterator<LabelValueBean> uriPrefixIter = beans.iterator(); uriPrefixIter.hasNext();)
            {
               LabelValueBean bean = uriPrefixIter.next();

               if (url.trim().startsWith(bean.getValue()))
               {
                  commUnit.setPreferred(transport.isPreferred());
                  commUnit.setFallback(transport.isFallback());

                  commUnit.setId(transport.getId());
                  commUnit.setPrefix(bean.getValue());
                  commUnit.setProtocol(bean.getLabel());
                  commUnit.setPostfix(url.substring(bean.getValue().length()));
                  break;
               }
            }

            commUnits.add(commUnit);
            checkForPartnersWithSameUrl(url, localId, form);
         }
      }

      // Units are sorted with CommunicationUnit.compareTo, i.e. by transport id.
      Collections.sort(commUnits);
      form.setCommUnits(commUnits);
      form.setRemote(cppPartner.isRemote());

      // The partner is stored only after a successful load; UpdatePartnerCommunication saves only
      // when this attribute is present.
      session.setAttribute(SESSION_ATTR_PARTNER, cppPartner);

      return actionMapping.findForward("all");
   }

   /**
    * Asks the profiles for every local id registered with this URL and records each partner other
    * than the current one. A null result means none, and a profile that cannot be loaded is
    * skipped.
    */
   private void checkForPartnersWithSameUrl(String url, String localId, PartnerCommunicationForm form)
   {
      List<String> localIds = _profiles.getLocalIdsForTransportUrl(url);
      if (localIds == null)
         return;

      for (int i = 0; i < localIds.size(); i++)
      {
         String tempLocalId = localIds.get(i);
         if (!tempLocalId.equals(localId))
         {
            try
            {
               ICppPartner partner = _profiles.getProfileForLocalId(tempLocalId);
               form.addDuplicateUrl(url, partner);
            }
            catch (ProfileException e)
            {
            }
         }
      }
   }

   /**
    * HTTP and mail templates are fixed. For FTP, a remote partner gets a literal "<PARTNERID>"
    * segment, while a local partner gets its own local id, e.g. id "P1" gives
    * "<SERVERNAME>/inbound/plain/P1/%original_filename%.%original_extension%".
    */
   private void initPage(PartnerCommunicationForm form, ICppPartner partner)
   {
      form.setDummyHttp(CommunicationUnit.DUMMY_URI_HTTP);
      form.setDummyHttps(CommunicationUnit.DUMMY_URI_HTTPS);
      form.setDummySmtp(CommunicationUnit.DUMMY_URI_SMTP);
      form.setDummySmime(CommunicationUnit.DUMMY_URI_SMIME);
      if (partner.isRemote())
      {
         form.setDummyFtp(CommunicationUnit.DUMMY_URI_FTP + "/<PARTNERID>/" + ORIGINAL_FILENAME);
         form.setDummyFtps(CommunicationUnit.DUMMY_URI_FTPS + "/<PARTNERID>/" + ORIGINAL_FILENAME);
      }
      else
      {
         form.setDummyFtp("<SERVERNAME>/inbound/plain/" + partner.getLocalId() + "/" + ORIGINAL_FILENAME);
         form.setDummyFtps("<SERVERNAME>/inbound/plain/" + partner.getLocalId() + "/" + ORIGINAL_FILENAME);
      }
   }

   public void setProfiles(IProfiles profiles)
   {
      _profiles = profiles;
   }

}
