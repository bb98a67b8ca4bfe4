package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element MaintenancePeriod: a remote partner's maintenance interval, start and end in
 * milliseconds since the epoch.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MaintenancePeriod")
public class MaintenancePeriod {

    @XmlAttribute(name = "start", required = true)
    protected long start;
    @XmlAttribute(name = "end", required = true)
    protected long end;

    /**
     * Gets the start time in milliseconds.
     *
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * Sets the start time in milliseconds.
     *
     * @param value the start to be set
     */
    public void setStart(long value) {
        this.start = value;
    }

    /**
     * Gets the end time in milliseconds.
     *
     * @return the end
     */
    public long getEnd() {
        return end;
    }

    /**
     * Sets the end time in milliseconds.
     *
     * @param value the end to be set
     */
    public void setEnd(long value) {
        this.end = value;
    }

}
