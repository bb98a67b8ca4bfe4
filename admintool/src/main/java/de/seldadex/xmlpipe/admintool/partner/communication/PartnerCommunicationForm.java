/*
 * Struts form behind the partner communication page, holding the partner's local id, the list of
 * CommunicationUnit rows, placeholder URL templates for display, and the other partners found with
 * the same URL. ShowPartnerCommunication fills it from a stored profile. The page posts it back,
 * validate checks and trims each row's postfix, and UpdatePartnerCommunication then reads the rows
 * to rebuild the partner's transports. getCommUnit grows the list on demand, so request binding
 * can address any row index.
 */
package de.seldadex.xmlpipe.admintool.partner.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class PartnerCommunicationForm extends XmlPipeForm
{
   private static final long serialVersionUID = 444673805514543557L;

   /**
    * Null means no id has been bound yet; ShowPartnerCommunication then takes the id from the
    * "localID" request parameter and stores it here.
    */
   private String _localID = null;
   private boolean _remote = false;
   private boolean _preferred = false;
   private boolean _fallback = false;
   private String _preferredId = "";
   private String _fallbackId = "";

   /**
    * Template strings for display only, set by ShowPartnerCommunication.initPage; validation never
    * reads these fields.
    */
   private String _dummyHttp;
   private String _dummyHttps;
   private String _dummySmtp;
   private String _dummySmime;
   private String _dummyFtp;
   private String _dummyFtps;

   private List<CommunicationUnit> _commUnits = new ArrayList<CommunicationUnit>();

   /**
    * Filled by addDuplicateUrl while the page is built; the list is never cleared here, so entries
    * accumulate for as long as this form object lives.
    */
   private ArrayList<DuplicateUrlItem> _duplicateUrls = new ArrayList<DuplicateUrlItem>();

   public List<CommunicationUnit> getCommUnits()
   {
      return _commUnits;
   }

   public void setCommUnits(List<CommunicationUnit> commUnits)
   {
      this._commUnits = commUnits;
   }

   public String getLocalID()
   {
      return _localID;
   }

   public void setLocalID(String localID)
   {
      _localID = localID;
   }

   public boolean isPreferred()
   {
      return _preferred;
   }
   public void setPreferred(boolean preferred)
   {
      _preferred = preferred;
   }
   public String getPreferredId()
   {
      return _preferredId;
   }
   public void setPreferredId(String preferredId)
   {
      _preferredId = preferredId;
   }

   public boolean isRemote()
   {
      return _remote;
   }
   public void setRemote(boolean remote)
   {
      _remote = remote;
   }

   /**
    * Pads the list with empty units up to the requested index before returning it. Example: on an
    * empty list, index 2 adds three units and returns the third. A null list is replaced first.
    */
   public CommunicationUnit getCommUnit(int index)
   {
      if (_commUnits == null)
      {
         _commUnits = new ArrayList<CommunicationUnit>();
      }

      if (_commUnits.size() < index + 1)
      {
         for (int i = _commUnits.size(); i < index + 1; i++)
         {
            _commUnits.add(new CommunicationUnit());
         }
      }

      return _commUnits.get(index);
   }

   @Override
   public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
   {
      // The base validation runs first; the row checks below only run while isRequestOk still
      // reports true.
      super.validate(mapping, request);

      if (isRequestOk())
      {
         if (_commUnits == null || _commUnits.size() == 0)
         {
            addError(getMessage(_messages_for_jsp_pmr, "one.uri.must.be.supplied"));
         }
         else
         {
            for (int i = 0; i < _commUnits.size(); i++)
            {
               CommunicationUnit commUnit = _commUnits.get(i);

               // getRealPostfix is used, so an untouched placeholder counts as empty and gives an
               // error. Otherwise the trimmed postfix is written back, so later processing sees
               // data without surrounding blanks.
               String realPostfix = commUnit.getRealPostfix();
               if (realPostfix == null || realPostfix.trim().length() == 0)
                  addError(getMessage(_messages_for_jsp_pmr, "uri.must.not.be.null.or.empty"));
               else
                  commUnit.setPostfix(realPostfix.trim());
            }
         }
      }

      return getErrors();
   }

   /**
    * Link text is the display name followed by the internal id in brackets, e.g. name "Foo" with
    * id 7 gives "Foo [7]".
    */
   public void addDuplicateUrl(String url, ICppPartner otherPartner)
   {
      String partnerLink = otherPartner.getDisplayName() + " [" + otherPartner.getInternalId() + "]";
      _duplicateUrls.add(new DuplicateUrlItem(url, partnerLink, otherPartner.getDisplayName()));
   }

   public ArrayList<DuplicateUrlItem> getDuplicateUrls()
   {
      return _duplicateUrls;
   }

   public void setDuplicateUrls(ArrayList<DuplicateUrlItem> duplicateUrls)
   {
      _duplicateUrls = duplicateUrls;
   }

   public String getDummyFtp()
   {
      return _dummyFtp;
   }

   public void setDummyFtp(String dummyFtp)
   {
      _dummyFtp = dummyFtp;
   }

   public String getDummyFtps()
   {
      return _dummyFtps;
   }

   public void setDummyFtps(String dummyFtps)
   {
      _dummyFtps = dummyFtps;
   }

   public String getDummyHttp()
   {
      return _dummyHttp;
   }

   public void setDummyHttp(String dummyHttp)
   {
      _dummyHttp = dummyHttp;
   }

   public String getDummyHttps()
   {
      return _dummyHttps;
   }

   public void setDummyHttps(String dummyHttps)
   {
      _dummyHttps = dummyHttps;
   }

   public String getDummySmime()
   {
      return _dummySmime;
   }

   public void setDummySmime(String dummySmime)
   {
      _dummySmime = dummySmime;
   }

   public String getDummySmtp()
   {
      return _dummySmtp;
   }

   public void setDummySmtp(String dummySmtp)
   {
      _dummySmtp = dummySmtp;
   }

   public boolean isFallback()
   {
      return _fallback;
   }

   public void setFallback(boolean fallback)
   {
      _fallback = fallback;
   }

   public String getFallbackId()
   {
      return _fallbackId;
   }

   public void setFallbackId(String fallbackId)
   {
      _fallbackId = fallbackId;
   }

}
