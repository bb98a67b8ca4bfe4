/*
 * Applies an update from another CPP partner and reports a boolean result.
 */
package de.seldadex.xmlpipe.admintool.partner.update;

import de.seldadex.xmlpipe.cpp.ICppPartner;

public interface IProfileUpdate {

	boolean update(ICppPartner theOtherCppPartner);

}
