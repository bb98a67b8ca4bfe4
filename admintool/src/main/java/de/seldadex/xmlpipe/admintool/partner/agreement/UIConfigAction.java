/*
 * Works out which configuration options to show for a partner agreement and builds the certificate
 * choices for a partner. deleteMissedParentOptions uses getOptionPaths to collect every option
 * path and missedParentOption to test each option's parent path against that list. For processing
 * options with an exception id other than "default", both sides get the exception path as a prefix
 * so they stay comparable. The injected _certificate and _uiConfig back getCN and updateUIOptions,
 * so their setters must run before those methods are used.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.struts.util.PropertyMessageResources;

public abstract class UIConfigAction extends XmlPipeAction {
  
  /**
   * Target of updateUIOptions; set through setUIConfig.
   */
  protected IUIConfig _uiConfig;
  
  /**
   * Used by getCN to read a certificate's CN; set through setCertificate.
   */
  protected Certificate _certificate;
  
 /**
 * Removes all options whose parent path is not present in the given UIOptions.
 * Active options are kept, but marked as unsupported with a tooltip.
 * 
 * @param optionSort defines the option sort
 * @param uiOptions leading UIOptions
 * @return UIOptions without (semantical) errors
 */
public UIOption[] deleteMissedParentOptions(String optionSort, String exceptionId, UIOption[] uiOptions,
        PropertyMessageResources messagesForJsp, Locale locale) {
      // Works on a copy so options can be dropped while the original array is still walked by
      // index.
      List<UIOption> uiOptionsList = new ArrayList<UIOption>(Arrays.asList(uiOptions));
  
  UIOption tempUiOption;
  // Holds the paths of all given options. It shrinks as inactive options are dropped, so their
  // children are found missing too, but only children checked later in array order.
  List<String> uiOptionPathes = getOptionPaths(optionSort, exceptionId, uiOptions);
  
  for (int i = 0; i < uiOptions.length; i++){
   tempUiOption = uiOptions[i];
   
        if (missedParentOption(optionSort, exceptionId, tempUiOption, uiOptionPathes)){
            // Active options stay in the result, flagged unsupported, instead of being removed.
            if (tempUiOption.getActiveOption()){
                tempUiOption.setSupported(false);
                
                String tooltip = "the parent option is required"; // fallback without message resources
                if (messagesForJsp != null) {// use translated tootltip, if possible
                    tooltip = messagesForJsp.getMessage(locale, "parent.option.required");
                }
                
                tempUiOption.setToolTip(tooltip);
            } else {
                // For a single option the returned list ends with that option's own path, after
                // any exception prefix, so the last element is the path to forget.
                List<String> ownPathes = getOptionPaths(optionSort, exceptionId, new UIOption[] { tempUiOption });
                uiOptionPathes.remove(ownPathes.get(ownPathes.size() - 1));
                uiOptionsList.remove(tempUiOption);
            }
        }
    }
  
  return uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);}
 
  public boolean missedParentOption(String optionSort, String exceptionId, UIOption uiOption, List<String> uiOptionPathes) {
        // this is a valid option if there is no parent option, or the parent path is among the option paths
        String parentPath = uiOption.getParentPath();
        // The prefix mirrors getOptionPaths, so a parent "x" under exception id "e" is looked up
        // as the exception path of "e" followed by "x".
        if (parentPath != null && "processing".equals(optionSort) && exceptionId != null && !exceptionId.equals("default")) {
            parentPath = Communication.determineProcessingExceptionPath(exceptionId) + parentPath;
        }
        
  // A null or blank parent means a top-level option, which is never missing. With the exception
  // prefix, an empty parent becomes the bare exception path, which getOptionPaths adds for the
  // same sort and id, so it also counts as present.
  return (parentPath != null && !parentPath.trim().equals("")) ?
          !uiOptionPathes.contains(parentPath) : false;
 }
 
 /**
  * Returns each option's path in array order; duplicates are kept.
  */
 public List<String> getOptionPaths(Option[] options) {

  List<String> optionPathes = new ArrayList<String>();
  
  Option option;
  for (int i = 0; i < options.length; i++) {
   option = options[i];

   optionPathes.add(option.getPath());
  }

  return optionPathes;
 }
 
  /**
   * In the result, the exception path comes first, but only for processing with a non-default
   * exception id. Then comes each option path in array order, prefixed in that same case.
   */
  public List<String> getOptionPaths(String optionSort, String exceptionId, UIOption[] uiOptions) {
  
  List<String> optionPathes = new ArrayList<String>();
  
  // option is a processing option
  if ("processing".equals(optionSort) && exceptionId != null && !exceptionId.equals("default")) {
      optionPathes.add(Communication.determineProcessingExceptionPath(exceptionId));
  }
  
  UIOption option;
  for (int i = 0; i < uiOptions.length; i++){
   option = uiOptions[i];
   String optionPath = option.getOptionPath();
   
   if ("processing".equals(optionSort) && exceptionId != null && !exceptionId.equals("default")) {
       optionPath = Communication.determineProcessingExceptionPath(exceptionId) + optionPath;
   }
   optionPathes.add(optionPath);
  }
  
  return optionPathes;
 }

 /**
  * Creates a list of LabelValueBeans for the partner's certificate references.
  * Uses the certificate's CN, serial number and key algorithm info as label and the
  * partner certificate reference as value.
  */
 protected List<LabelValueBean> getPartnerCertificateBeans(ICppPartner partner, String defaultCertRefId,
         CertificateUtility certificateUtility) throws CertificateIdNotFoundException {
     List<LabelValueBean> resultList = new ArrayList<LabelValueBean>();
     
     String[] certRefIds = partner.getCertificateIds();
     
     // With certificate ids, the list starts with a "default" entry built from defaultCertRefId,
     // then one entry per id; for example, two ids give three beans. Without ids, a single
     // placeholder "default" entry is returned.
     if (certRefIds != null && certRefIds.length > 0) { 
      X509Certificate defaultCertificate = partner.getX509Certificate(defaultCertRefId);
      
   // The label has the form "default [cn (serial, key info) | partner name]"; the value is the
   // literal "default", not the referenced id.
   resultList.add(new LabelValueBean(String.format("default [%s (%s, %s) | %s]", 
           getCN(defaultCertificate),
           defaultCertificate.getSerialNumber().toString(),
           certificateUtility.getKeyAlgorithmInfo(defaultCertificate),
           partner.getDisplayName()),
       "default"));
   
      for (String certRefId : certRefIds) {                  
        X509Certificate certificate = partner.getX509Certificate(certRefId);
        
        resultList.add(new LabelValueBean(String.format("%s (%s, %s) | %s", 
           getCN(certificate),
           certificate.getSerialNumber().toString(),
           certificateUtility.getKeyAlgorithmInfo(certificate),
           partner.getDisplayName()),
       certRefId));
     }
     } else {
      resultList.add(new LabelValueBean(String.format("default [--- undefined --- | %s]",
          partner.getDisplayName()),
      "default"));
     }

     return resultList;
 }
 
 /**
  * Any failure reading the CN yields an empty string, so the label is still built.
  */
 private String getCN(X509Certificate certificate) {
  try {
   return _certificate.retrieveCN(certificate);
  } catch (Exception e) {
   return "";
  }
 }
 
 /**
  * Delegates to _uiConfig, which must have been set through setUIConfig.
  */
 protected void updateUIOptions(String optionSort, String id, UIOption[] uiOptions){
  _uiConfig.updateUIOptions(optionSort, id, uiOptions);
 }
 /**
  * Puts the given UIOptions into the map with the optionPath as key and the UIOption object as value.
  */
 public Map<String, UIOption> createOptionMap(UIOption[] pos, Map<String, UIOption> map){
  
  UIOption tempOption = null;
  // Keys are option paths; a later option with the same path replaces the earlier one. The
  // caller's map is filled and returned, not copied.
  for (int i = 0; i < pos.length; i++) {
   tempOption = pos[i];
   map.put(tempOption.getOptionPath(), tempOption);
  }
  return map;
 }
 
 public void setUIConfig(IUIConfig uiConfig) {
  _uiConfig = uiConfig;
 }
 
 public void setCertificate(Certificate certificate) {
     _certificate = certificate;
 }
}
