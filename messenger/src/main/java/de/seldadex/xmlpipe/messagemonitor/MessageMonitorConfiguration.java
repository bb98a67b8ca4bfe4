/*
 * Keeps the message monitor settings from messagemonitor.xml in the server config folder,
 * unmarshalled by JAXB into a MessageMonitorConfig. Some getters reload the file whenever its
 * modification time differs from the one recorded at the last load or save. Setters change only
 * the in-memory copy until save writes it back. save refuses to write when the file has changed
 * since then, so edits made by another program are not overwritten.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.messagemonitor.Column;
import de.seldadex.xmlpipe.config.messagemonitor.LogLevel;
import de.seldadex.xmlpipe.config.messagemonitor.MessageMonitorConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

public class MessageMonitorConfiguration implements IMessageMonitorConfiguration {
    private static final String MESSAGEMONITOR_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.messagemonitor";
    private final File _configFile;
    /**
     * Starts at 0, so the constructor's first load reads the file, whose existence it has just
     * checked.
     */
    private long _timestampOflastChange;
    private MessageMonitorConfig _config;

    public MessageMonitorConfiguration(final IServerConfigBean serverConfig) throws JAXBException, FileNotFoundException {
        _configFile = new File(serverConfig.getConfigFolder(), "messagemonitor.xml");
        if (!_configFile.exists()) {
            final String workDir = System.getProperty("user.dir");
            throw new FileNotFoundException("File '" + _configFile + "' not found (Working directory:" + workDir + ").");
        }
        loadConfigToMemory();
    }

    protected boolean loadConfigToMemory() throws JAXBException {
        // Any difference counts, not only a newer time. A reload replaces _config, so setter
        // changes not yet saved are lost when the file was touched in the meantime.
        if (_timestampOflastChange != _configFile.lastModified()) {
            final JAXBContext jc = JAXBContext.newInstance("de.seldadex.xmlpipe.config.messagemonitor");
            final Unmarshaller u = jc.createUnmarshaller();
            final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
            u.setEventHandler(validationEventHandler);
            try {
                _config = (MessageMonitorConfig) u.unmarshal(_configFile);
            } catch (JAXBException e) {
                // When the validation handler recorded an event, the error is rethrown with file
                // path, line, column and the original stack trace; otherwise the JAXB exception
                // passes unchanged.
                if (validationEventHandler.getMessage() != null) {
                    final JAXBException je = new JAXBException("Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
                    je.setStackTrace(e.getStackTrace());
                    throw je;
                }
                throw e;
            }
            // Recorded only after a successful parse, so a broken file is parsed again on the next
            // call.
            _timestampOflastChange = _configFile.lastModified();
            return true;
        }
        return false;
    }

    @Override
    public void save() throws JAXBException {
        // If the file's time differs from the last load or save, nothing is written.
        if (_timestampOflastChange != _configFile.lastModified()) {
            throw new JAXBException("Update failed. Configuration has been changed by other application.");
        }
        final JAXBContext jc = JAXBContext.newInstance("de.seldadex.xmlpipe.config.messagemonitor");
        final Marshaller m = jc.createMarshaller();
        final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
        m.setEventHandler(validationEventHandler);
        m.setProperty("jaxb.formatted.output", true);
        m.setProperty("jaxb.encoding", "UTF-8");
        BufferedOutputStream bOut = null;
        try {
            bOut = new BufferedOutputStream(new FileOutputStream(_configFile));
            m.marshal(_config, bOut);
            bOut.close();
        } catch (FileNotFoundException e2) {
            throw new JAXBException("Configuration file '" + _configFile.getAbsolutePath() + "' not found: " + e2.getMessage());
        } catch (IOException e3) {
            throw new JAXBException("Configuration file '" + _configFile.getAbsolutePath() + "' could not be written: " + e3.getMessage(), e3);
        } catch (JAXBException e) {
            if (validationEventHandler.getMessage() != null) {
                final JAXBException je = new JAXBException("Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
                je.setStackTrace(e.getStackTrace());
                throw je;
            }
            throw e;
        } finally {
            try {
                bOut.close();
            } catch (Exception ex) {
            }
        }
        // Taking the time after writing keeps the next getter from reloading the file just
        // written.
        _timestampOflastChange = _configFile.lastModified();
    }

    @Override
    public int getLinesPerPage() throws JAXBException {
        loadConfigToMemory();
        // Lines per page, log level and XSL caching reload first; max lines and columns read the
        // copy in memory as it is.
        return _config.getDisplay().getLinesPerPage();
    }

    @Override
    public int getMaxLines() throws JAXBException {
        final Integer max = _config.getDisplay().getMaxLines();
        if (max == null) {
            // An unset maximum falls back to 2000 lines.
            return 2000;
        }
        return max;
    }

    @Override
    public void setLinesPerPage(final int linesPerPage) throws JAXBException {
        _config.getDisplay().setLinesPerPage(linesPerPage);
    }

    @Override
    public String getLogLevel() throws JAXBException {
        loadConfigToMemory();
        return _config.getLogLevel().value();
    }

    @Override
    public void setLogLevel(final String logLevel) throws JAXBException {
        _config.setLogLevel(LogLevel.valueOf(logLevel));
    }

    @Override
    public boolean doXSLCaching() throws JAXBException {
        loadConfigToMemory();
        return _config.isXSLCaching();
    }

    @Override
    public void setXSLCaching(final boolean xslCaching) throws JAXBException {
        _config.setXSLCaching(xslCaching);
    }

    @Override
    public List<Column> getColumns() {
        return _config.getDisplay().getColumns().getColumn();
    }
}
