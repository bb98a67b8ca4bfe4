/*
 * Converts between the stored PlugableAdapterConfig entity and its DTO by copying filename and
 * timestamp in either direction.
 */
package de.callalor.xmlpipe.rest.plugableadaptersettings;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;

import org.springframework.stereotype.Component;

@Component
public class PlugableAdapterConfigFactory implements IDtoFactory<PlugableAdapterConfigDto, PlugableAdapterConfig> {

    @Override
    public PlugableAdapterConfigDto create(PlugableAdapterConfig valueObject) {
        return new PlugableAdapterConfigDto().setFilename(valueObject.getFilename())
                .setTimestamp(valueObject.getTimestamp());
    }

    @Override
    public PlugableAdapterConfig parse(PlugableAdapterConfigDto valueObject) {
        // The entity built here has no data set, since the DTO does not carry the file bytes.
        return new PlugableAdapterConfig().setFilename(
                valueObject.getFilename()).setTimestamp(valueObject.getTimestamp());
    }

}
