package de.seldadex.common.tokenize;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ExtendedStringTokenizer extends StringTokenizer implements IExtendedTokenizer {

  /**
   * Constructor
   * @param sText
   */
  public ExtendedStringTokenizer(String sText){
    super(sText);
  }
  
  /**
   * Constructor
   * @param sText
   * @param sDelimiter
   */
  public ExtendedStringTokenizer(String sText, String sDelimiter){
    super(sText,sDelimiter);
  }  
  
  /**
   * Ziel-Tokenposition definieren und darauf stellen
   * @param iPosition
   * @return Tokenwert
   */
  public Object getToken(int iPosition) throws NoSuchElementException {
    String sRslt=null;
    if (super.countTokens()<iPosition+1) {
      throw new NoSuchElementException("No token ("+iPosition+" positions ahead).");
    }
    for (int iCount=0; iCount<=iPosition; iCount++) {
      sRslt=super.nextToken();
    }
    return sRslt;
  }
  
  /**
   * Ziel-Tokenposition definieren und darauf stellen.
   * @param iPosition
   * @return Tokenwert
   */
  public String getStrToken(int iPosition) throws NoSuchElementException {
    return (String)getToken(iPosition);
  }  
  
  /**
   * Liefert Restwerte bezogen auf die aktuelle Position als Array.
   * @return Restwerte als Array.
   */
  public Object[] getRemainingTokens() {
    int iNmbr=super.countTokens();
    Object[] arrayObjects=new Object[iNmbr];
    for (int iCount=0; iCount<iNmbr; iCount++) {
      arrayObjects[iCount]=super.nextToken();
    }
    return arrayObjects;
  }
  /**
   * Liefert Restwerte bezogen auf die aktuelle Position als Array.
   * @return Restwerte als Array vom Type String.
   */
  public String[] getStrRemainingTokens() {
    int iNmbr=super.countTokens();
    String[] arrayStrings=new String[iNmbr];
    for (int iCount=0; iCount<iNmbr; iCount++) {
      arrayStrings[iCount]=super.nextToken();
    }
    return arrayStrings;
  }
  
  /**
   * Noch nicht implementiert.
   * @return Hinweistext
   */
  public String removeDuplicates() {
    return "not implemented yet";
  }
    
}
