/*
 * Holds one partner transport endpoint as a URL split into a scheme prefix and the rest (the
 * postfix), plus an id, a protocol label and preferred/fallback flags. getUrl joins the prefix
 * with getRealPostfix, which blanks a postfix that is still one of the placeholder templates or
 * only whitespace, so an unedited template never becomes part of a stored URL. compareTo puts
 * units that have an id first, ordered by id, and units without an id after them, ordered by
 * protocol label.
 */
package de.seldadex.xmlpipe.admintool.partner.communication;

import java.io.Serializable;

public class CommunicationUnit implements Serializable, Comparable<CommunicationUnit>
{
   /**
    * Placeholder postfixes offered for new endpoints. The HTTP and HTTPS templates share one
    * value, as do SMTP and S/MIME, and as do FTP and FTPS. The FTP templates are matched as
    * prefixes because ShowPartnerCommunication appends a partner path and file name to them.
    */
   protected static final String DUMMY_URI_HTTP = "<SERVERNAME>/pontonxp/SoapListener";
   protected static final String DUMMY_URI_HTTPS = "<SERVERNAME>/pontonxp/SoapListener";
   protected static final String DUMMY_URI_SMTP = "<mailbox>@<servername>";
   protected static final String DUMMY_URI_SMIME = "<mailbox>@<servername>";
   protected static final String DUMMY_URI_FTP = "<SERVERNAME>/inbound/plain";
   protected static final String DUMMY_URI_FTPS = "<SERVERNAME>/inbound/plain";

   private static final long serialVersionUID = -2114151418337696667L;

   private String _id = "";
   private String _protocol = "";
   private String _prefix = "";
   private String _postfix = "";
   private boolean _preferred;
   private boolean _fallback;

   public String getId()
   {
      return _id;
   }

   public void setId(String id)
   {
      _id = id;
   }

   public String getProtocol()
   {
      return _protocol;
   }

   public void setProtocol(String protocol)
   {
      _protocol = protocol;
   }

   public String getUrl()
   {
      return getPrefix() + getRealPostfix();
   }

   public String getUrlToLower()
   {
      return getUrl().toLowerCase();
   }

   public String getRealPostfix()
   {
      String postfix = getPostfix();
      // HTTP and mail templates must match exactly, but FTP ones match by startsWith, so
      // "<SERVERNAME>/inbound/plain/X/file" also counts as unedited and becomes "".
      if (DUMMY_URI_HTTP.equals(postfix) ||
            DUMMY_URI_HTTPS.equals(postfix) ||
            DUMMY_URI_SMTP.equals(postfix) ||
            DUMMY_URI_SMIME.equals(postfix) ||
            postfix.startsWith(DUMMY_URI_FTP) ||
            postfix.startsWith(DUMMY_URI_FTPS) ||
            postfix.trim().equals(""))
         postfix = "";
      return postfix;
   }

   public String getPrefix()
   {
      return _prefix;
   }

   public void setPrefix(String prefix)
   {
      _prefix = prefix;
   }

   public String getPostfix()
   {
      return _postfix;
   }

   public void setPostfix(String postfix)
   {
      _postfix = postfix;
   }

   public boolean isPreferred()
   {
      return _preferred;
   }

   public void setPreferred(boolean preferred)
   {
      _preferred = preferred;
   }

   public boolean isFallback()
   {
      return _fallback;
   }

   public void setFallback(boolean fallback)
   {
      _fallback = fallback;
   }

   @Override
   public int compareTo(CommunicationUnit o)
   {
      // Example: ids "HTTP" and "" give -1, so "HTTP" sorts first; two empty ids fall back to
      // comparing protocol labels.
      if ("".equals(getId()) && !("".equals(o.getId())))
         return 1;
      if (!("".equals(getId())) && "".equals(o.getId()))
         return -1;
      if ("".equals(getId()) && "".equals(o.getId()))
         return getProtocol().compareTo(o.getProtocol());

      return getId().compareTo(o.getId());
   }
}
