/*
 * Lets an implementing object receive the IFolders settings through a setter.
 */
package de.seldadex.xmlpipe.config;

public interface IFoldersAware {

	void setFolders(IFolders folders);

}
