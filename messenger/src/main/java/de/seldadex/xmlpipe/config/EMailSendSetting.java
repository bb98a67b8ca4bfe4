package de.seldadex.xmlpipe.config;

/**
 * Email-Configuration.
 *
 */
public class EMailSendSetting {
    /**
     * This holder stores both values as given, with no check on cron syntax or on the count.
     */
    private final String _cronExpression;
    private final int _emailMaxCount;

    /**
     * Get Email Configuration.
     *
     * @param cronExpression cron expression when Email should be send
     * @param emailMaxCount  max emails to be send an once
     */
    public EMailSendSetting(final String cronExpression, final int emailMaxCount) {
        _cronExpression = cronExpression;
        _emailMaxCount = emailMaxCount;
    }

    public String getCronExpression() {
        return _cronExpression;
    }

    public int getEmailMaxCount() {
        return _emailMaxCount;
    }
}
