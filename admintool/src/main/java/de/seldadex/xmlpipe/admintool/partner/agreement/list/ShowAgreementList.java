/*
 * Struts action that lists partner agreements sorted by partner names. Rows are built from
 * getAllAgreements on a rebuild request or when the session holds none; otherwise the array cached
 * in the session is reused. The posted sort key and the previous key decide the order. The array
 * is sorted in place with AgreementListItemComparator, handed to AgreementListForm and stored back
 * in the session. The form's direction is then flipped for the next click.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.list;

import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowAgreementList extends AbstractAgreementAction {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ShowAgreementList");
    
    /**
     * Values accepted in the sortFirst form field; AGREEMENTLIST_ATTR is the session key of the
     * cached rows.
     */
    private final String LOCAL_PARTNERS = "localPartners";
    private final String NONLOCAL_PARTNERS = "nonLocalPartners";
    private final String AGREEMENTLIST_ATTR = "agreementListItems";
    
    private IAgreements _agreements;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        HttpSession session = httpServletRequest.getSession();
        AgreementListForm alForm = (AgreementListForm) actionForm;

        // hole die Form Felder
        String sortFirst = alForm.getSortFirst();
        String lastSortFirst = alForm.getLastSortFirst();
        boolean rebuild = alForm.getRebuild();
        boolean down = alForm.getDown();
        // Null on a session's first visit; the rows are then built even when rebuild is false.
        AgreementListItem[] agreementListItems = (AgreementListItem[]) session.getAttribute(AGREEMENTLIST_ATTR);

        if (rebuild || agreementListItems == null) {

            IAgreement[] agreements = _agreements.getAllAgreements();
            agreementListItems = createAgreementListItems(agreements);
        }

        // Switching keys, or having no previous key, forces ascending order; repeating the same
        // key keeps the posted direction. E.g. on the first call both keys are null, so down
        // becomes true, the list is ascending and the form gets down=false. If the next request
        // sends sortFirst=localPartners with that down=false, the list comes out descending. A
        // sortFirst that matches neither value sorts by local partner first with the posted
        // direction and leaves lastSortFirst unchanged.
        boolean firstLocalPartner = true;
        if (sortFirst == null || LOCAL_PARTNERS.equals(sortFirst)) {
            if (lastSortFirst == null || NONLOCAL_PARTNERS.equals(lastSortFirst)) {
                down = true;
            }
            alForm.setLastSortFirst(LOCAL_PARTNERS);
        } else if (NONLOCAL_PARTNERS.equals(sortFirst)) {
            firstLocalPartner = false;
            if (lastSortFirst == null || LOCAL_PARTNERS.equals(lastSortFirst)) {
                down = true;
            }
            alForm.setLastSortFirst(NONLOCAL_PARTNERS);
        }
        
        // sort
        Arrays.sort(agreementListItems, new AgreementListItemComparator(firstLocalPartner, down));        
        // The sort works in place, so a reused session array is reordered directly, and the form
        // and the session end up sharing the same array object.
        alForm.setAgreementListItems(agreementListItems);
        
        // setzte Attribute
        session.setAttribute(AGREEMENTLIST_ATTR, agreementListItems);

        // up <--> down
        alForm.setDown(!down);

        return actionMapping.findForward("all");
    }

    /**
     * Builds one row per agreement that has ids for both partners and skips the others. A display
     * name that cannot be read falls back to the partner id. Incoming settings come from the
     * remote-to-local communication and outgoing ones from local-to-remote. An agreement whose
     * lookups raise ProfileException or CommunicationNotFoundException is logged with its file and
     * left out; other exceptions propagate to execute.
     */
    private AgreementListItem[] createAgreementListItems(IAgreement[] agreements) throws ProfileNotFoundException, ProfileException {

        List<AgreementListItem> agreementListItems = new ArrayList<AgreementListItem>();

        for (int i=0;i<agreements.length;i++) {
            
            IAgreement agreement = agreements[i];
            
            try {                       
                
                ICppPartner localPartner = agreement.getFirstLocalPartner();
                ICppPartner remotePartner = agreement.getRemoteOrSecondLocalPartner();
                String localPartnerId = localPartner.getLocalId();
                String remotePartnerId = remotePartner.getLocalId();

                // Agreements lacking an id on either side are dropped without a log entry.
                if (localPartnerId == null || remotePartnerId == null) {
                    continue;
                }

                AgreementListItem ai = new AgreementListItem();
                ai.setRemotePartnerIsLocal(remotePartner.isLocal());
                ai.setLocalPartnerID(localPartnerId);  
                
                try {
                    // Any exception here is swallowed, so an unreadable display name does not
                    // remove the row; the id shows in its place.
                    ai.setLocalPartnerName(localPartner.getDisplayName());
                } catch (Exception e) {
                    ai.setLocalPartnerName(localPartnerId);
                }
                
                ai.setRemotePartnerID(remotePartnerId);  
                try {
                    ai.setRemotePartnerName(remotePartner.getDisplayName());     
                } catch (Exception e) {
                    ai.setRemotePartnerName(remotePartnerId);
                }
                      
                // Incoming Communication
                ICommunication comm = agreement.getCommunication(remotePartnerId, localPartnerId);
                ai.setProtocol_IN(agreement.getDefaultAdapterId());
                ai.setPackagingId_IN(comm.getPackagingId());
                ai.setPipelineId_IN(comm.getPipelineId());
                
                // Outgoing Communication
                comm = agreement.getCommunication(localPartnerId, remotePartnerId);
                ai.setProtocol_OUT(comm.getTransportId());
                ai.setPackagingId_OUT(comm.getPackagingId());
                ai.setPipelineId_OUT(comm.getPipelineId());                

                ai.setValid(agreement.isValid());    
                
                agreementListItems.add(ai);
                
            } catch (ProfileException e) {
                LOG.warn("Agreement {} not shown. cause: {}", agreement.getFile(), e.getMessage());
            } catch (CommunicationNotFoundException e) {
                LOG.warn("Agreement {} not shown. cause: {}", agreement.getFile(), e.getMessage());   
            }                 
        }

        return agreementListItems.toArray(new AgreementListItem[agreementListItems.size()]);
    }

    /**
     * @param agreements the agreements to set
     */
    public void setAgreements(IAgreements agreements) {
        this._agreements = agreements;
    }
}
