/*
 * Callback run after the hotfolder configuration is reloaded or saved.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

public interface IHotFolderConfigurationListener {
	void onHotFolderConfigurationChange();
}
