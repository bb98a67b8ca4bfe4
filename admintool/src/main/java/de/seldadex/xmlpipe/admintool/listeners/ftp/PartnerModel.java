/*
 * Mutable partner record that pairs a display name with a local ID, ordered by one key taken from
 * each object.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

/**
 * Sorted by display name ignoring case. Local ID is used when a display name is null.
 */
public class PartnerModel implements Comparable<PartnerModel> {
	private String _displayName;
	private String _localId;

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public String getLocalId() {
		return _localId;
	}

	public void setLocalId(String localId) {
		_localId = localId;
	}

	@Override
	public int compareTo(PartnerModel partnerModel) {
		// Each side's key is its display name, or its local ID when that is null; display "alpha"
		// against a local-only "Beta" gives a negative result, so alpha sorts first.
		if (_displayName != null){
			return _displayName.compareToIgnoreCase(partnerModel.getDisplayName() != null ? partnerModel.getDisplayName() : partnerModel.getLocalId());
		}
		else {
			return _localId.compareToIgnoreCase(partnerModel.getDisplayName() != null ? partnerModel.getDisplayName() : partnerModel.getLocalId());
		}
	}
}
