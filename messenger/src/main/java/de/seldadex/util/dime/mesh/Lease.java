/*
 * Holds one URN-to-URL binding with an absolute expiry time in milliseconds; durations go in and
 * come out in seconds, and LEASE_FOREVER (-1) sets the expiry to Long.MAX_VALUE so the lease never
 * expires.
 */
package de.seldadex.util.dime.mesh;

public class Lease {
    public static final long LEASE_FOREVER = -1;
    /**
     * Zero seconds granted; the tracker returns this for a lease that has already expired.
     */
    public static final long LEASE_DENIED = 0;
    private String url;
    private Urn urn;
    private long expires;

    public  boolean isExpired() {
        return expires < System.currentTimeMillis();
    }


    /**
     * @return Current remaining lease duration in seconds; zero or less
     *         once the lease has expired.
     */
    public long getRemaining() {
        return (expires - System.currentTimeMillis()) / 1000;
    }

    /**
     * Restarts the lease from now: 30 sets the expiry 30000 ms ahead, and -1 means never.
     */
    public void setDuration(long seconds) {
        if(seconds == LEASE_FOREVER) expires =  Long.MAX_VALUE;
        else expires =System.currentTimeMillis() + 1000 * seconds;
    }

    public String getUrl() { return url; }
    public Urn getUrn() { return urn; }

    public String toString() {
        return new StringBuffer("Lease[urn=").append(urn).append(",url=").append(url).append(",expires=").append(expires).append("]").toString();
    }

    public Lease(Urn urn, String url, long duration) {
        if(duration == LEASE_FOREVER) expires =  Long.MAX_VALUE;
        else expires = System.currentTimeMillis() + 1000 * duration;

        this.url = url;
        this.urn = urn;
    }
}
