package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Built either from CPP partners, which fills the parallel arrays and the map, or from a ready map
 * alone, which leaves the arrays null.
 */
public class PartnersBean implements Serializable
{

    private static final long serialVersionUID = 6369656242686641156L;

    private TreeMap<String, String> _partners; // TreeMap<Partnername, Partner.localId>

    // Speichere alle Namen, ID's und interne ID's hier ab.
    // Diese Variablen werden verwendet, wenn die Partner ueber die CPP bezogen werden.
    private String[] _partnerDisplayNames = null;
    private String[] _partnerLocalIds = null;
    private String[] _partnerInternalIds = null;
    
    private boolean _partnerFromRegistry[] = null;
    
    public PartnersBean(ICppPartner[] parter)
    {
        // aus dem Array muss noch eine Map gemacht werden
        Arrays.sort(parter, new Comparator<ICppPartner>()
        {
            @Override
            public int compare(ICppPartner p1, ICppPartner p2)
            {
                // Sorts the caller's array in place, ignoring case. Every partner must have a
                // non-null display name.
                return p1.getDisplayName().compareToIgnoreCase(p2.getDisplayName());
            }
        });
        
        // ueber alle parter laufen und TreeMap sowie Arrays fuellen
        _partners = new TreeMap<String, String>();
        // The four arrays share one index, so entry i describes the same partner in each, in
        // sorted display-name order.
        _partnerDisplayNames = new String[parter.length];
        _partnerLocalIds = new String[parter.length];
        _partnerInternalIds = new String[parter.length];
        _partnerFromRegistry = new boolean[parter.length];
        for (int i = 0; i < parter.length; i++)
        {
            // Keyed by display name, so a later partner with the same name replaces an earlier
            // one. The map can then hold fewer entries than the arrays, and its key order is
            // case-sensitive.
            _partners.put(parter[i].getDisplayName(), parter[i].getLocalId());
            _partnerDisplayNames[i] = parter[i].getDisplayName();
            _partnerLocalIds[i] = parter[i].getLocalId();
            _partnerInternalIds[i] = parter[i].getInternalId();
            _partnerFromRegistry[i] = parter[i].isFromRegistry();
        }
    }

    public PartnersBean(TreeMap<String, String> partners)
    {
        // The arrays stay null here, so the getters answer from the map.
        this._partners = partners;
    }
    
    /**
     * Gibt in diesem PartnersBean alle verfuegbaren Partner ID's zurueck.
     * 
     * @return Die Collection enthaelt alle ID's, mit denen auf die Partner zugegriffen werden kann.
     */
    public Collection<String> getIds()
    {
        // If no array is filled, the answer comes from the map values.
        if (_partnerLocalIds != null && _partnerLocalIds.length != 0)
        {
            return Arrays.asList(_partnerLocalIds);
        }
        
        return _partners.values();
    }
    
    /**
     * Gibt in diesem PartnersBean alle verfuegbaren interne Partner ID's zurueck.
     * 
     * @return Die Collection enthaelt alle internen ID's, mit denen im Messenger auf die Partner zugegriffen werden kann
     */
    public Collection<String> getInternalIds()
    {
        // Without arrays this returns the map values, which are local ids rather than internal
        // ids.
        if (_partnerInternalIds != null && _partnerInternalIds.length != 0)
        {
            return Arrays.asList(_partnerInternalIds);
        }
        
        return _partners.values();
    }
    
    /**
     * Gibt in diesem PartnersBean alle sichtbaren Partnernamen zurueck.
     * 
     * @return Die Collection enthaelt alle Namen, mit denen auf die Partner zugegriffen werden kann.
     */
    public Collection<String> getDisplayNames()
    {
        // The arrays are always created together, so testing the local ids stands in for the
        // display names.
        if (_partnerLocalIds != null && _partnerLocalIds.length != 0)
        {
            return Arrays.asList(_partnerDisplayNames);
        }
        
        return _partners.keySet();
    }
    
    /**
     * Needs the arrays from the partner-array constructor. An unknown id gives false, and the
     * first match wins.
     */
    public boolean isPartnerFromRegistry(String localId)
    {
    	boolean result = false;
    	
    	for (int i=0; i < _partnerLocalIds.length; i++)
    		if (localId.equals(_partnerLocalIds[i]))
    		{
    			result = _partnerFromRegistry[i];
    			break;
    		}
    	
    	return result;
    }
}
