/*
 * Declares calls announcing one resource by URN and IP, or a table of them, for a duration.
 */
package de.seldadex.util.dime.mesh;

import java.util.Hashtable;

public interface AdvertiserApi {
    String ADVERT_OBJECT = "advert";

    public int announceResource(int duration, String urn, String ip);

    public int announceResources(int duration, Hashtable resources);
}
