/*
 * Carries one entry of the list of other partners that use the same transport URL: the URL, a
 * "name [internal id]" link text and the display name.
 */
package de.seldadex.xmlpipe.admintool.partner.communication;

import de.seldadex.xmlpipe.admintool.filter.XSSRequestFilter;

public class DuplicateUrlItem
{
   private String _url;
   private String _profileLink;
   private String _displayName;

   /**
    * The constructor passes every value through XSSRequestFilter.stripXSS, but the setters store
    * values unchanged, so only constructor input is filtered.
    */
   public DuplicateUrlItem(String url, String profileLink, String displayName)
   {
      _url = XSSRequestFilter.stripXSS(url);
      _profileLink = XSSRequestFilter.stripXSS(profileLink);
      _displayName = XSSRequestFilter.stripXSS(displayName);
   }

   public String getDisplayName()
   {
      return _displayName;
   }

   public String getProfileLink()
   {
      return _profileLink;
   }

   public String getUrl()
   {
      return _url;
   }

   public void setDisplayName(String displayName)
   {
      _displayName = displayName;
   }

   public void setProfileLink(String profileLink)
   {
      _profileLink = profileLink;
   }

   public void setUrl(String url)
   {
      _url = url;
   }
}
