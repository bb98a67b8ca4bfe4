/*
 * Contract for locating and creating the private agreement file kept in a "private" subfolder
 * beside an agreement file.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.io.File;

public interface IPrivateAgreementFileFactory {

	String PRIVATE_AGREEMENT_SUBFOLDER = "private";
	
	File initPrivateFile(File agreement);
	
	File createPrivateFile(File agreement, ICppPartner cppOne, ICppPartner cppTwo);
	
}
