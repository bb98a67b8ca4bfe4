/*
 * Builds a plain-text summary of the license state and puts it into the form's license field
 * before forwarding to "all". execute chooses between two text builders based on isLicensed. The
 * full-license builder reads company name, serial number, days left, reactivation settings,
 * feature flags and partner limits from activationProvider. The trial builder reports days left,
 * the same feature flags and the trial partner limits. Lines are separated by "\n", and blank
 * lines split the text into sections.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.ActivationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show Install License Action
 *
 */
public class ShowInstallLicense extends ActivationAction {

    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        InstallLicenseForm form = (InstallLicenseForm) actionForm;

        // Neither builder catches ActivationException, so one thrown while reading the license
        // reaches the caller of execute and no forward is returned.
        if (activationControl.isLicensed())
            form.setLicense(getFullLicenseDetails());
        else
            form.setLicense(getTrialLicenseDetails());

        return actionMapping.findForward("all");
    }


    /**
     * @return license details
     * @throws ActivationException
     */
    private String getFullLicenseDetails() throws ActivationException {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Licensed for: ").append(activationProvider.getCompanyName()).append("\n");
        stringBuilder.append("Serial Number: ").append(activationProvider.getLicense().getSerialNumber()).append("\n");
        stringBuilder.append("Days Left: ").append(activationProvider.getDaysLeft()).append("\n");

        // The reactivation block is written only for a positive interval. For example, interval 12
        // with grace period 0 gives "Reactivation Interval: 12 Month(s)" and then a blank line,
        // with no grace line. With interval 0, neither line nor the extra blank line appears.
        int reactivationInterval = activationProvider.getReactivationInterval();
        if (reactivationInterval > 0) {
            stringBuilder.append("Reactivation Interval: ").append(reactivationInterval).append(" Month(s)").append("\n");
            long calculateGracePeriod = activationProvider.calculateGracePeriod();
            if (calculateGracePeriod > 0L)
                stringBuilder.append("Grace Period: ").append(calculateGracePeriod).append(" Days").append("\n");
            stringBuilder.append("\n");
        }

        stringBuilder.append("Cluster Mode: ").append(activationProvider.isClusterModeEnabled()).append("\n\n");

        stringBuilder.append("EbXML2 Messaging: ").append(activationProvider.isEbXML2MessagingEnabled()).append("\n");
        stringBuilder.append("AS1/AS/AS3 Messaging: ").append(activationProvider.isASxMessagingEnabled()).append("\n");
        stringBuilder.append("AS4 Messaging: ").append(activationProvider.isAS4MessagingEnabled()).append("\n");
        stringBuilder.append("Plain Messaging: ").append(activationProvider.isPlainMessagingEnabled()).append("\n\n");

        // Both limits go through getPartnerMaxSize, so Integer.MAX_VALUE prints as "unlimited" and
        // 25 prints as "25". The remote-partner line is the last one and has no trailing newline.
        stringBuilder.append("Maximum Number of Local Partners: ").append(getPartnerMaxSize(activationProvider.getLocalProfilesMaxSize())).append("\n");
        stringBuilder.append("Maximum Number of Remote Partners: ").append(getPartnerMaxSize(activationProvider.getRemoteProfilesMaxSize()));

        return stringBuilder.toString();
    }


    /**
     * @param partnerMaxSize
     * @return String 'unlimited' if Integer.MAX_VALUE, else the value
     */
    private String getPartnerMaxSize(int partnerMaxSize) {
        // Integer.MAX_VALUE serves as the marker for no limit. Any other value, including 0 or a
        // negative number, is printed as its decimal digits.
        return Integer.MAX_VALUE == partnerMaxSize ? "unlimited" : String.valueOf(partnerMaxSize);
    }


    /**
     * @return trial license as String
     * @throws ActivationException
     */
    private String getTrialLicenseDetails() throws ActivationException {
        // Trial limits come from the trial getters and are printed as raw numbers, without the
        // "unlimited" mapping used for installed licenses. No company, serial number or
        // reactivation lines appear here.
        return "No License Installed"
                   + "\nDays Left: " + activationProvider.getDaysLeft()
                   + "\n\nCluster Mode: " + activationProvider.isClusterModeEnabled()
                   + "\n\nEbXML2 Messaging: " + activationProvider.isEbXML2MessagingEnabled()
                   + "\nAS1/AS/AS3 Messaging: " + activationProvider.isASxMessagingEnabled()
                   + "\nAS4 Messaging: " + activationProvider.isAS4MessagingEnabled()
                   + "\nPlain Messaging: " + activationProvider.isPlainMessagingEnabled()
                   + "\n\nMaximum Number of Local Partners: " + activationProvider.getMaxLocalPartnerTrial()
                   + "\nMaximum Number of Remote Partners: " + activationProvider.getMaxRemotePartnerTrial();
    }
}
