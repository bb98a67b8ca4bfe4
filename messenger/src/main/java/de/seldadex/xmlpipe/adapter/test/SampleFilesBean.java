/*
 * Serializable holder of sample file ids mapped to display names.
 */
package de.seldadex.xmlpipe.adapter.test;

import java.io.Serializable;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Holds the ids and display names of the available sample files.
 */
public class SampleFilesBean implements Serializable
{
    private static final long serialVersionUID = -2247748952540242714L;
    
    /**
     * Held by reference, not copied; TreeMap orders by id, so getIds and getDisplayNames list
     * matching entries at the same positions.
     */
    private final TreeMap<String, String> _samples;
    
    public SampleFilesBean(TreeMap<String, String> partners)
    {
        this._samples = partners;
    }
    
    public Collection<String> getIds()
    {
        return this._samples.keySet();
    }
    
    public Collection<String> getDisplayNames()
    { 
        return this._samples.values();       
    }
}
