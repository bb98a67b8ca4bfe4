package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;

/**
 * This is the form class that wraps a list of importable profiles.
 */
public class ImportableProfilesForm extends XmlPipeForm {

    private static final long serialVersionUID = 7717307165450432481L;

    private String _selectedProfile;
    private String _profilesAvailable;
    /**
     * Starts as an empty list. setProfileFolders and setValues may replace it, including with
     * null.
     */
    private ArrayList<ProfileFolderBean> _profileFolders = new ArrayList<ProfileFolderBean>();
    /**
     * Searched before the other folders when a single profile is resolved for import.
     */
    private ProfileFolderBean _userProfileFolder;
    private String _userProfilesAvailable;

    public String getUserProfilesAvailable()
    {
      return _userProfilesAvailable;
    }

    public void setUserProfilesAvailable(String userProfilesAvailable)
    {
      this._userProfilesAvailable = userProfilesAvailable;
    }

    /**
     * @return Returns the profiles folder structure.
     */
    public ArrayList<ProfileFolderBean> getProfileFolders() {
        return _profileFolders;
    }

    /**
     * @param profileFolders
     *            The profiles folders structure.
     */
    public void setProfileFolders(ArrayList<ProfileFolderBean> profileFolders) {
        this._profileFolders = profileFolders;
    }

    /**
     * Gets the profiles available flag.
     *
     * @return true if the profiles are available <br>
     *         false if the profiles are not available
     */
    public String getProfilesAvailable() {
        return _profilesAvailable;
    }

    /**
     * Sets the profiles available flag.
     *
     * @param profilesAvailable
     *            <ul>
     *            <li>true if the profiles are available</li>
     *            <li>false if the profiles are not available</li>
     *            </ul>
     */
    public void setProfilesAvailable(String profilesAvailable) {
        this._profilesAvailable = profilesAvailable;
    }

    public String getSelectedProfile() {
        return _selectedProfile;
    }

    public void setSelectedProfile(String selectedProfile) {
        this._selectedProfile = selectedProfile;
    }

    public ProfileFolderBean getUserProfileFolder() {
        return _userProfileFolder;
    }

    public void setUserProfileFolder(ProfileFolderBean userProfileFolder) {
        _userProfileFolder = userProfileFolder;
    }

    /**
     * Copies references, not contents. Both forms then share the same folder list and user folder
     * bean, so a change through one shows in the other. form must not be null.
     */
    public void setValues(ImportableProfilesForm form) {
        _profileFolders = form._profileFolders;
        _profilesAvailable = form._profilesAvailable;
        _selectedProfile = form._selectedProfile;
        _userProfileFolder = form._userProfileFolder;
        _userProfilesAvailable = form._userProfilesAvailable;
    }

}
