/*
 * Registry that JAXB reads to create each bound class of the agreement model; every method returns
 * a new, empty instance with all fields unset, including the three nested RuleType classes.
 */
package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public RuleType createRuleType() {
        return new RuleType();
    }

    /**
     * Builds the type marked as the XML root element, so a whole agreement document is
     * unmarshalled into it.
     */
    public PrivateCollaborationAgreement createPrivateCollaborationAgreement() {
        return new PrivateCollaborationAgreement();
    }

    public RulesType createRulesType() {
        return new RulesType();
    }

    public XmlModificationType createXmlModificationType() {
        return new XmlModificationType();
    }

    public NotificationSubjectElementType createNotificationSubjectElementType() {
        return new NotificationSubjectElementType();
    }

    public RuleType.Trigger createRuleTypeTrigger() {
        return new RuleType.Trigger();
    }

    public RuleType.Action createRuleTypeAction() {
        return new RuleType.Action();
    }

    public RuleType.EmailNotification createRuleTypeEmailNotification() {
        return new RuleType.EmailNotification();
    }

}
