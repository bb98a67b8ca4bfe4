/*
 * Edits the content rules of one agreement's communication from a rule form and saves the
 * agreement after each change. It picks sender and receiver from the page type, loads the
 * agreement and its communication, and then scans the request parameter names for at most one
 * per-rule operation: delete a rule, or add or delete a subject element. A valid save request
 * writes all form rules back, adding default subject elements to a rule just switched to e-mail
 * notification. Otherwise, an "add.x" parameter appends a rule, or else the parsed operation is
 * applied. Finally, the form's valid flag mirrors the agreement's.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.RuleData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates the content rules of the communication of the selected Agreement.
 */
public class UpdateContentRules extends AbstractAgreementAction {

    /**
     * Prefix of a rule-delete parameter, for example "delete.2"; the dot keeps it from matching
     * "deleteSubjectElement" parameters.
     */
    private static final String REQ_PARAM_DELETE_RULE = "delete.";
    private static final String REQ_PARAM_ADDNEWSUBJECTELEMENT = "addNewSubjectElement";
    private static final String REQ_PARAM_DELETESUBJECTELEMENT = "deleteSubjectElement";
    
    private static final String OP_ADDSUBJECTELEMENT = "addSE";
    private static final String OP_DELSUBJECTELEMENT = "delSE";
    private static final String OP_DELETE_RULE = "delRule";
    
    /**
     * The default subject elements; each rule that receives the defaults gets its own copy of this list.
     */
    private static final ArrayList<SubjectElement> DEFAULT_SUBJECT_ELEMENTS = new ArrayList<SubjectElement>();           
    
    private IAgreements _agreements;
    
    static {
        // In the defaults, the text element comes before the message id element.
        SubjectElement text = new SubjectElement(3, "Notification for message");
        SubjectElement messageId = new SubjectElement(1, "MessageId");
        
        DEFAULT_SUBJECT_ELEMENTS.add(text);
        DEFAULT_SUBJECT_ELEMENTS.add(messageId);
    }
    
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
                    HttpServletResponse response) throws Exception {

        super.execute(mapping, actionForm, request, response);

        // -- get Agreement and Communication --
        ContentRuleForm form = (ContentRuleForm) actionForm;

        String senderId = null;
        String receiverId = null;

        // Any other page type leaves both ids null.
        if ("send".equals(form.getPageType())) {
            senderId = form.getLocalID();
            receiverId = form.getNonLocalID();
        } else if ("receive".equals(form.getPageType())) {
            senderId = form.getNonLocalID();
            receiverId = form.getLocalID();
        }

        IAgreement agreement = null;
        ICommunication communication = null;
        try {
            agreement = _agreements.getAgreement(senderId, receiverId);
            
            // A missing agreement or communication, or a lookup error, marks the form invalid and
            // returns without changes.
            if (agreement == null) {
                form.setValid(false);
                return mapping.findForward("all");
            }

            communication = agreement.getCommunication(senderId, receiverId);
            
            if (communication == null) {
                form.setValid(false);
                return mapping.findForward("all");
            }
        } catch (AgreementException ae) {
            form.setValid(false);
            return mapping.findForward("all");
        }
        
        //request must be an additional operation
        String op = null;
        int index = -1;
        int seIndex = -1;
        
        @SuppressWarnings("unchecked")
        Enumeration<String> params = request.getParameterNames();
        
        // Parameter order decides which operation wins, because the loop stops at the first
        // recognised name.
        while (params.hasMoreElements()){
            String param = (String)params.nextElement();
            
            if (param.startsWith(REQ_PARAM_ADDNEWSUBJECTELEMENT)){
                op = OP_ADDSUBJECTELEMENT;
                // The rule index is the second dot-separated part; for example,
                // "addNewSubjectElement.1.x" gives rule 1.
                index = Integer.parseInt(param.split("\\.")[1]);
                break;
            } else if (param.startsWith(REQ_PARAM_DELETESUBJECTELEMENT)) {    
                op = OP_DELSUBJECTELEMENT;
                
                try {
                    String[] splitted = param.split("\\.");
                    index = Integer.parseInt(splitted[1]);
                    // For example, "deleteSubjectElement.1.0" gives rule 1 and element 0. A
                    // non-numeric part cancels the operation.
                    seIndex = Integer.parseInt(splitted[2]);
                } catch (NumberFormatException nfe) {
                    op = null;
                }

                break;
            } else if (param.startsWith(REQ_PARAM_DELETE_RULE)) {
                op = OP_DELETE_RULE;

                try {
                    index = Integer.parseInt(param.split("\\.")[1]);
                } catch (NumberFormatException nfe) {
                    op = null;
                }

                break;
            }
        }
        
        // -- handle operation --
        if (this.isRequestOk()) {

            // A rule index of -1 means no rule change was flagged.
            if ("actionChange".equals(form.getSaveType()) && form.getRuleIndex() > -1) {
                // if rule has changed and no subject elements exist, add default
                // subject elements
                try {
                    // Any failure here, such as an index outside the list, leaves the rules
                    // unchanged, and the save still proceeds.
                    RuleData rule = (RuleData) form.getRules().get(form.getRuleIndex());
                    
                    if ("EMailNotification".equals(rule.getActionType()) &&
                            (rule.getSubjectElements() == null || rule.getSubjectElements().size() == 0)) {
                        // Only e-mail notification rules without subject elements receive the
                        // defaults.
                        rule.setSubjectElements(new ArrayList<SubjectElement>(DEFAULT_SUBJECT_ELEMENTS));
                    }
                } catch (Exception e) {
                    // rule could not be determined, keep it unchanged
                }                
            }
            
            // All form rules replace the communication's rules, in form order.
            communication.setContentRules(form.getRules()
                .toArray(new RuleData[form.getRules().size()]));
            
            agreement.save();

            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            
        } else if (request.getParameter("add.x") != null) {
           
            // Reached only when isRequestOk() is false. The new rule gets number size+1; for
            // example, 3 when two rules exist.
            List<RuleData> rules = form.getRules();
            rules.add(new RuleData(rules.size() + 1));
            
            communication.setContentRules(rules.toArray(new RuleData[rules.size()]));
            
            agreement.save();

            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            
        } else if (OP_DELETE_RULE.equals(op) && index > -1) {
            List<RuleData> rules = form.getRules();
            // Removes the rule by position, so later rules shift down one place in the list.
            rules.remove(index);
            
            communication.setContentRules(rules.toArray(new RuleData[rules.size()]));
            
            agreement.save();
            
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } else if (OP_ADDSUBJECTELEMENT.equals(op) && index > -1) {
            List<RuleData> rules = form.getRules();
            RuleData rule = rules.get(index);
            // Appends an element of kind 3 with empty text to the chosen rule's list.
            rule.getSubjectElements().add(new SubjectElement(3, ""));
            
            communication.setContentRules(rules.toArray(new RuleData[rules.size()]));
            
            agreement.save();
                        
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } else if (OP_DELSUBJECTELEMENT.equals(op) && index > -1 && seIndex > -1) {
            List<RuleData> rules = form.getRules();
            RuleData rule = rules.get(index);
            // seIndex is a position in that rule's subject element list.
            rule.getSubjectElements().remove(seIndex);
            
            communication.setContentRules(rules.toArray(new RuleData[rules.size()]));
            
            agreement.save();
                        
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));            
        }       

        // Runs on every path that got past the lookups, including when no operation matched.
        form.setValid(agreement.isValid());
        
        return mapping.findForward("all");
    }

    public void setAgreements(IAgreements agreements) {
        this._agreements = agreements;
    }
}
