/*
 * Getters for the NTP server in use, a reference date and offset, plus updateNow.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.Date;

public interface ReferenceDateTaskMBean
{
    String getUsedNtpServer();

    Date getReferenceDate();

    long getOffset();

    void updateNow();
}
