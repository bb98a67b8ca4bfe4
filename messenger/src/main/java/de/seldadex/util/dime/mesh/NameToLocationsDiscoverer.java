/*
 * Resolves URNs to locations by asking a name service over HTTP on a background thread and feeding
 * each answer into a ResourceTracker as a lease. Callers enqueue URNs, and go() starts a worker
 * thread that waits on the queue's monitor, takes URNs in FIFO order and calls query for each.
 * query requests nameServiceUri?urn and passes any X-Observed-IP header values to the tracker's
 * addExternalIp. It then reads the response body line by line, turning each non-empty, non-comment
 * line into a LEASE_FOREVER lease for that URN.
 */
package de.seldadex.util.dime.mesh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NameToLocationsDiscoverer {

    private ResourceTracker tracker;
    private String nameServiceUri;
    /**
     * Holds pending URNs, guarded by the queue's own monitor; enqueue appends and notifies, and
     * the worker removes from the front.
     */
    LinkedList queryQueue = new LinkedList();

    /**
     * Each call starts another worker thread, and all of them share the same queue.
     */
    public void go() {
        new Thread("N2L-Crawler") {
            public void run() {
                while(true) {
                    Urn urn = null;

                    synchronized(queryQueue) {
                        if(queryQueue.isEmpty()) {
                            try {
                                queryQueue.wait();
                            }
                            catch(InterruptedException doh) {}

                            // After any wakeup or interruption the loop rechecks the queue rather
                            // than assuming an item is there.
                            continue;
                        }

                        urn = (Urn) queryQueue.removeFirst();
                    }

                    // query runs outside the lock, so enqueue is not blocked during network I/O.
                    query(urn);
                }
            }
        }.start();
    }

    public void enqueue(Urn urn) {
        synchronized(queryQueue) {
            System.out.println(new StringBuffer("N2LDiscoverer.enqueue=>").append(urn).toString());
            queryQueue.add(urn);
            // notify wakes one waiting worker for the URN just added.
            queryQueue.notify();
        }
    }

    public NameToLocationsDiscoverer(ResourceTracker tracker,
                                     String nameServiceUri) {
        this.tracker = tracker;
        this.nameServiceUri = nameServiceUri;
    }

    final void query(Urn urn) {
        System.out.println(new StringBuffer().append("NameToLocationsDiscoverer.query(").append(urn).append(")").toString());

        try {
            // The URN's string form is appended unencoded after '?'.
            URL url = new URL(new StringBuffer().append(nameServiceUri).append("?").append(urn).toString());
            URLConnection connection = url.openConnection();

            // Is there an X-Observed-IP header? If so, inform the tracker...
            for(Iterator headerIterator = connection.getHeaderFields().entrySet().iterator(); headerIterator.hasNext();) {
                Map.Entry entry = (Map.Entry)headerIterator.next();
                // The key match is exact and case-sensitive; the status line's null key simply
                // fails equals.
                if("X-Observed-IP".equals(entry.getKey())) {
                    for(Iterator valueIterator = ((List)entry.getValue()).iterator(); valueIterator.hasNext();) {
                        tracker.addExternalIp((String)valueIterator.next());
                    }
                    break;
                }
            }

            // The body is decoded as text in the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                String line;

                while((line = reader.readLine()) != null) {
                    System.out.println(new StringBuffer().append("N2Ls said: '").append(line).append("'").toString());

                    // Ignore empty and comment lines
                    if(line.length() == 0 || line.charAt(0) == '#') continue;

                    // Each remaining line is taken as a location URL for this URN and offered to
                    // the tracker as a never-ending lease.
                    tracker.addLease(new Lease(urn, line, Lease.LEASE_FOREVER));
                }
            }
            finally {
                reader.close();
            }

        }
        catch(IOException doh) {
            // An I/O failure ends only this query; leases already added stay, and the worker goes
            // on to the next URN.
            System.out.println(new StringBuffer().append("Unable to N2Ls on '").append(urn).append("':").append(doh.getMessage()).toString());
        }
    }
}
