/*
 * Struts action for the communication page's submit buttons: save, add a row or delete a row.
 * Saving needs a valid request and the partner that ShowPartnerCommunication put in the session.
 * update then normalises the typed URLs against the configured protocol list, gives the units ids
 * grouped by protocol, and keeps one preferred and one fallback unit. setTransportURLs then
 * replaces the partner's transports before the partner is saved. The add and delete branches only
 * change the form's list and show the page again. The protocol lookup maps are static, built on
 * first save and shared by all requests.
 */
package de.seldadex.xmlpipe.admintool.partner.communication;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePartnerCommunication extends XmlPipeAction
{
   private static final String SESSION_ATTR_PARTNER = "cpppartner.config";
   /**
    * A delete button submits a parameter named "delete.<row index>...";
    * determineDeleteCommUnitIndex reads the index from the name.
    */
   private static final String REQ_PARAM_DELETE_PREFIX = "delete.";

   /**
    * Both maps are keyed by the bare protocol name, e.g. "http". _labels gives the display label
    * and _prefixes gives the configured prefix. They are built once under the class lock and then
    * reused.
    */
   static Map<String, String> _labels;
   static Map<String, String> _prefixes;
   /**
    * Matches a known scheme at the start, in any case, followed by a colon and up to two slashes;
    * group 1 is the scheme as typed.
    */
   private static final String PREFIX_PATTERN = "^(?i)(http|https|ftp|ftps|mailto|smime)(:/?/?)";
   private static final Pattern PREFIX_PATTERN_COMPILED = Pattern.compile(PREFIX_PATTERN);

   /**
    * Matches any text before the first colon when non-digits follow the colon, so "foo:bar" is
    * treated as an unknown scheme, while "host:8080/x" is not.
    */
   private static final String PREFIX_ANTI_PATTERN = "^([^:]+?)(:\\D+)(.*)";
   private static final Pattern PREFIX_ANTI_PATTERN_COMPILED = Pattern.compile(PREFIX_ANTI_PATTERN);

   public UpdatePartnerCommunication()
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
      List<CommunicationUnit> commUnits = form.getCommUnits();
      // The index is read before branching, but it is used only when neither the save nor the
      // create branch applies.
      int deleteCommUnitIndex = determineDeleteCommUnitIndex();

      // The save branch runs only if validation passed and a partner was stored by the show
      // action; otherwise the request is taken as an add or delete.
      if (isRequestOk() && httpServletRequest.getSession().getAttribute(SESSION_ATTR_PARTNER) != null)
      {
         ICppPartner partner = (ICppPartner) httpServletRequest.getSession().getAttribute(SESSION_ATTR_PARTNER);

         if (partner.isUpdateForbidden())
         {
            addError(getMessage(_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed"));
            return actionMapping.findForward("all");
         }

         // The maps are filled locally and assigned only when complete, with _labels last, because
         // a non-null _labels is what marks the initialisation as done.
         synchronized (UpdatePartnerCommunication.class)
         {
            if (_labels == null)
            {
               Map<String, String> labels = new HashMap<String, String>();
               Map<String, String> prefixes = new HashMap<String, String>();

               @SuppressWarnings("unchecked")
               List<LabelValueBean> protocols = (List<LabelValueBean>) httpServletRequest.getSession().getServletContext().getAttribute("communication.protocols");

               // fill _labels with keys without ":" "/" and blanks. Required to check, if a Prefix,
               // entered by a user, is according to the protocols configured
               for (Iterator<LabelValueBean> iterator = protocols.iterator(); iterator.hasNext();)
               {
                  LabelValueBean labelValueBean = iterator.next();
                  String prefix = labelValueBean.getValue();
                  String protocol = prefix.replace(':', ' ').replace('/', ' ').trim();
                  String label = labelValueBean.getLabel();
                  labels.put(protocol, label);
                  prefixes.put(protocol, prefix);
               }
               _prefixes = prefixes;
               _labels = labels;
            }
         }

         // update has already added an error message before it throws, so only the forward back to
         // the page is needed here.
         try
         {
            update(commUnits);
         }
         catch (IllegalArgumentException e)
         {
            return actionMapping.findForward("all");
         }

         setTransportURLs(partner, commUnits);

         try
         {
            // The modification time is set only for local partners. The save call's boolean
            // arguments are passed through as they are.
            if (!partner.isRemote())
            {
               partner.setLastModified(System.currentTimeMillis());
            }
            partner.save(true, false, false, true, false);
            partner.restartMaintenanceServices();
         }
         catch (Exception e)
         {
            addError(getMessage(_messages_for_jsp_pmr, "could.not.save.for.partner", form.getLocalID()));
            return actionMapping.findForward("all");
         }

         setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
         return actionMapping.findForward("success");
      }
      else if (httpServletRequest.getParameter("create.x") != null)
      {
         CommunicationUnit commUnit = new CommunicationUnit();
         if (commUnits.size() == 0)
            commUnit.setPreferred(true);
         commUnit.setProtocol("HTTP");
         commUnit.setPostfix("<SERVERNAME>/pontonxp/SoapListener");
         commUnit.setPrefix("http://");
         commUnits.add(commUnit);
      }
      else if (deleteCommUnitIndex != -1)
      {
         if (commUnits.size() <= 1)
         {
            addError(getMessage(_messages_for_jsp_pmr, "one.uri.must.be.supplied"));
         }
         else
         {
            commUnits.remove(deleteCommUnitIndex);
         }
      }

      return actionMapping.findForward("all");
   }

   /**
    * All existing transports are dropped and recreated from the units in list order. Preferred and
    * fallback ids are set for each flagged unit, and update leaves at most one of each.
    */
   private void setTransportURLs(ICppPartner partner, List<CommunicationUnit> commUnits)
   {
      partner.deleteAllTransports();
      for (Iterator<CommunicationUnit> iterator = commUnits.iterator(); iterator.hasNext();)
      {
         CommunicationUnit commUnit = iterator.next();
         partner.setTransportUrl(commUnit.getId(), commUnit.getUrl());
         if (commUnit.isPreferred())
            partner.setPreferredTransportId(commUnit.getId());
         if (commUnit.isFallback())
            partner.setFallbackTransportId(commUnit.getId());
      }
   }

   /**
    * Normalises the units in place in three passes. First each postfix is checked for a scheme,
    * and a known one moves into prefix and label. Next, units are grouped by protocol label in
    * alphabetical order and given ids. Last, only the first preferred and first fallback flags are
    * kept, and the first unit is used when none is flagged. An unknown scheme or bad URI syntax
    * adds an error and throws IllegalArgumentException.
    */
   void update(List<CommunicationUnit> commUnits)
   {
      Collections.sort(commUnits);
      String lastProtocol = "";
      int counter = 0;
      int preferredIndex = -1;
      int fallbackIndex = -1;

      for (Iterator<CommunicationUnit> iterator = commUnits.iterator(); iterator.hasNext();)
      {
         CommunicationUnit commUnit = iterator.next();

         // Without a recognised scheme the trimmed postfix is kept as entered and the existing
         // prefix stays.
         String url = commUnit.getPostfix().trim();

         // check protocol and, if provided, correct protocol-specific data.
         try
         {
            String protocol = getProtocol(commUnit);

            if (protocol != null)
            {
               String data = getProtocolSpecificData(commUnit);
               url = updateCommUnit(commUnit, protocol, data);
            }
         }
         catch (URISyntaxException e)
         {
            addError(getMessage(_messages_for_jsp_pmr, "uri_syntax_incorrect") + e.getMessage());
            throw new IllegalArgumentException(e.getMessage());
         }
         catch (IllegalArgumentException e)
         {
            addError(getMessage(_messages_for_jsp_pmr, "unsupported_protocol") + e.getMessage());
            throw e;
         }

         commUnit.setPostfix(url);
      }

      // A TreeMap groups the units by protocol label, so groups are visited in alphabetical label
      // order.
      Map<String, List<CommunicationUnit>> sortedList = new TreeMap<String, List<CommunicationUnit>>();

      for (Iterator<CommunicationUnit> iterator = commUnits.iterator(); iterator.hasNext();)
      {
         CommunicationUnit commUnit = iterator.next();
         List<CommunicationUnit> existingList = sortedList.get(commUnit.getProtocol());
         if (existingList == null)
         {
            existingList = new ArrayList<CommunicationUnit>();
            sortedList.put(commUnit.getProtocol(), existingList);
         }

         existingList.add(commUnit);
      }

      for (Iterator<List<CommunicationUnit>> iterator = sortedList.values().iterator(); iterator.hasNext();)
      {
         List<CommunicationUnit> commList = iterator.next();
         Collections.sort(commList);

         for (int i = 0; i < commList.size(); i++)
         {
            CommunicationUnit commUnit = commList.get(i);

            // Id example for labels HTTP, HTTP, SMTP. The first HTTP gives counter 1 and a new
            // label, so id "HTTP" and counter resets to 0. The second gives counter 1 and the same
            // label, so "HTTP1". SMTP is a new label, so "SMTP" and counter 0 again.
            counter++;

            if (lastProtocol.equals(commUnit.getProtocol()))
               commUnit.setId(commUnit.getProtocol() + counter);
            else
            {
               commUnit.setId(commUnit.getProtocol());
               counter = 0;
            }

            lastProtocol = commUnit.getProtocol();

            // preferredIndex holds a position within the current group, but it serves only as a
            // found flag: the first preferred unit in visiting order keeps the flag and all later
            // ones lose it. Fallback works the same way.
            if (preferredIndex > -1)
               commUnit.setPreferred(false);
            else
            {
               if (commUnit.isPreferred())
                  preferredIndex = i;
            }

            if (fallbackIndex > -1)
               commUnit.setFallback(false);
            else
            {
               if (commUnit.isFallback())
                  fallbackIndex = i;
            }
         }
      }

      // If no unit was flagged, the first element of the list sorted at the start becomes
      // preferred or fallback; this is the order before the ids were reassigned.
      if (preferredIndex == -1 && commUnits.size() > 0)
         commUnits.get(0).setPreferred(true);

      if (fallbackIndex == -1 && commUnits.size() > 0)
         commUnits.get(0).setFallback(true);
   }

   private String getProtocolSpecificData(CommunicationUnit commUnit) throws URISyntaxException
   {
      String url = commUnit.getPostfix();

      URI uri = new URI(url);
      return uri.getSchemeSpecificPart();
   }

   /**
    * Returns the scheme with its case as typed, or null when none is present. A scheme outside the
    * known list, found by the anti-pattern, is thrown as an IllegalArgumentException carrying that
    * scheme text.
    */
   private String getProtocol(CommunicationUnit commUnit)
   {
      String url = commUnit.getPostfix();

      Matcher matcher = PREFIX_PATTERN_COMPILED.matcher(url);

      if (matcher.find())
      {
         return matcher.group(1);
      }

      Matcher antiMatcher = PREFIX_ANTI_PATTERN_COMPILED.matcher(url);

      if (antiMatcher.find())
      {
         throw new IllegalArgumentException(antiMatcher.group(1));
      }

      return null;
   }

   /**
    * Updates the prefix of the supplied CommunicationUnit by the supplied protocol.
    * Additionally, eventually given leading slashes of the protocol-specific data part are removed.
    * Returns the protocol-specific data part of the Url; throws an IllegalArgumentException
    * if the protocol is not configured.
    */
   private String updateCommUnit(CommunicationUnit commUnit, String protocol, String rest) throws IllegalArgumentException
   {
      String label = getLabelForProtocol(protocol);

      if (label != null)
      {
         commUnit.setPrefix(getPrefixForProtocol(protocol));
         commUnit.setProtocol(label);
         return removeLeadingSlashes(rest);
      }
      else
         throw new IllegalArgumentException(protocol);
   }

   private String getPrefixForProtocol(String protocol)
   {
      return _prefixes.get(protocol.toLowerCase());
   }

   /**
    * Removes slashes one at a time by recursion, e.g. "//host/x" becomes "host/x".
    */
   private String removeLeadingSlashes(String rest)
   {
      if (rest.startsWith("/"))
         return removeLeadingSlashes(rest.substring(1));
      else
         return rest;
   }

   private String getLabelForProtocol(String protocol)
   {
      return _labels.get(protocol.toLowerCase());
   }

   /**
    * Scans the parameter names of the request held by the base class and stops at the first one
    * starting with "delete.". The text between the first and second dot is the index, e.g.
    * "delete.3.x" gives 3. A non-numeric index leaves -1 and still ends the scan.
    */
   private int determineDeleteCommUnitIndex()
   {
      int index = -1;

      Enumeration<String> params = _httpServletRequest.getParameterNames();

      while (params.hasMoreElements())
      {
         String param = params.nextElement();

         if (!param.startsWith(REQ_PARAM_DELETE_PREFIX))
            continue;

         try
         {
            index = Integer.parseInt(param.split("\\.")[1]);
         }
         catch (NumberFormatException e)
         {

         }

         break;
      }

      return index;
   }
}
