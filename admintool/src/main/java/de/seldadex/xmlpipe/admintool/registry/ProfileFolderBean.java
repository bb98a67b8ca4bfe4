/*
 * Groups the registry file entries that share one folder name, and orders folders by that name
 * ignoring case.
 */
package de.seldadex.xmlpipe.admintool.registry;

import java.util.ArrayList;

public class ProfileFolderBean implements Comparable<ProfileFolderBean> {
    
    private String _foldername;    
    /**
     * The list starts empty and getProfiles returns this same instance, so callers add entries to
     * it directly.
     */
    private ArrayList<RegistryFileBean> _profiles = new ArrayList<RegistryFileBean>();
    
    public ProfileFolderBean(){
        
    }
    
    public String getFoldername(){
        return _foldername;
    }
    
    public void setFoldername(String foldername){
        this._foldername = foldername;
    }
    
    public ArrayList<RegistryFileBean> getProfiles(){
        return _profiles;
    }
    
    public void setProfiles(ArrayList<RegistryFileBean> profiles){
        this._profiles = profiles;
    }

    @Override
    public int compareTo(ProfileFolderBean profileFolderBean) {
        // Lowercases both names before comparing, so "Alpha" and "alpha" compare as equal; a null
        // folder name throws.
        return getFoldername().toLowerCase().compareTo(profileFolderBean.getFoldername().toLowerCase());
    }
}
