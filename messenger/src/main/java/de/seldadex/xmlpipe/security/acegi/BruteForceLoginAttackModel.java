/*
 * Holds one brute-force counting window: a start time taken from the system clock at creation and
 * a thread-safe counter that starts at 1, so the failure that opens the window is already counted.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class BruteForceLoginAttackModel {
    private final Date startTime;
    
    private final AtomicInteger counter;
    
    public BruteForceLoginAttackModel() {
        this.startTime = new Date();
        this.counter = new AtomicInteger(1);
    }
    
    public void increaseCounter() {
        counter.incrementAndGet();
    }
    
    public Date getStartTime() {
        return startTime;
    }
    
    public int getCounter() {
        return counter.get();
    }
}
