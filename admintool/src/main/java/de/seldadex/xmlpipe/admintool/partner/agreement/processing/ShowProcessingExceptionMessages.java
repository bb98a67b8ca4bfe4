/*
 * Struts action that prepares the page showing which message types, as schema locations, a
 * processing exception of an agreement covers. It checks that both partner profiles exist, orders
 * sender and receiver from the page type, then loads the agreement and the communication between
 * them; a failure at any of these steps forwards to "all" early. Two request flags then select the
 * work. When updateMessages is absent or "false", it rebuilds the schema set list and the schema
 * locations still free to assign. When updateSchemaSets is absent or "false", it rebuilds the
 * sorted list of message types already assigned to the exception.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowProcessingExceptionMessages extends AbstractAgreementAction {
  
  /**
   * Parameter value that counts as not set; any other value that is present turns the matching
   * flag on.
   */
  private static final String FALSE = "false";
  
  /**
   * When set, the assigned message types are not rebuilt, so only the schema set and location
   * choices change.
   */
  private static final String REQ_PARAM_UPDATE_SCHEMA_SETS = 
    "updateSchemaSets";
  
  /**
   * When set, the schema set and location choices are skipped, so only the assigned message types
   * are rebuilt.
   */
  private static final String REQ_PARAM_UPDATE_MESSAGES = 
    "updateMessages";


  private IAgreements _agreements;
  
  private IProfiles _profiles;
  
  // --------------------------------------------------------- Public Methods

  /**
   * Shows the message types assigned to a processing exception of the
   * agreement between the local and the non-local partner.
   * 
   * @param mapping The mapping used to select this instance
   * @param form The processing exception messages form
   * @param request The HTTP request we are processing
   * @param response The HTTP response we are creating
   * @exception Exception if the application business logic throws an exception
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
    HttpServletRequest request, HttpServletResponse response) throws Exception {

    super.execute(mapping, form, request, response);

    ProcessingExceptionMessagesForm processingExMPForm = 
      (ProcessingExceptionMessagesForm) form;
    
    Locale locale = request.getLocale();

    String pageType = processingExMPForm.getPageType();

    String localPartnerId = processingExMPForm.getLocalID();

    String nonLocalPartnerId = processingExMPForm.getNonLocalID();
    
    try {
      processingExMPForm.setLocalID(localPartnerId);
      // The returned profile is discarded; the call only checks that a profile exists and turns a
      // missing one into a page error.
      _profiles.getProfileForLocalId(localPartnerId);
    } catch (ProfileNotFoundException e) {
      addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
        localPartnerId));
      return mapping.findForward("all");
    } catch (ProfileException e) {
      addError(LocalizedException.getUserMessage(e, _error_messages, locale));
      return mapping.findForward("all");
    }
    
    try {
      processingExMPForm.setNonLocalID(nonLocalPartnerId);
      // The non-local ID also goes through getProfileForLocalId; only whether a profile is found
      // matters here.
      _profiles.getProfileForLocalId(nonLocalPartnerId);
    } catch (ProfileNotFoundException e) {
      addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
        nonLocalPartnerId));
      return mapping.findForward("all");
    } catch (ProfileException e) {
      addError(LocalizedException.getUserMessage(e, _error_messages, locale));
      return mapping.findForward("all");
    }
    
    // Example: pageType "receive" with local L and non-local N gives sender N and receiver L. Both
    // "send" and "global" give sender L, and any other value leaves both null.
    String senderId = null;
    String receiverId = null;
    if ("send".equals(pageType)) {      
      senderId = localPartnerId;
      receiverId = nonLocalPartnerId;
    }
    if ("receive".equals(pageType)) {
      senderId = nonLocalPartnerId;
      receiverId = localPartnerId;
    }
    if ("global".equals(pageType)) {
      senderId = localPartnerId;
      receiverId = nonLocalPartnerId;
    }
    
    // Passed to both lookups below; this method does not read it afterwards.
    String[] localizedErrorMsgHolder = new String[1];
    
    IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId, 
      locale, localizedErrorMsgHolder);
    
    // A null agreement, like a null communication below, ends processing without this method
    // adding an error.
    if (agreement == null) {
      return mapping.findForward("all");
    }


    ICommunication comm = agreement.getCommunication(this, senderId, receiverId, 
      locale, localizedErrorMsgHolder);
    
    if (comm == null) {
      return mapping.findForward("all");
    }

    
    try {
      
      // Example: with no parameter or with "false" this block runs; with "true" it is skipped.
      if (request.getParameter(REQ_PARAM_UPDATE_MESSAGES) == null || 
        request.getParameter(REQ_PARAM_UPDATE_MESSAGES).equals(FALSE)) {
        List<String> allSchemaSets = new ArrayList<String>(
          agreement.getSchemaSets().keySet());
        
        Collections.sort(allSchemaSets, Util.getStringComparator());
        
        String currentSchemaSet = processingExMPForm.getCurrentSchemaSet();
        
        // With no chosen set, NONE goes first in the set list and is the only location, so no
        // location can be picked yet.
        if (currentSchemaSet==null || currentSchemaSet.
          equals(ProcessingExceptionMessagesForm.NONE)) {
          allSchemaSets.add(0, ProcessingExceptionMessagesForm.NONE);
          processingExMPForm.setCurrentSchemaSet(ProcessingExceptionMessagesForm.NONE);
          List<String> schemaLocs = new ArrayList<String>();
          schemaLocs.add(ProcessingExceptionMessagesForm.NONE);
          processingExMPForm.setSchemaLocations(schemaLocs);
        } else {
          // A set name missing from getSchemaSets yields null, and the loop in getSchemaLocations
          // then throws; the catch below reports this as a page error.
          List<String> schemaLocations = getSchemaLocations(
            agreement.getSchemaSets().get(currentSchemaSet));
                    
          List<String> schemaLocationsToDisplay = 
            getUnusedSchemaLocations(schemaLocations, comm);
          
          Collections.sort(schemaLocationsToDisplay, Util.getStringComparator());
                    
          
          // Inserted after sorting so it stays first, and then preselected.
          schemaLocationsToDisplay.add(0, ProcessingExceptionMessagesForm.ALL_SCHEMALOCATIONS);
          
          processingExMPForm.
          setSchemaLocations(schemaLocationsToDisplay);
          
          processingExMPForm.
          setSelectedSchemaLocation(ProcessingExceptionMessagesForm.ALL_SCHEMALOCATIONS);
          
        }
        
                
        // Stored after NONE may have been added at index 0, so the placeholder is part of the
        // offered list.
        processingExMPForm.setAllowedSchemaSets(allSchemaSets);
      }
      
      if (request.getParameter(REQ_PARAM_UPDATE_SCHEMA_SETS) == null || 
        request.getParameter(REQ_PARAM_UPDATE_SCHEMA_SETS).equals(FALSE)
        ) {
        Map<String, String> schemaLocationSchemaSet = 
          agreement.getSchemaLocationSchemaSet();
        
        List<String> exceptionSchemaLocations = 
          comm.getProcesingExceptionSchemaLocations(processingExMPForm.getExceptionId());
        
        List<ProcessingExceptionMessageType> messageTypes = 
          new ArrayList<ProcessingExceptionMessageType>();
      
        // Each assigned location becomes a message type; a location with no set in the agreement's
        // map is filed under "UNKNOWN".
        for (String schemaLocation : exceptionSchemaLocations) {
          String schemaSet = schemaLocationSchemaSet.get(schemaLocation);
          if (schemaSet == null) {
            schemaSet = "UNKNOWN";
          }
          messageTypes.add(new ProcessingExceptionMessageType(schemaSet, 
            schemaLocation));
        }
        
        // Orders by schema set, then by location, both ignoring case, through
        // ProcessingExceptionMessageType.compareTo.
        Collections.sort(messageTypes);
      
        processingExMPForm.setExceptionMessageTypes(messageTypes);
      }
  
    } catch (Exception e) {
      // A failure in either block becomes a page error; form values set before the failure stay,
      // and the page is still forwarded.
      addError(e);
    }

    return mapping.findForward("all");
  }
  
  /**
   * Keeps, in input order, the locations whose processing exception ID is null or "default".
   * Example: [a, b, c] with IDs [null, "X", "default"] gives [a, c].
   */
  private List<String> getUnusedSchemaLocations(
    List<String> schemaLocations, ICommunication comm) {
    List<String> result = new ArrayList<String>();
    
    for (String message : schemaLocations) {
      String id = comm.getProcessingExceptionId(message);
      
      if (id == null || id.equals("default")) {
        result.add(message);
      }
    }
    
    return result;
  }

  /**
   * Maps each document type to its schema location, keeping order and duplicates; a null list
   * throws NullPointerException.
   */
  private List<String> getSchemaLocations(
    List<DocumentType> docs) {
    List<String> schemaLocations = new ArrayList<String>();
    
    for (DocumentType docType : docs) {
      schemaLocations.add(docType.getSchemalocation());
    }
    
    return schemaLocations;
  }

  
  public void setAgreements(IAgreements agreements) {
    _agreements = agreements;
  }
  
  public void setProfiles(IProfiles profiles) {
    this._profiles = profiles;
  }

  
}
