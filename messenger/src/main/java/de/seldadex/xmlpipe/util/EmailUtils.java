package de.seldadex.xmlpipe.util;

import jakarta.mail.Address;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeUtility;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities which deal with encoding ,decoding and transportation of email.
 */
public class EmailUtils
{
  private static final String MAILTO = "mailto:"; //$NON-NLS-1$
  private static final String SMIME = "smime:"; //$NON-NLS-1$
  
  /**
   * Takes a string with only an email address, tries to extract an email
   * out of it. If it cant find an email it will return false, true otherwise.
   * @param email {@link String} with the email.
   * @return boolean true if it is an email, false otherwise.
   */
  public final static boolean isEmail(final String email) {
    if (StringUtils.isBlank(email)) {
      return false;
    }
    
    boolean result = true;
    
    try {
      String tempMail = MimeUtility.encodeText(email);
      result = isEmail(new InternetAddress(tempMail));
    } catch(UnsupportedEncodingException|AddressException e) {
      result = false;
    } 
    
    return result;    
  }
  
  /**
   * Validates an email. 
   * @param email {@link InternetAddress} with the email.
   * @return boolean true if it is an email, false otherwise.
   * @see InternetAddress#validate()
   */
  public final static boolean isEmail(final InternetAddress email) {
    if (email == null) {
      return false;
    }
    
    boolean result = true;
    
    try {
      email.validate();
    } catch(AddressException ex) {
      // Invalid E-mail address
      result = false;
    }
    
    return result;    
  }
  
  /**
   * Takes an URI with the email address and checks if the scheme is
   * smime: or mailto:. The scheme is removed, the email address is extracted
   * and an URI with the mailto: scheme is returned.
   * @param destination {@link String} with the uri.
   * @return {@link URI} with the uri or <code>null</code> if the uri is blank.
   * @throws URISyntaxException if the scheme is neither smime: nor mailto:
   * or the resulting uri is invalid
   */
  public final static URI parseEmailAndGetURI(String destination) throws URISyntaxException {
    
    if (StringUtils.isBlank(destination)) {
      return null;
    }
    
    URI result = null;
    
    String newURI = null;
    if(destination.startsWith(MAILTO)) {
      newURI = StringUtils.removeStart(destination,MAILTO);
      result = new URI(MAILTO + getEmail(newURI)); 
    } else if(destination.startsWith(SMIME)) {
      newURI = StringUtils.removeStart(destination,SMIME);
      result = new URI(MAILTO + getEmail(newURI));
    } else {
      // If scheme is invalid (smime, mailto)
      throw new URISyntaxException(destination, "Could not create uri object.");
    }
    
    return result;
  }
  
  /**
   * Grab the email address from a string. The string may be a comma-separated
   * list of addresses; the first valid address is taken. If no valid address
   * is found, the string itself is returned.
   * @param mail {@link String} with the email adress.
   * @return {@link String} with the mail.
   */
  public final static String getEmail(String mail) {
    if (StringUtils.isBlank(mail)) {
      return mail;
    }
    
    try {
      String tempMail = MimeUtility.encodeText(mail);
      InternetAddress[] address = InternetAddress.parse(tempMail);
      
      for(InternetAddress inet : address) {
        if(EmailUtils.isEmail(inet)) {
          return inet.getAddress();
        }
      }
      
      return mail;
    } catch(AddressException|UnsupportedEncodingException ex) {
      return mail;
    }
  }
  
  /**
   * Grab the internet address from a string. The string may be a comma-separated
   * list of addresses; the first valid address is taken.
   * @param mail {@link String} with the email adress.
   * @return {@link InternetAddress} with the email adress or <code>null</code> if
   * the mail address is blank or no valid address is found.
   */
  public final static InternetAddress getInternetAdress(String mail) {
    if (StringUtils.isBlank(mail)) {
      return null;
    }
    
    try {
      String tempMail = MimeUtility.encodeText(mail);
      InternetAddress[] address = InternetAddress.parse(tempMail);
      
      for(InternetAddress inet : address) {
        if(EmailUtils.isEmail(inet)) {
          return inet;
        }
      }
      
      return null;
    } catch(AddressException|UnsupportedEncodingException ex) {
      return null;
    }
  }
  
  /**
   * Returns the last valid {@link Address} of the Array as URI string with the mailto: scheme.
   * @param adresses {@link Address} array with the adresses ,every adress represents an email.
   * Could be <code>null</code> or emtpy.
   * @return {@link String} with the uri to the adress.
   * @throws IllegalArgumentException if no valid email can be extracted
   * of the adresses.
   */
  public final static String getMailTO(Address[] adresses) {
    if(adresses == null || adresses.length == 0) {
      throw new IllegalArgumentException("Could not extract any valid email adresses.");
    }
    
    String result = null;
    
    for(Address inet : adresses) {
      InternetAddress address = (InternetAddress) inet;
      if(isEmail(address)) {
        result = MAILTO + address.getAddress();
      }
    }
    
    if(result == null) {
      throw new IllegalArgumentException("Could not extract any valid email adresses.");
    }
    
    return result;
  }
}
