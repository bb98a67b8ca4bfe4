/*
 * Resolves and creates the private companion file of a partner agreement: the agreement's parent
 * directory, plus a "private" subfolder, plus the agreement's own file name. initPrivateFile only
 * computes that path. createPrivateFile returns null if the file already exists; otherwise it
 * renders the Velocity template with an AgreementModel into a temp file and moves that file into
 * place. Failures are logged and turned into a null return rather than thrown, so callers must
 * check for null.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.velocity.VelocityEngineUtils;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.util.Assert;

public class PrivateAgreementFileFactory implements IPrivateAgreementFileFactory{

	private static final String UTF_8 = "UTF-8";

	private static final Log LOG = LogFactory
			.getLog("Messenger.PrivateAgreementFileFactory");
	
	private final IMessengerConfig _messengerConfig;
	
	private final VelocityEngine _velocityEngine;
	
	/**
	 * Template path handed to Velocity on every render; setTemplateLocation replaces it for later
	 * calls.
	 */
	private String _templateLocation = "partneragreements/private/privateagreement.vm";
	
	public PrivateAgreementFileFactory(IMessengerConfig messengerConfig,
			VelocityEngine velocityEngine) {
		_messengerConfig = messengerConfig;
		_velocityEngine = velocityEngine;
	}
	
	@Override
	public File initPrivateFile(File agreement) {
		
		Assert.notNull(agreement, "Agreement should not be null");
		
		try {
		
			String privateAgreementFolder = getAgreementFolder(agreement);
			
			File agreementFolder = new File(privateAgreementFolder);
			
			// getFile only builds a path, so a File is returned whether or not anything exists
			// there.
			File currentFile = getFile(agreementFolder, agreement.getName());
	
			return currentFile;
			
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}
		
		return null;
		
	}

	@Override
	public File createPrivateFile(File agreement, ICppPartner cppPartner1,
			ICppPartner cppPartner2) {
		
		Assert.notNull(agreement, "Agreement should not be null");
		
		try {

			String privateAgreementFolder = getAgreementFolder(agreement);
		
			File agreementFolder = new File(privateAgreementFolder);
			
			File ifExist = getFile(agreementFolder, agreement.getName());
			
			// An existing private file is left untouched, and the caller gets null, the same value
			// as for a failure.
			if(ifExist != null && ifExist.exists()) {
				return null;
			}
			
			File currentFile = createFile(agreementFolder, agreement.getName(), cppPartner1, cppPartner2);
	
			return currentFile;
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}
		
		return null;
		
	}
	
	private File createFile(File agreementFolder, String fileName, ICppPartner cppPartner1, ICppPartner cppPartner2) {
		
		File privateAgreementFile = new File(agreementFolder, fileName);

		try {

			// The temp file lives in the default temporary directory, not in the private folder.
			File tempFile = File.createTempFile("temp_", ".agr");
			
			// Example: passing remote B then local A takes the else branch and gives partner1 A,
			// partner2 B. When neither partner is local, cppPartner2 still becomes partner1.
			AgreementModel model;
			
			// The local partner always becomes partner1 of the private agreement
			if(cppPartner1.isLocal()) {
				model = new AgreementModel(cppPartner1.getLocalId(), cppPartner2.getLocalId(), _messengerConfig.getDefaultAdapterId());
			}
			else {
				model = new AgreementModel(cppPartner2.getLocalId(), cppPartner1.getLocalId(), _messengerConfig.getDefaultAdapterId());
			}

			// Rendering errors are thrown from this call, so the move below only runs on a complete
			// file.
			writeDefaultPrivateAgreement(tempFile, model);
			
			// A failing move, such as when the destination already exists, is logged below and
			// yields null.
			FileUtils.moveFile(tempFile, privateAgreementFile);
			
			return privateAgreementFile;
			
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}

		return null;
	}
	
	private String getAgreementFolder(File agreement) {
		
		// Example: /repo/partneragreements/a.xml maps to /repo/partneragreements/private.
		String privateAgreementFolder = String.format("%s%s%s", agreement.getParent(), 
				File.separator, 
				PRIVATE_AGREEMENT_SUBFOLDER);
		return privateAgreementFolder;
	}
	
	private File getFile(File agreementFolder, String fileName) {
		
		File privateAgreementFile = new File(agreementFolder, fileName);
		
		return privateAgreementFile;
	}

	private void writeDefaultPrivateAgreement(File tempFile, AgreementModel model) {

		Writer writer = null;

		try {
			writer = new FileWriterWithEncoding(tempFile, "UTF-8");

			Map<String, Object> map = new HashMap<>();
			
			map.put("agreement", model);
			
			VelocityEngineUtils.mergeTemplate(_velocityEngine, _templateLocation, UTF_8, map, writer);
			writer.flush();

		} catch (IOException | VelocityException ex) {
			// Wrapping in an unchecked IllegalStateException lets createFile's catch skip the move
			// and return null.
			throw new IllegalStateException(ex.getMessage(), ex);
		} finally {
			// Flush and close run even after a failure, and each only logs its own errors, so the
			// original exception is not replaced.
			flushQuietly(writer);
			closeQuietly(writer);
		}

		return;
	}
	
	private static void flushQuietly(Flushable writer) {
		
		// writer stays null when opening the FileWriterWithEncoding failed.
		if(writer == null) {
			return;
		}
		
		try {
			writer.flush();
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}
		
	}

	private static void closeQuietly(Closeable writer) {

		if(writer == null) {
			return;
		}
		
		try {
			writer.close();
		} catch (Exception ex) {
			LOG.error(ex.getMessage(), ex);
		}
	}

	public void setTemplateLocation(String templateLocation) {
		_templateLocation = templateLocation;
	}
}
