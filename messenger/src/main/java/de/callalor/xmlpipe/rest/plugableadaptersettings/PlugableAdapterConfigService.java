/*
 * Stores, lists, reads and deletes plugin adapter config files through MessengerAddOnDAO,
 * converting entities to DTOs with PlugableAdapterConfigFactory for listings. Stored entries are
 * stamped with the time from ReferenceDateTask.
 */
package de.callalor.xmlpipe.rest.plugableadaptersettings;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PlugableAdapterConfigService {

    private final MessengerAddOnDAO messengerAddOnDAO;
    private final PlugableAdapterConfigFactory plugableAdapterConfigFactory;
    private final ReferenceDateTask referenceDateTask;

    public PlugableAdapterConfigService(MessengerAddOnDAO messengerAddOnDAO, PlugableAdapterConfigFactory plugableAdapterConfigFactory, ReferenceDateTask referenceDateTask) {
        this.messengerAddOnDAO = messengerAddOnDAO;
        this.plugableAdapterConfigFactory = plugableAdapterConfigFactory;
        this.referenceDateTask = referenceDateTask;
    }

    public List<PlugableAdapterConfigDto> getAllPlugableAdapterConfigs(){
        // Keeps the DAO's order; an empty result gives an empty list.
        return this.messengerAddOnDAO.loadAllPlugableAdapterConfigs().stream().map(plugableAdapterConfigFactory::create).collect(Collectors.toList());
    }

    public void storePlugableAdapterConfig(String filename, InputStream inputStream) throws IOException {
        // The whole stream is read into memory as one byte array before the entity is handed to
        // the DAO, so the stored entry holds the complete file.
        this.messengerAddOnDAO.storePlugableAdapterConfig(new PlugableAdapterConfig()
                .setFilename(filename)
                .setTimestamp(referenceDateTask.getReferenceOffsetDateTime())
                .setData(inputStream.readAllBytes())
        );
    }

    public void deletePlugableAdapterConfig(String filename){
           this.messengerAddOnDAO.deletePlugableAdapterConfig(filename);
    }

    public void readPlugableAdapterConfig(String filename, OutputStream outputStream) throws IOException {
        // Absence is the only case treated as not found; the controller maps the resulting
        // IOException to 404.
        Optional<PlugableAdapterConfig> config = this.messengerAddOnDAO.loadPlugableAdapterConfig(filename);
        if(config.isPresent()) {
            // Writes all stored bytes in one call and flushes so they reach the client before the
            // method returns.
            outputStream.write(config.get().getData());
            outputStream.flush();
        }else{
            throw new IOException("Plugable adapter config not found or empty: " + filename);
        }
    }

}
